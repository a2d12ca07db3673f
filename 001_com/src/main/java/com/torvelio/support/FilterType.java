/*
 * Integer tags for a replication filter's direction: outgoing or incoming.
 */
package com.torvelio.support;

public class FilterType {
    public static final int OUTPUT = 1;
    public static final int INPUT = 2;
}

/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package com.torvelio.tools.cluster.view;

public class ServiceManagerImpl$1
{
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torvelio.core.cluster.dynamic.kernel;

class DynamicEntryHolder$1
{
}

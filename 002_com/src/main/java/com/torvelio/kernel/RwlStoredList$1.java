/*
 * Declares an empty package-private class with no members at all.
 */
package com.torvelio.kernel;

class RwlStoredList$1
{
}

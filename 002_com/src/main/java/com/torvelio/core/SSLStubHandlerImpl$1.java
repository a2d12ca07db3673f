/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torvelio.core;

class SSLStubHandlerImpl$1 {
}

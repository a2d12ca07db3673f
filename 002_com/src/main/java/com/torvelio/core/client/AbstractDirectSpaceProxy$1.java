/*
 * Empty package-private class with no members or behaviour.
 */
package com.torvelio.core.client;

class AbstractDirectSpaceProxy$1
{
  }

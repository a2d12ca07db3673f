/*
 * An empty class with no fields or methods.
 */
package com.torvelio.core.client.view;

public class RemoteSpaceView
{
}

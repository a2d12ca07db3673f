/*
 * Maps the integer state codes of ISpaceState to the lowercase names users see. Any code outside
 * the six known states maps to "unknown".
 */
package com.torvelio.core;

/**
 * Names of the space states (ISpaceState), as shown to users and used as the "state" lookup
 * attribute and URL property.
 */
public class JSpaceState implements ISpaceState
{
	private JSpaceState()
	{
	}

	/**
	 * @return the name of the state code, or "unknown" for a code that is no state
	 */
	public static String convertToString(Integer state)
	{
		// state must not be null, because unboxing through intValue throws NullPointerException.
		switch (state.intValue())
		{
			case STOPPED:
				return "stopped";
			case STARTED:
				return "started";
			case PAUSED:
				return "paused";
			case UNADVERTISED:
				return "unadvertised";
			case ADVERTISED:
				return "advertised";
			case ABORTED:
				return "aborted";
			default:
				return "unknown";
		}
	}
}

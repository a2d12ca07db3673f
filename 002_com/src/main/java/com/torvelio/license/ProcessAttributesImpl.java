/*
 * Supplies the verifier's default environment: the local host name, the platform's license version
 * constant, and the system clock in milliseconds.
 */
package com.torvelio.license;

import com.torvelio.kernel.PlatformVersion;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ProcessAttributesImpl implements IProcessAttributes
{

	public String getHostName() throws UnknownHostException
	{
		return InetAddress.getLocalHost().getHostName();
	}

	public String getVersion()
	{
		return PlatformVersion.V_LICENSE_NUM;
	}

	public long getCurrentTime()
	{
		return System.currentTimeMillis();
	}

}

package com.torvelio.license;

/**
 * Permit access to system information required by the LicenseManager to verify execution context
 * and enforcing license restrictions.
 * 
 */
public interface ISystemInfo
{
	/**
	 * @return the license key.
	 */
	String getLicenseKey();

	/**
	 * @return number of members.
	 */
	int getMembersNumber();
}

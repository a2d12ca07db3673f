/*
 * Holds the process-wide management security mode, admin or read-only, together with the user
 * name; both are fixed by the first call to the two-argument getInstance.
 */
package com.mileren.admin.security;

/**
 * This class holds an information for application security
 */

public class ManagementSecurityManager {

	public final static String NAME_READ_ONLY = "Read Only"; 
	public final static String NAME_ADMIN = "Admin"; 
	
	private final static short MODE_READ_ONLY = 1;
	private final static short MODE_ADMIN = 2;
	
	private short _securityMode = MODE_ADMIN;
	private String _securityModeName = NAME_ADMIN;
	private String _userName;
	
	private static ManagementSecurityManager _securityManager;
	
	public String getSecurityModeName(){
		return _securityModeName;
	}

	public String getUserName(){
		return _userName;
	}
	

	/**
	 * The arguments are ignored once the instance exists.
	 */
	public static ManagementSecurityManager getInstance(String securityModeName, String userName){
		if (_securityManager == null){
			_securityManager = new ManagementSecurityManager(securityModeName, userName);
		}
		return _securityManager;
	}

	/**
	 * Returns null until the two-argument overload has run.
	 */
	public static ManagementSecurityManager getInstance(){
		return _securityManager;
	}
	
	private ManagementSecurityManager(String securityModeName, String userName){
		_userName = userName;
		
		if (securityModeName != null){
			_securityModeName = securityModeName;
		}
		
		// A null name keeps the Admin defaults, and any other name not equal to Admin (ignoring
		// case) means read-only. The name itself is kept as given, so "admin" gives admin mode
		// named "admin".
		if (securityModeName != null){
			if (securityModeName.equalsIgnoreCase(NAME_ADMIN)){
				_securityMode = MODE_ADMIN;
			}
			else {
				_securityMode = MODE_READ_ONLY;
			}
		}
	}
	
	public boolean isReadOnlyMode(){
		return _securityMode == MODE_READ_ONLY;
	}

	public boolean isAdminMode(){
		return _securityMode == MODE_ADMIN;
	}

}

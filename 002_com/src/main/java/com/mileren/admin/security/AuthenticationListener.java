package com.mileren.admin.security;

/**
 * Specifies requirements for classes which are interested in receiving
 * every successfull security authentication event.
 * Listeners which implement this interface can register themselves with
 * {@link com.mileren.admin.security.SecurityServicesRepository#addAuthenticationListener}
 * 
 * @see com.mileren.admin.security.SecurityServicesRepository
 *
 */
public interface AuthenticationListener {
	
	/**
	 * Called whenever user provide login credentials. This method gives a chance
	 * to the listener to reuse them 
	 */
	void tryToAuthenticate(String user, String password);
}

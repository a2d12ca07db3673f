/*
 * Caches credentials per Jini service ID for the whole process, together with each distinct user
 * and password pair that produced them, so a service is not logged into twice. authenticate and
 * authenticateSpace contact the service only when nothing or READ_ONLY is cached, and they store
 * the result through putSecuredServiceCredentials, which only fills or upgrades an entry. Each
 * newly stored pair is passed, on a new thread, to the registered AuthenticationListeners. The
 * tryTo methods replay the stored pairs against another service.
 */
package com.mileren.admin.security;

import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.kernel.JSpaceUtilities;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;

/**
 * 
 * This class purpose is to avoid duplicate logins on the same Jini admin service
 */

public class SecurityServicesRepository {
	
	private static SecurityServicesRepository _securityServicesRepository;
	
	/**
	 * For each service, holds the best credentials seen; an entry only moves from absent to a
	 * value, or from READ_ONLY to FULL.
	 */
	private Map<ServiceID, Credentials> _securedServicesMap = new HashMap<ServiceID, Credentials>();
	private List<AuthenticationListener> _listenersList = new ArrayList<AuthenticationListener>(20);
	private Set<UserLoginDetails> userLoginDetailsSet = new HashSet<UserLoginDetails>();
	
	final static Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
	
	/**
	 * Two pairs are equal when both user and password compare equal under
	 * JSpaceUtilities.isStringEquals. hashCode is built from the same two fields, which lets the
	 * sets drop duplicate pairs.
	 */
	public static class UserLoginDetails {
		private String user;
		private String password;
		
		public UserLoginDetails(String user, String password){
			this.user = user;
			this.password = password;
		}
		
		public String getUser(){
			return user;
		}

		public String getPassword(){
			return password;
		}
		
		@Override
		public boolean equals(Object obj) {
			UserLoginDetails userLoginDetails = (UserLoginDetails)obj;
			return JSpaceUtilities.isStringEquals(this.user, userLoginDetails.getUser()) 
				&& JSpaceUtilities.isStringEquals(this.password, userLoginDetails.getPassword()); 
		}
		
		@Override
		public int hashCode() {
			return (user + "-" + password).hashCode();
		}
		
	}
	
	public void putSecuredServiceCredentials(ServiceID serviceID, Credentials credentials, 
			String user, String password){
		
		Credentials savedCredentials = _securedServicesMap.get(serviceID);
		
		// Example: if READ_ONLY is saved and FULL is offered, FULL replaces it. If FULL is saved
		// and READ_ONLY is offered, the offer is ignored, and the pair is not stored either.
		if (savedCredentials == null 
				|| (savedCredentials.equals(Credentials.READ_ONLY) 
						&& credentials.equals(Credentials.FULL))){
			
			_securedServicesMap.put(serviceID, credentials);
			addLoginUserDetails(user, password);
		}
	}

	/**
	 * Store user login details
	 */
	public void addLoginUserDetails(String user, String password){
		// add returns false for an equal pair, so listeners hear about each distinct pair only
		// once.
		boolean isAdded = userLoginDetailsSet.add(new UserLoginDetails(user, password));
		
		if (isAdded){
			fireAuthenticationSucceeded(user, password);
		}
	}
	
	public void addAuthenticationListener(final AuthenticationListener authenticationListener){
		_listenersList.add(authenticationListener);
	}
	
	private void fireAuthenticationSucceeded(final String user, final String password){
		// Listeners run on a fresh thread for each event, so the caller does not wait for them;
		// the list size is read once when the loop starts.
		Thread updateThread = new Thread(){
			
			@Override
			public void run(){
				for (int i = 0, size= _listenersList.size(); i < size; i++){
					AuthenticationListener authenticationListener = _listenersList.get(i);
					authenticationListener.tryToAuthenticate(user, password);
				}
			}
		};
		updateThread.start();
	}
	
	/**
	 * Returns credentials associated with the given serviceId
	 */
	public Credentials getSecuredServiceCredentials(ServiceID serviceID){
		return _securedServicesMap.get(serviceID);
	}
	
	/**
	 * Tries to authenticate with the given parameters against given service
	 * or cuurent credentials. If the authentication will be successfull then 
	 * credentials will be populated within SecurityServicesRepository, otherwise
	 * authentication exception exception will be thrown
	 */
	public Credentials authenticate(SecuredService securedService, ServiceID serviceID, 
			String user, String password) 
				throws com.mileren.grid.security.exception.SecurityException, RemoteException {
		
		// Without a service or ID, only the pair is remembered, and the null result tells callers
		// that no service was checked.
		if (securedService == null || serviceID == null){
			_securityServicesRepository.addLoginUserDetails(user, password);
			return null;
		}
		Credentials credentials = getSecuredServiceCredentials(serviceID);
		
		if (credentials == null 
				|| credentials.equals(Credentials.READ_ONLY)){
			credentials = securedService.authenticate(user, password);
			
			// NONE is cached as READ_ONLY, so the entry exists, yet the next call still contacts
			// the service.
			if (credentials.equals(Credentials.NONE)){ 
				credentials = Credentials.READ_ONLY;
			}
			_securityServicesRepository.putSecuredServiceCredentials(serviceID, credentials, user, password);
		}
		
		return credentials;
	}
	
	
	/**
	 * Tries to authenticate with the given parameters against given space or cuurent credentials.
	 * If the authentication will be successfull then credentials will be populated within 
	 * SecurityServicesRepository, otherwise authentication exception  will be thrown
	 */
	public Credentials authenticateSpace(IJSpace securedSpace, ServiceID serviceID, 
			String user, String password) 
				throws com.mileren.grid.security.exception.SecurityException, RemoteException {
		
		if (securedSpace == null || serviceID == null){
			_securityServicesRepository.addLoginUserDetails(user, password);
			return null;
		}
		Credentials credentials = getSecuredServiceCredentials(serviceID);
		
		if (credentials == null 
				|| credentials.equals(Credentials.READ_ONLY)){

			SecurityContext context = new SecurityContext(user, password);
			securedSpace.setSecurityContext(context);
			// If getAdmin() throws, the exception reaches the caller and nothing is cached; if it
			// returns, the result is treated as FULL.
			securedSpace.getAdmin();
			
			credentials = Credentials.FULL;
			_securityServicesRepository.putSecuredServiceCredentials(serviceID, credentials, user, password);
		}
		
		return credentials;
	}
	
	public static synchronized SecurityServicesRepository getInstance() {
		if (_securityServicesRepository == null){
			_securityServicesRepository = new SecurityServicesRepository();
		}
		return _securityServicesRepository;
	}
	
	private SecurityServicesRepository(){
	}
	
	
	public void tryToAuthenticateUsingExistngCredentials(SecuredService securedService, ServiceID serviceID){
		// With non-null arguments, authenticate never returns null, so the first pair that does
		// not throw ends the loop, and a RemoteException moves on to the next pair. The pair
		// stored on success is already in the set, so the set does not change while it is being
		// iterated.
		Iterator<UserLoginDetails> iterator = userLoginDetailsSet.iterator();
		
		while (iterator.hasNext()){
			UserLoginDetails userLoginDetails = iterator.next();
			String user = userLoginDetails.getUser();
			String password = userLoginDetails.getPassword();
			
			try {
				Credentials credentials = authenticate(securedService, serviceID, user, password);
				
				if (credentials == null){
					continue;
				}
				else {
					return;
				}
			}
			catch (RemoteException re){
			}
		}
	}

	public Credentials tryToLoginToSpaceUsingExistngCredentials(IJSpace securedSpace, ServiceID serviceID){
		// Returns the first non-null result, or null when no pair succeeded.
		Iterator<UserLoginDetails> iterator = userLoginDetailsSet.iterator();
		Credentials credentials = null;
		
		while (iterator.hasNext()){
			UserLoginDetails userLoginDetails = iterator.next();
			String user = userLoginDetails.getUser();
			String password = userLoginDetails.getPassword();
			
			try {
				
				credentials = authenticateSpace(securedSpace, serviceID, user, password);
				
				if (credentials == null){
					continue;
				}
				else {
					return credentials;
				}
			}
			catch (RemoteException re){
			}
		}
		
		return credentials;
	}

}

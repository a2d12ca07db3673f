/*
 * Holds the user name and password pairs entered at login for one command-line session and uses
 * them to authenticate against secured services and spaces on demand. A FULL result is cached per
 * service ID and returned directly on later calls. Otherwise, each stored pair not yet tried for
 * that service is tried in turn, and any pair that fails to give FULL is recorded for that service
 * so it is not tried again. Pairs can also come from two system properties read at construction.
 */
package com.mileren.admin.cli.utils;

import com.mileren.admin.security.SecurityServicesRepository.UserLoginDetails;
import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceSecurityException;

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
 * This class holds credentials for successful authentication against secured services
 */
public class CLISecurityRepository {

	private final static Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");

	/**
	 * Created lazily by the synchronized getInstance(); the constructor is private.
	 */
	private static CLISecurityRepository _cliSecurityRepository;
	
	private Set<UserLoginDetails> userLoginDetailsSet;
	
	/**
	 * Only FULL credentials are ever put here.
	 */
	private Map<ServiceID, Credentials> _securedServicesMap;
	/**
	 * For each service, lists the pairs already tried without reaching FULL, plus those marked by
	 * addLoginDetailsFoSecuredService; both try methods skip these pairs.
	 */
	private Map<ServiceID, List<UserLoginDetails>> _usedLoginDetailsMap;

	/**
	 * Store user login details
	 */
	public void addLoginUserDetails(String user, String password){
		userLoginDetailsSet.add(new UserLoginDetails(user, password));
	}
	
	/**
	 * Returns credentials associated with the given serviceId
	 */
	public Credentials getSecuredServiceCredentials(ServiceID serviceID, SecuredService securedService){
		Credentials credentials = _securedServicesMap.get(serviceID);
		
		if (credentials == null 
				|| !credentials.equals(Credentials.FULL)){
			
			credentials = tryToAuthenticateWithInternalUserDetails(serviceID, securedService);

			if (credentials != null && credentials.equals(Credentials.FULL)){
				_securedServicesMap.put(serviceID, credentials);
			}
		}
		return credentials;
	}

	/**
	 * This method tries to authenticate with current list of repository UserLoginDetails.
	 * It is recommended to check isSecured() method before using this method
	 */
	private Credentials tryToAuthenticateWithInternalUserDetails(ServiceID serviceID, SecuredService securedService){
		Iterator<UserLoginDetails> iterator = userLoginDetailsSet.iterator();
		Credentials credentials = null;
		// Creating and storing the list up front lets the loop append failed pairs straight into
		// the map's entry.
		List<UserLoginDetails> list = _usedLoginDetailsMap.get(serviceID);
		
		if (list == null){
			list = new ArrayList<UserLoginDetails>();
			_usedLoginDetailsMap.put(serviceID, list);
		}
		
		while (iterator.hasNext()){
			UserLoginDetails userLoginDetails = iterator.next();
			
			if (list.contains(userLoginDetails)){
				continue;
			}
			String user = userLoginDetails.getUser();
			String password = userLoginDetails.getPassword();
			// Reset for each pair so the result reflects only the last pair tried. For example, if
			// pair A gives READ_ONLY and then pair B throws, the method returns null and both A
			// and B are recorded as used.
			credentials = null;
			
			try {
				credentials = securedService.authenticate(user, password);
			}
			catch (com.mileren.grid.security.exception.SecurityException se){
			}
			catch (RemoteException re){
			}
			if (credentials != null 
					&& credentials.equals(Credentials.FULL)){
				break;
			}
			
			// A READ_ONLY result is recorded as well, so that pair is never retried for this
			// service.
			list.add(userLoginDetails);
		}
		return credentials;
	}
	
	/**
	 * Returns credentials associated with the given serviceId
	 */
	public Credentials getSecuredSpaceCredentials(ServiceID serviceID, IJSpace securedSpace){
		Credentials credentials = _securedServicesMap.get(serviceID);
		
		// Uses the same caching as getSecuredServiceCredentials, but each attempt goes through the
		// space's security context.
		if (credentials == null 
				|| !credentials.equals(Credentials.FULL)){
			
			credentials = tryToAuthenticateSpaceWithInternalUserDetails(serviceID, securedSpace);

			if (credentials != null 
					&& credentials.equals(Credentials.FULL)){
				_securedServicesMap.put(serviceID, credentials);
			}
		}
		
		return credentials;
	}
	
	/**
	 * Marks the given login details as already used for the given service
	 * @param serviceID
	 * @param user
	 * @param password
	 */
	public void addLoginDetailsFoSecuredService(ServiceID serviceID, String user, String password){
		// Only the per-service used list changes; the pair is not added to the stored set.
		List<UserLoginDetails> list = _usedLoginDetailsMap.get(serviceID);
		
		if (list == null){
			list = new ArrayList<UserLoginDetails>();
			_usedLoginDetailsMap.put(serviceID, list);
		}
		
		UserLoginDetails userLoginDetails = new UserLoginDetails(user, password);
		
		list.add(userLoginDetails);
	}
	
	/**
	 * This method tries to authenticate space with current list of repository UserLoginDetails.
	 * It is recommended to check isSecured() , method before using this method
	 */
	private Credentials tryToAuthenticateSpaceWithInternalUserDetails(ServiceID serviceID, IJSpace securedSpace){
		Iterator<UserLoginDetails> iterator = userLoginDetailsSet.iterator();
		Credentials credentials = null;
		List<UserLoginDetails> list = _usedLoginDetailsMap.get(serviceID);
		
		if (list == null){
			list = new ArrayList<UserLoginDetails>();
			_usedLoginDetailsMap.put(serviceID, list);
		}
		
		while (iterator.hasNext()){
			UserLoginDetails userLoginDetails = iterator.next();
			
			if (list.contains(userLoginDetails)){
				continue;
			}
			String user = userLoginDetails.getUser();
			String password = userLoginDetails.getPassword();
			credentials = null;
			
			try {
				// The space counts as FULL when getAdmin() succeeds under this context.
				// SpaceSecurityException and RemoteException move on to the next pair, and any
				// other exception reaches the caller.
				securedSpace.setSecurityContext(new SecurityContext(user, password));
				securedSpace.getAdmin();
				credentials = Credentials.FULL;
			}
			catch (SpaceSecurityException se){
			}
			catch (RemoteException re){
			}
			if (credentials != null 
					&& credentials.equals(Credentials.FULL)){
				break;
			}
			
			list.add(userLoginDetails);
		}
		return credentials;
	}

	public static synchronized CLISecurityRepository getInstance() {
		if (_cliSecurityRepository == null)
			_cliSecurityRepository = new CLISecurityRepository();
		return _cliSecurityRepository;
	}
	
	private CLISecurityRepository() {
		userLoginDetailsSet = new HashSet<UserLoginDetails>();
		_securedServicesMap = new HashMap<ServiceID,Credentials>();
		_usedLoginDetailsMap = new HashMap<ServiceID, List<UserLoginDetails>>();
		
		// A pair is added only when both properties are set.
		String userName = System.getProperty("com.gs.security.userid");
		String password = System.getProperty("com.gs.security.password");
		
		if (userName != null && password != null){
			addLoginUserDetails(userName, password);
		}
	}
}

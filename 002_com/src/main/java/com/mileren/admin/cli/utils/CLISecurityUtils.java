/*
 * Filters Jini service items down to those the session may administer, using the credentials
 * CLISecurityRepository obtains for each secured service.
 */
package com.mileren.admin.cli.utils;

import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.SecuredService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

public class CLISecurityUtils {
	
	private static Logger _logger = Logger.getLogger("com.mileren.admin.cli");

	/**
	 * Filters out the secured service items whose credentials are missing or marked as READ_ONLY.
	 * Returns null if only secured services were found and none of them was permitted.
	 */
	public static ServiceItem[] getServiceItemsWithAdminOperatioonsPermitted(ServiceItem[] serviceItems) {
		List<ServiceItem> serviceItemsList = new ArrayList<ServiceItem>(serviceItems.length);
		boolean isSecuredService = false;
		
		// Items whose service is not a SecuredService, or whose service reports isSecured() as
		// false, are always kept.
		for (int index = 0; index < serviceItems.length; index++){
			ServiceItem serviceItem = serviceItems[index];
			Object service = serviceItem.service;
			ServiceID serviceID = serviceItem.serviceID;
			
			if (service instanceof SecuredService){
				SecuredService securedService = (SecuredService)service;
				
				try {
					if (securedService.isSecured()){
						isSecuredService = true;
						Credentials credentials = CLISecurityRepository.getInstance().getSecuredServiceCredentials(serviceID, securedService);
						
						// Only a null or READ_ONLY result drops the item; any other credentials
						// value keeps it.
						if (credentials == null
								|| credentials.equals(Credentials.READ_ONLY)){
							continue;
						}
					}
				}
				catch (RemoteException re){
					// The RemoteException is logged, and the item is still kept.
					if (_logger.isLoggable(Level.SEVERE)) {
						_logger.log(Level.SEVERE, re.toString(), re);
					}	
				}
			}
			serviceItemsList.add(serviceItem);
		}
		ServiceItem[] items;
		
		// The result is null only if a secured service was seen and nothing survived. For example,
		// two secured, denied items give null, while an empty input gives an empty array.
		if (serviceItemsList.size() == 0 && isSecuredService){
			items = null;
		}
		else {
			items = new ServiceItem[serviceItemsList.size()];
			serviceItemsList.toArray(items);
		}
		return items;
	}
}

/*
 * Passes each lease-renewal event to a LocalSpaceView together with a cookie fixed at
 * construction, so the view can tell which registration the event belongs to.
 */
package com.torvelio.core.client.view;

import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;

/**
 * wrapper for lease-renew notification
 * 	
 */
public class LeaseRenewListener implements LeaseListener
{

    private final LocalSpaceView view;
	  private final long cookie;
	  
	  /**
	   * @param cookie
	   */
	  public LeaseRenewListener(LocalSpaceView view, long cookie) {
	    this.view = view;
	    this.cookie = cookie;
	  }

	  /*(non-Javadoc)
	   * @see net.jini.lease.LeaseListener#notify(net.jini.lease.LeaseRenewalEvent)
	   */
	  public void notify(LeaseRenewalEvent lease) {
	    view.notify(lease, cookie);
	    
	  }

}

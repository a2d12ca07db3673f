/*
 * Connection metadata that reports fixed product name, version and user name strings, whatever the
 * connection or caller.
 */
package com.torvelio.jca;

import javax.resource.cci.ConnectionMetaData;

public class GSConnetionMetaData implements ConnectionMetaData {



	
	public GSConnetionMetaData() {}
	
	public String getEISProductName() {
		
		return "GigaJCA";
	}

	
	public String getEISProductVersion() {
		
		return "1.0";
	}

	
	public String getUserName() {
		
		return "user" ;
		
	}

}

/*
 * Interaction spec holding only a function name string, which is stored and returned unchanged.
 */
package com.torvelio.jca;

import javax.resource.cci.InteractionSpec;

public class GSInteractionSpec implements InteractionSpec {
	
	private String command;
	
	public void setFunctionName(String fname) {
		
		command = fname;
	}
	
	public String getFunctionName() {
		
		return command ;
	}

}

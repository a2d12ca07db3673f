package com.torvelio.jca;

import javax.resource.cci.InteractionSpec;

/**
 *   Relevant information needed by an EIS to execute a particular interaction with it
 * does not need to be passed in Interaction.execute() method.
 * This interface serves as a vendor-specific property bag containing all the relevant
 * information. The contents may include a function name that identifies a function in
 * the EIS so it can be invoked, the needed parameter bindings, and specific behavior requests.
 */
public class GSInteractionSpec implements InteractionSpec {
  /**
   * The function name; null until setFunctionName is called.
   */
  private String command;

  public void setFunctionName(String name){
    command = name;
  }

  public String getFunctionName(){
    return command;
  }

}

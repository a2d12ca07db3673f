/*
 * Callback that receives one parameter name and its value as strings.
 */
package com.torvelio.tools.cluster;

public interface ISetParam {
    public void setParams(String paramName,String sParamValue );
}

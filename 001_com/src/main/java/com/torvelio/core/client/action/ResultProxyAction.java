package com.torvelio.core.client.action;

/**
 * Commands which might return a result are tagged by this interface
 *
 */
public interface ResultProxyAction extends ParamProxyAction {
	public Object getResult();
	public void setResult(Object result);
	public ResultType getResultType();
	
	/**
	 * Only two forms; unlike ParamType there is no EXTERNALIZABLE result.
	 */
	enum ResultType {POJO,ENTRY}
}

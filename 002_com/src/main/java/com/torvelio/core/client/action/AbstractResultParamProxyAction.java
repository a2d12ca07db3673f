/*
 * Adds an output slot to the param action. The result type is fixed for each instance by the
 * constructor, while the result object starts null and is filled in later through setResult.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

/**
 * 
 * action that holds a result reference
 *
 */
public abstract class AbstractResultParamProxyAction extends  AbstractParamProxyAction implements ResultProxyAction{

	/**
	 * The POJO default is always overwritten by the only constructor, so passing null there leaves
	 * the type null.
	 */
	private ResultType resultType = ResultType.POJO;
	private Object result;
	

	public  AbstractResultParamProxyAction(ISpaceProxy spaceProxy, Object param,
			Transaction transaction, int modifiers,ResultType resultType) {
		super(spaceProxy, param, transaction, modifiers);
		this.resultType = resultType;
	}

	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ResultProxyAction#getResultType()
	 */
	public ResultType getResultType() {
		return resultType;
	}

	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ResultProxyAction#getResult()
	 */
	public Object getResult() {
		return result;
	}

	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ResultProxyAction#setResult(java.lang.Object)
	 */
	public void setResult(Object result) {
		this.result = result;
	}

}

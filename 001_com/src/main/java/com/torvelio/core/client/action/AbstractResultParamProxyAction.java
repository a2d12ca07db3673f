/*
 * Adds to the parameter action a result slot and the form that result should take, a pojo or an
 * entry.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

public abstract class AbstractResultParamProxyAction extends
		AbstractParamProxyAction implements ResultProxyAction {
	
	/**
	 * result of the action
	 */
	private Object result;
	
	/**
	 * the form of the result, pojo or entry
	 */
	private ResultType resultType = ResultType.POJO;
 
	/**
	 * The resultType argument overrides the POJO field default, so passing null leaves it null.
	 * result stays null until setResult is called.
	 */
	public AbstractResultParamProxyAction(ISpaceProxy spaceProxy,Object param,Transaction transaction,int modifiers,ResultType resultType) {
		super(spaceProxy,param, transaction, modifiers);
		this.resultType = resultType;
	}

	public ResultType getResultType() {
		return resultType;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

}

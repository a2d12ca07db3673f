/*
 * Holds the parameter of a space operation, which is either a template object or entry or a custom
 * query, together with its transaction and modifier flags. The constructor fixes only param,
 * transaction and modifiers. The original parameter and its type are left null until their setters
 * are called. Every field has a setter, so any of them can be replaced after construction.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

public class AbstractParamProxyAction extends AbstractProxyAction implements ParamProxyAction, IModifierProxyAction, TransactionalProxyAction {
	/**
	 * Either template Object/Entry or a custom query
	 */
	private Object param;
	/**
	 * Not set by the constructor. setParam replaces param without touching this field, so the old
	 * and new parameter can be kept side by side.
	 */
	private Object origParam;
	/**
	 *  the original template type
	 */
	private ParamType paramType;
	
	/**
	 * Defaults to NO_QUERY, so an action whose setter is never called reports a plain template
	 * parameter.
	 */
	private ParamQueryType paramQueryType = ParamQueryType.NO_QUERY;
	
	/**
	 * the operation's transaction
	 */
	private Transaction transaction;
	
	/**
	 *  modifier flags
	 */
	private int modifiers;
	
	public AbstractParamProxyAction(ISpaceProxy spaceProxy,Object param,Transaction transaction,int modifiers)
	{
		super(spaceProxy);
		this.param = param;
		this.transaction = transaction;
		this.modifiers = modifiers;
	}

	public int getModifiers() {
		return modifiers;
	}

	public void setModifiers(int modifiers) {
		this.modifiers = modifiers;
	}

	public ParamQueryType getParamQueryType() {
		return paramQueryType;
	}

	public void setParamQueryType(ParamQueryType paramQueryType) {
		this.paramQueryType = paramQueryType;
	}
	
	public Object getOrigParam() {
		return origParam;
	}

	public void setOrigParam(Object origParam) {
		this.origParam = origParam;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}

	public ParamType getParamType() {
		return paramType;
	}

	public void setParamType(ParamType paramType) {
		this.paramType = paramType;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}
	
}

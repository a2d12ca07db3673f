/*
 * Base for space-proxy actions that carry an argument object, an optional transaction and an int
 * of modifiers, backing the param, modifier and transactional interfaces with plain mutable
 * fields. The constructor fills param, transaction and modifiers. origParam and paramType stay
 * null, and the query type stays NO_QUERY, until their setters run. Each getter returns the field
 * as last set, so whoever holds the action can rewrite its argument, flags, query type or
 * transaction after construction.
 */
package com.torvelio.core.client.action;

import com.torvelio.core.client.ISpaceProxy;

import net.jini.core.transaction.Transaction;

public class AbstractParamProxyAction extends AbstractProxyAction  implements
		ParamProxyAction,IModifierProxyAction,TransactionalProxyAction {

	private Object param;
	/**
	 * A second argument slot kept apart from param, so replacing param does not lose it; null
	 * unless setOrigParam is called.
	 */
	private Object origParam;
	/**
	 * Never set by the constructor, so callers must not assume it is non-null until setParamType
	 * has run.
	 */
	private ParamType paramType;
	/**
	 * Defaults to NO_QUERY, so getParamQueryType returns null only if a caller explicitly sets
	 * null.
	 */
	private ParamQueryType paramQueryType = ParamProxyAction.ParamQueryType.NO_QUERY;
	private Transaction transaction;
	/**
	 * Stored and returned unchanged; nothing in this class interprets the value.
	 */
	private int modifiers;
	
	public AbstractParamProxyAction(ISpaceProxy spaceProxy, Object param,
			Transaction transaction, int modifiers) {
		super(spaceProxy);
		this.param = param;
		this.transaction = transaction;
		this.modifiers = modifiers;
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.IModifierProxyAction#getModifiers()
	 */
	public int getModifiers() {
		return modifiers;
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.IModifierProxyAction#setModifiers(int)
	 */
	public void setModifiers(int modifier) {
		this.modifiers = modifier;
		
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ParamProxyAction#getParamQueryType()
	 */
	public ParamQueryType getParamQueryType() {
		return this.paramQueryType;
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ParamProxyAction#setParamQueryType(com.torvelio.core.client.action.ParamProxyAction.ParamQueryType)
	 */
	public void setParamQueryType(ParamQueryType paramQueryType) {
		this.paramQueryType = paramQueryType;
		
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ParamProxyAction#getOrigParam()
	 */
	public Object getOrigParam() {
		return origParam;
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ParamProxyAction#setOrigParam(java.lang.Object)
	 */
	public void setOrigParam(Object origParam) {
		this.origParam = origParam;
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ParamProxyAction#getParam()
	 */
	public Object getParam() {
		return param;
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ParamProxyAction#setParam(java.lang.Object)
	 */
	public void setParam(Object param) {
		this.param = param;
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ParamProxyAction#getParamType()
	 */
	public ParamType getParamType() {
		return paramType;
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.ParamProxyAction#setParamType(com.torvelio.core.client.action.ParamProxyAction.ParamType)
	 */
	public void setParamType(ParamType paramType) {
		this.paramType = paramType;
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.TransactionalProxyAction#getTransaction()
	 */
	public Transaction getTransaction() {
		return transaction;
	}
	/* (non-Javadoc)
	 * @see com.torvelio.core.client.action.TransactionalProxyAction#setTransaction(net.jini.core.transaction.Transaction)
	 */
	public void setTransaction(Transaction txn) {
		this.transaction = txn;
	}

}

package com.torvelio.core.client.action;

/**
 * An action carrying a parameter, its original form, and whether it is a template or a custom
 * query.
 */
public interface ParamProxyAction extends ProxyAction {
	public Object getParam();
	public void setParam(Object param);
	public Object getOrigParam();
	public void setOrigParam(Object origParam);
	public ParamType getParamType();
	public void setParamType(ParamType paramType);
	public ParamQueryType getParamQueryType();
	public void setParamQueryType(ParamQueryType paramQueryType);

	/**
	 * The original java parameter type
	 */
	enum ParamType {POJO,ENTRY,EXTERNALIZABLE}
	/**
	 * The parameter format can be template's param or a custom query<br/>
	 */
	enum ParamQueryType {NO_QUERY,SQL_QUERY,REGEX_QUERY}
}

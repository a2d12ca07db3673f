/*
 * Contract for actions that carry an argument object: its current and original value, what kind of
 * object it is, and whether it is a query. The two nested types are enum-style classes on a
 * retrotranslator Enum_ base. Each has three fixed constants, a values() method that returns a
 * fresh copy, and a valueOf method that looks a constant up by name.
 */
package com.torvelio.core.client.action;

public interface ParamProxyAction extends ProxyAction{

	final class ParamQueryType extends net.sf.retrotranslator.runtime.java.lang.Enum_<ParamQueryType>{
		public static final ParamQueryType NO_QUERY = new ParamQueryType("NO_QUERY", 0);
		public static final ParamQueryType SQL_QUERY = new ParamQueryType("SQL_QUERY", 1);
		public static final ParamQueryType REGEX_QUERY = new ParamQueryType("REGEX_QUERY", 2);
		/**
		 * values() clones this array, so callers cannot reorder or replace the shared constants.
		 */
		private static final ParamQueryType[] VALUES = {NO_QUERY, SQL_QUERY, REGEX_QUERY};

		public static ParamQueryType[] values() {
			return VALUES.clone();
		}

		public static ParamQueryType valueOf(String name) {
			return (ParamQueryType) net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(ParamQueryType.class, name);
		}

		/**
		 * Private, so the three constants are the only instances; each int matches that constant's
		 * index in VALUES.
		 */
		private ParamQueryType(String s, int i) {
			super(s, i);
		}
	}

	final class ParamType extends net.sf.retrotranslator.runtime.java.lang.Enum_<ParamType> {
		public static final ParamType POJO = new ParamType("POJO", 0);
		public static final ParamType ENTRY = new ParamType("ENTRY", 1);
		public static final ParamType EXTERNALIZABLE = new ParamType("EXTERNALIZABLE", 2);
		private static final ParamType[] VALUES = {POJO, ENTRY, EXTERNALIZABLE};

		public static ParamType[] values() {
			return VALUES.clone();
		}

		public static ParamType valueOf(String name) {
			return (ParamType) net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(ParamType.class, name);
		}

		/**
		 * Same pattern as ParamQueryType: the private constructor limits instances to POJO, ENTRY
		 * and EXTERNALIZABLE, with ints 0 to 2.
		 */
		private ParamType(String s, int i) {
		super(s, i);
	}
	}
	
	Object getParam();

	void setParam(Object param);

	Object getOrigParam();

	void setOrigParam(Object origParam);

	ParamType getParamType();

	void setParamType(ParamType paramType);

	ParamQueryType getParamQueryType();

	void setParamQueryType(ParamQueryType paramQueryType);

}

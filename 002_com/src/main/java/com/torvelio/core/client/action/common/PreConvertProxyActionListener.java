package com.torvelio.core.client.action.common;

import com.mileren.serialization.pbs.MarshalledExternalEntry;
import com.torvelio.core.client.ConverterExternalEntry;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ParamProxyAction.ParamQueryType;
import com.torvelio.core.client.action.ParamProxyAction.ParamType;
import com.torvelio.core.client.action.ProxyActionListener;
import com.mileren.serialization.pbs.PortableStreamFormatter;

import net.jini.core.entry.Entry;

/**
 * Prepares the parameter of a proxy action, converting POJOs to entries where needed.
 *
 */
public class PreConvertProxyActionListener implements ProxyActionListener<ParamProxyAction>{
	
	/**
	 * The operation kind the listener is built for; it sets the auto-PK handling and, for UPDATE,
	 * the UID refresh after conversion.
	 */
	public enum ConvertOpType {
		READ, WRITE, UPDATE
	};
	
	private ConvertOpType opType;
	
	/**
	 * Passed to every converter.toEntry call: true for READ and UPDATE, false for WRITE, and set
	 * only in the constructor.
	 */
	private boolean isIgnoreGenerateAutoPK = false;
	
	/**
	 * When false, externalizable parameters get no special handling and go through the entry/POJO
	 * logic.
	 */
	private boolean supportExternalizable = true;
	
	public PreConvertProxyActionListener(ConvertOpType type) {
		this(type, true);
	}

	public PreConvertProxyActionListener(ConvertOpType type, boolean supportExternalizable) {
		this.opType = type;
		this.supportExternalizable = supportExternalizable;
		switch(type) {
			case READ:
			case UPDATE:
				isIgnoreGenerateAutoPK = true;
				break;
			case WRITE:
				isIgnoreGenerateAutoPK = false;
				break;
		}
	}
	
	public void onAction(ParamProxyAction action) throws Exception {
		Object origParam = action.getParam();
		// Saved before any conversion, so the object passed in stays reachable after setParam
		// replaces it below.
		action.setOrigParam(origParam);
		if (origParam == null) {  
				// pass null param to server for handle
				action.setParamType(ParamType.ENTRY);
				return;
			} else {
				if (action.getParamQueryType() == ParamProxyAction.ParamQueryType.SQL_QUERY) { 
					// handle sql query
					SQLQuery<?> sqlQuery = (SQLQuery<?>) origParam;
					if (JSpaceProxyUtil.isPojo(sqlQuery.getObject())) {
						// Only the query's template is replaced; the SQLQuery itself stays the
						// parameter, so the query type stays SQL_QUERY.
						sqlQuery.setTemplate(JSpaceProxyUtil.converter.toEntry(sqlQuery.getObject(), isIgnoreGenerateAutoPK));
						action.setParamType(ParamType.POJO);
					}else if(sqlQuery.getObject() instanceof ConverterExternalEntry){
						// A ConverterExternalEntry is already in converted form, so it is marked
						// POJO without conversion.
						action.setParamType(ParamType.POJO);
					} else {
						action.setParamType(ParamType.ENTRY);
					}
					return;
				} else if (action.getParamQueryType() == ParamProxyAction.ParamQueryType.REGEX_QUERY) {
					// handle regex query
					RegExQuery<?> regexQuery = (RegExQuery<?>) origParam;
					// Unlike the SQL branch, the regex query is not converted here; only its type
					// is recorded.
					if (JSpaceProxyUtil.isPojo(regexQuery.getObject())) {
						action.setParamType(ParamType.POJO);
					} else {
						action.setParamType(ParamType.ENTRY);
					}
					return;
				} else {
					// check externalizable parameter
					if (this.supportExternalizable && JSpaceProxyUtil.isExternalizable(origParam)) {
						// A remote proxy sends the object as is and clears the query type. An
						// embedded proxy unmarshals it and continues to the entry/POJO handling.
						if (!action.getSpaceProxy().isEmbedded()) {
							action.setParamType(ParamType.EXTERNALIZABLE);
							action.setParamQueryType(ParamQueryType.NO_QUERY);
							return;
						} else {
							unMarshObjIfNeed(origParam);
						}
						
					}
				}
			}

		if (!JSpaceProxyUtil.isPojo(origParam)) { // param is a entry or entries
													// array
			if (origParam instanceof ConverterExternalEntry && ((ConverterExternalEntry)origParam).isConvertToPojo()) {
				action.setParamType(ParamType.POJO);
				return;
			}
			action.setParamType(ParamType.ENTRY);
			return;
		} 
		else {
			// Each element is converted into a new Entry array of the same length; an empty array
			// gives an empty Entry array.
			if (origParam instanceof Object[]) {// batch op for array of pojos
				Object[] pojos = (Object[]) origParam;
				Entry[] entries = new Entry[pojos.length];
				for (int i = 0; i < pojos.length; i++) {
					entries[i] = (Entry) JSpaceProxyUtil.converter.toEntry(pojos[i], isIgnoreGenerateAutoPK);
					// For UPDATE, each converted entry is cast to ConverterExternalEntry so its
					// generated UID can be applied.
					if(opType == ConvertOpType.UPDATE) {
						((ConverterExternalEntry)entries[i]).updateUIDWithGeneratedUid();
					}
				}
				action.setParam(entries);
			} else { // param is a single pojo
				action.setParam(JSpaceProxyUtil.converter.toEntry(origParam, isIgnoreGenerateAutoPK));
				if(opType == ConvertOpType.UPDATE) {
					((ConverterExternalEntry)action.getParam()).updateUIDWithGeneratedUid();
				}
			}
			
			action.setParamType(ParamType.POJO);
			// The parameter is now plain converted entries, so any query type is reset.
			action.setParamQueryType(ParamQueryType.NO_QUERY);
			
		}
	}

	/**
	 * Unmarshals MarshalledExternalEntry objects that were built locally rather than received from
	 * the network, either a single one or an array of them.
	 */
	private void unMarshObjIfNeed(Object origParam) throws Exception {
		// unmarshal locally created marshalled external entries
		if (origParam instanceof MarshalledExternalEntry) {
			MarshalledExternalEntry mep = (MarshalledExternalEntry) origParam;
			if (!mep.isFromNetwork()) {
				PortableStreamFormatter.unmarsh(mep);
			}
		} else if (origParam instanceof Object[]) {
			Object[] objArr = (Object[]) origParam;
			// Only the first element's type and origin are checked; that result decides for the
			// whole array.
			if (objArr.length > 0 && objArr[0] instanceof MarshalledExternalEntry) {
				if (!((MarshalledExternalEntry) objArr[0]).isFromNetwork()) {
					for (Object object : objArr) {
						PortableStreamFormatter.unmarsh((MarshalledExternalEntry) object);
					}
				}
			}
		}
	}

}

/*
 * Sets an action's parameter query type before conversion: SQL_QUERY, REGEX_QUERY or NO_QUERY. An
 * SQLQuery with no expression is unwrapped to its object or entry, so later steps treat it like a
 * plain parameter. PreConvertProxyActionListener later reads the query type set here.
 */
package com.torvelio.core.client.action.common;

import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

public class QueryResolverActionListener implements ProxyActionListener {
    
    /**
     * When false, any SQLQuery that carries an expression is rejected; the no-argument constructor
     * sets it to true.
     */
    private boolean _allowAdvanceQuery = false;
    
    /**
     * A resolver for a proxy that runs queries with expressions itself (single space).
     */
    public QueryResolverActionListener() {
        this(true);
    }

    public QueryResolverActionListener(boolean allowAdvanceQuery) {
        _allowAdvanceQuery = allowAdvanceQuery;
    }

    public void onAction(ParamProxyAction action) throws Exception {
        Object param = action.getParam();
        
        // A null parameter is kept and marked NO_QUERY.
        if (param == null) {
            action.setParamQueryType(ParamProxyAction.ParamQueryType.NO_QUERY);
            return;
        }

        if (param instanceof SQLQuery) {
            SQLQuery query = (SQLQuery) param;
            
            // A non-null query string means the query has an expression. It is kept whole as an
            // SQLQuery, or rejected if advanced queries are off.
            if (query.getQuery() != null) {
                if (!_allowAdvanceQuery)
                    throw new UnsupportedOperationException("SqlQuery with expression is not supported, only null value is permitted.");
                
                action.setParamQueryType(ParamProxyAction.ParamQueryType.SQL_QUERY);
            } else {
                // The query's object is preferred over its entry. If both are null, the parameter
                // becomes null.
                action.setParam(query.getObject() != null ? query.getObject() : query.getEntry());
                action.setParamQueryType(ParamProxyAction.ParamQueryType.NO_QUERY);
            }
        } else if (param instanceof RegExQuery) {
            // Regex queries are accepted whatever the advanced-query setting is.
            action.setParamQueryType(ParamProxyAction.ParamQueryType.REGEX_QUERY);
        } else {
            action.setParamQueryType(ParamProxyAction.ParamQueryType.NO_QUERY);
        }
    }

    public void onAction(ProxyAction action) throws Exception {
        // Any action that is not a ParamProxyAction fails this cast with ClassCastException.
        onAction((ParamProxyAction) action);
    }
}

/*
 * Adds nothing to ContinousQuery; each constructor passes its class name, class, typed template or
 * Entry template, and its SQL where clause, unchanged to the matching superclass constructor.
 * LocalSpaceView takes an array of these as templates.
 */
package com.torvelio.core.client.view;

import com.torvelio.core.client.ContinousQuery;

import net.jini.core.entry.Entry;

/**
 * A View template is just a subclass of a ContinousQuery.
 * 
 * @see ContinousQuery 
 */
public class View<T> extends ContinousQuery<T> {

    public View() {
    	super();
    }
    
    public View(final String className, final String whereSQLClause) {
        super(className, whereSQLClause);
    }

    public View(final Class<T> clazz, final String whereSQLClause) {
        super(clazz, whereSQLClause);
    }

    public View(final T template, final String whereSQLClause) {
		super(template, whereSQLClause);
	}

	@SuppressWarnings("unchecked")
	public View(final Entry template, final String whereSQLClause) {
		super(template, whereSQLClause);
	}
}

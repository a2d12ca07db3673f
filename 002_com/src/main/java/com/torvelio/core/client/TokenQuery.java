/*
 * Pairs a template entry with the name of one of its fields. Both are fixed at construction and
 * read back through the two getters, and neither may be null.
 */
package com.torvelio.core.client;

import net.jini.core.entry.Entry;

/**
 * A notify template whose named String field is matched by tokens: the space splits the field's
 * value into tokens and matches each. Only notify accepts it; the proxy unwraps the entry and
 * registers the tokenized field's position.
 */
public class TokenQuery<T> implements Entry {
    private static final long serialVersionUID = 1L;

    private final Entry _entry;
    private final String _tokenizedFieldName;

    /**
     * @param entry              the template
     * @param tokenizedFieldName the name of its String field to match by tokens
     */
    public TokenQuery(Entry entry, String tokenizedFieldName) {
        // The field name is not checked against the template's actual fields here.
        if (entry == null || tokenizedFieldName == null)
            throw new IllegalArgumentException("TokenQuery needs a template and a tokenized field name");
        _entry = entry;
        _tokenizedFieldName = tokenizedFieldName;
    }

    /** @return the name of the field matched by tokens */
    public String getTokenizedFieldName() {
        return _tokenizedFieldName;
    }

    /** @return the wrapped template */
    public Entry extractEntry() {
        return _entry;
    }

    @Override
    public String toString() {
        // Both parts are shown, so two queries over the same template can be told apart in logs.
        return "TokenQuery[" + _tokenizedFieldName + " of " + _entry + "]";
    }
}

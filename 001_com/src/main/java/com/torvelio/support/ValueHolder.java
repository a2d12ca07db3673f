/*
 * Collects values in one field: a single value stays as is, and a second value turns the field
 * into a list.
 */
package com.torvelio.support;

import java.util.ArrayList;
import java.util.List;

public class ValueHolder {
    public Object value;
    public Object extra;
    public boolean opened = false;

    public ValueHolder() {
    }

    public void addValue(Object newValue) {
        if (value == null) {
            value = newValue;
        } else if (!(value instanceof List)) {
            List list = new ArrayList();
            list.add(value);
            list.add(newValue);
            value = list;
        } else {
            ((List) value).add(newValue);
        }
    }
}

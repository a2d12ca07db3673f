/*
 * Computes the SQL aggregates AVG, SUM, MIN and MAX over one field position across a collection of
 * ExternalEntry rows. AVG and SUM add through NumberUtil with a type name and treat a null field
 * as zero. MIN and MAX skip nulls and compare values with compareTo.
 */
package com.torvelio.jdbc;

import com.torvelio.core.client.ExternalEntry;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

public class AggregationFunctions {


    public static Number avg(int position, Collection data)
            throws SQLException {
        //should check possible overflow
        Iterator iter = data.iterator();
        // The collection must not be empty, since next() on an empty iterator throws
        // NoSuchElementException. The first entry's field type is the type the final division
        // uses.
        ExternalEntry entry = (ExternalEntry) iter.next();
        String valueClassName = entry.m_FieldsTypes[position];
        Number retValue = Double.valueOf(getNumericValue(entry, position).doubleValue());
        // The running total is added as "java.lang.Double".
        String retValueTypeName = Double.class.getName();
        // Rows whose field is null still count toward the divider, so values 2, null and 4 give a
        // total of 6.0 divided by 3.
        double divider = data.size();
        while (iter.hasNext()) {
            entry = (ExternalEntry) iter.next();
            retValue = NumberUtil.add(retValue, Double.valueOf(getNumericValue(entry, position).doubleValue()),
                    retValueTypeName);
        }
        return NumberUtil.divide(retValue, Double.valueOf(divider), valueClassName);
    }

    public static Number sum(int position, Collection data)
            throws SQLException {
        //should check possible overflow
        Iterator iter = data.iterator();
        ExternalEntry entry = (ExternalEntry) iter.next();
        // Every addition uses the first row's field type name, not each row's own.
        String valueTypeName = entry.m_FieldsTypes[position];
        Number retValue = getNumericValue(entry, position);
        while (iter.hasNext()) {
            entry = (ExternalEntry) iter.next();
            retValue = NumberUtil.add(retValue, getNumericValue(entry, position), valueTypeName);
        }
        return retValue;
    }

    private static Number getNumericValue(ExternalEntry entry, int position) {
        return (Number) (entry.m_FieldsValues[position] == null ?
                Integer.valueOf(0) : entry.m_FieldsValues[position]);
    }

    public static Object minMax(int position, Collection data,
                                boolean isMax) {
        Object retValue = null;
        for (ExternalEntry entry : (Collection<ExternalEntry>) data) {
            Object obj = entry.m_FieldsValues[position];
            // Null values are skipped, so null is returned when every value is null or the
            // collection is empty.
            if (obj == null) continue;
            if (retValue != null) {
                // A value replaces the current one only when it is strictly greater (or, for min,
                // strictly smaller), so on ties the earliest row's value is kept.
                if (isMax)
                    retValue = ((Comparable) obj).compareTo(retValue) > 0
                            ? obj : retValue;
                else  // min
                    retValue = ((Comparable) obj).compareTo(retValue) < 0
                            ? obj : retValue;
            } else
                retValue = obj;
        }
        return retValue;
    }
}

/*
 * Computes SUM, AVG, MIN and MAX over one column of a collection of ExternalEntry rows, reading
 * each row's cell at the given column index. SUM and AVG do their arithmetic through NumberUtil
 * and treat null cells as zero. MIN and MAX skip null cells and compare the values through
 * Comparable.
 */
package com.torvelio.jdbc;

import com.torvelio.core.client.ExternalEntry;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Utility methods for running MAX, MIN, AVG and SUM aggregation function
 */
public class AggregationFunctions {

    /**
     * Returns the AVG aggregation
     * @param columnIndex
     * @param entries
     */
    public static Number avg(int columnIndex, Collection<ExternalEntry> entries) throws SQLException
    {
        Iterator<ExternalEntry> iter = entries.iterator();
        // The first entry is read before the loop, so entries must not be empty; on an empty
        // collection next() throws NoSuchElementException.
        ExternalEntry entry = iter.next();

	    String fieldType = entry.m_FieldsTypes[columnIndex];
	    // The running total is kept as a Double and added under the Double type name; only the
	    // final division uses the column's own type.
	    Number sum = getNumber(entry, columnIndex).doubleValue();
      String doubleType = Double.class.getName();      

        // The divisor counts every entry, including null cells added as zero: the values 2, null,
        // 4 give 6.0 / 3.
        double size  = entries.size();
        while(iter.hasNext())
        {
            entry = iter.next();
            Number value = getNumber(entry, columnIndex);
            sum = NumberUtil.add(sum, value.doubleValue(), doubleType);
        }
        return NumberUtil.divide(sum, size, fieldType);
    }

    /**
     * Returns the SUM aggregation
     * @param columnIndex
     * @param entries
     */
    public static Number sum(int columnIndex, Collection<ExternalEntry> entries) throws SQLException
    {
        Iterator<ExternalEntry> iter = entries.iterator();
        ExternalEntry entry = iter.next();
        // Unlike avg, the sum is built under the column's own type name; entries must not be empty
        // here either.
        String fieldType = entry.m_FieldsTypes[columnIndex];

        Number sum = getNumber(entry, columnIndex);
        while(iter.hasNext())
        {
            entry = iter.next();
            sum = NumberUtil.add(sum, getNumber(entry, columnIndex), fieldType);
        }

        return sum;
    }

    private static Number getNumber(ExternalEntry entry, int columnIndex)
    {
        // A null cell yields Integer 0; a non-numeric value fails the cast with
        // ClassCastException.
        return (Number) (entry.m_FieldsValues[columnIndex] == null? 0: entry.m_FieldsValues[columnIndex]);
    }

    /**
     * Returns MIN (isMax = false) / MAX (isMax = true) aggregation functions
     * @param columnIndex
     * @param entries
     * @param isMax
     */
    public static Object minMax(int columnIndex, Collection<ExternalEntry> entries, boolean isMax)
    {
        Object maxMin = null;
        Iterator<ExternalEntry> iter = entries.iterator();
        while(iter.hasNext())
        {
            ExternalEntry entry = iter.next();
            Object value = entry.m_FieldsValues[columnIndex];
            // Null cells are skipped, so the result is null only when the collection is empty or
            // every cell is null.
            if(value == null)
                continue;

            if(maxMin != null)
            {
                if(isMax)
                {
                    // The strict comparison keeps the earlier value when two values tie.
                    maxMin = ((Comparable)value).compareTo(maxMin) > 0 ? value : maxMin;
                }
                else
                {
                    maxMin = ((Comparable)value).compareTo(maxMin) < 0 ? value : maxMin;
                }
            }
            else
            {
                maxMin = value;
            }
        }

        return maxMin;
    }

}

/*
 * Holds one select's criteria in public fields, with getters that return the same arrays.
 */
package com.torvelio.sadapter.GenericPA;

/**
 * Search criteria handed to IQueryblePersistentAdapter.select: a class name, field values with
 * their match codes (PAMatchCodes, null codes meaning EQ for all), the other bound of range
 * matches, and whether the select is FIFO ordered.
 */
public class PersistentMatchTemplate
{
    public String className;
    public Object[] fieldValues;
    public short[] matchCodes;
    public Object[] rangeValues;
    public boolean fifo;

    /**
     * The arrays are kept as given, not copied, so changing them afterwards changes this template.
     */
    public PersistentMatchTemplate(String className, Object[] fieldValues, short[] matchCodes,
                                   Object[] rangeValues, boolean fifo)
    {
        this.className = className;
        this.fieldValues = fieldValues;
        this.matchCodes = matchCodes;
        this.rangeValues = rangeValues;
        this.fifo = fifo;
    }

    public String getClazzName()
    {
        return className;
    }

    public Object[] getFieldValues()
    {
        return fieldValues;
    }

    public short[] getMatchCodes()
    {
        return matchCodes;
    }
}

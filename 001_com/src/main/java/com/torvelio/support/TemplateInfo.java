/*
 * Plain pair of a table's class number and directory object type, looked up by position alongside
 * the templates iterator's selects.
 */
package com.torvelio.support;

/**
 * Class number and object type of one templates table, kept index-aligned with the selects of
 * the templates iterator.
 */
public class TemplateInfo
{
    /** class number, the key of the class name in the serial class number table */
    public int tableId;
    /** object type of the directory entry (3 templates, 5 null notify templates) */
    public int spaceId;

    public TemplateInfo(int tableId, int spaceId)
    {
        this.tableId = tableId;
        this.spaceId = spaceId;
    }
}

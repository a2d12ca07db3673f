/*
 * Holds a mapped class's field names and types, its id name and superclass names, plus one index
 * flag per field. Only the first field is flagged, so the names array must not be empty. The
 * getters return the stored arrays themselves, and changes made through them show up in this
 * object.
 */
package com.mileren.hibernate;

public class HibernateClassMetadata {
    private String[] _fieldsNames;
    private String[] _fieldsType;
    private String _idName;
    private String[] _superClasses;
    private boolean[] _indexes;

    public HibernateClassMetadata(String[] filedsNames
            , String[] fiedsType
            , String idName
            , String[] superClasses){
        _fieldsNames = filedsNames;
        _fieldsType = fiedsType;
        _idName = idName;
        _superClasses = superClasses;
        // One flag per field name; all start false except the first, set next.
        _indexes = new boolean[_fieldsNames.length];
        _indexes[0] = true;

    }

    public String[] getFiledsNames() {
        return _fieldsNames;
    }

    public String[] getFiedsType() {
        return _fieldsType;
    }

    public String getIdName() {
        return _idName;
    }

    public String[] getSuperClasses() {
        return _superClasses;
    }

    public boolean[] getIndexesIndicator() {
        return _indexes;
    }
}

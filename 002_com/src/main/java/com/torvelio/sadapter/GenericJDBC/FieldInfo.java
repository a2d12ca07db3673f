/*
 * Pairs a field name with its Java class; both package-visible, set by the constructor.
 */
package com.torvelio.sadapter.GenericJDBC;

public class FieldInfo{
	String fieldName = null;
	Class fieldType = null;

	public FieldInfo(String fieldName,Class fieldType){
		this.fieldName = fieldName;
		this.fieldType = fieldType;
	}
}

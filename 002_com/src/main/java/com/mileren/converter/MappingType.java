/*
 * String constants that name mapping types; DEFAULT resolves to the SPACE value.
 */
package com.mileren.converter;

public interface MappingType {
	
	public static final String MAP = "map";
	
	public static final String SPACE = "space";
	
	public static final String DEFAULT = SPACE;	
}

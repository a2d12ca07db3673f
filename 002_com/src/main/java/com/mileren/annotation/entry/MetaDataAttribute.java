package com.mileren.annotation.entry;

/**
 * On MetaData Methods Add an extension to the {@link SpaceIndex} The logic and
 * description is done on the field itself
 * 
 * 
 */
public @interface MetaDataAttribute {

	/**
	 * Every element defaults to off: not indexed, not payload, serialization type 0.
	 */
	boolean isIndexed() default false;

	boolean isPayload() default false;

	int serializationType() default 0;

}

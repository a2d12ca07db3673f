package com.mileren.annotation.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Explicitly mark a POJO field as an non-indexed/indexed field property In the
 * serialized flat format
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SpaceProperty {

    final static public String EMPTY_VALUE = "";

    /**
     * No default: every SpaceProperty use must state an IndexType.
     */
    IndexType index();

    /**
     * When left unset this reads as EMPTY_VALUE.
     */
    public String nullValue() default EMPTY_VALUE;

    /**
     * index types supported
     * 
     * BASIC - basic indexing
     * NONE - non indexes
     * 
     */
    enum IndexType {
    	NONE    	
    	,BASIC;
    	
    }

}

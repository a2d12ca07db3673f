package com.mileren.annotation.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotate the POJO field that should be the MileRen document root id
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SpaceId {

    /**
     * Shared constant; no element of this annotation uses it as a default.
     */
    final static public String EMPTY_VALUE = "";

    /**
     * Force the use of automatic document root id
     */
    boolean autoGenerate() default false;


}

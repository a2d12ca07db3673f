package com.mileren.annotation.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates a POJO field that will be excluded from the POJO serialized flat
 * format processing
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SpaceExclude {

}

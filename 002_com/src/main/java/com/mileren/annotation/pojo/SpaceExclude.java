package com.mileren.annotation.pojo;

/**
 * Indicates a POJO field that will be excluded from the POJO serialized flat
 * format processing
 * 
 * 
 */
public @interface SpaceExclude {

}

package com.mileren.annotation.pojo;

/**
 * Used to explicitly mark a POJO field as a version field in the serialized
 * format model
 * 
 * 
 */
public @interface SpaceVersion {

}

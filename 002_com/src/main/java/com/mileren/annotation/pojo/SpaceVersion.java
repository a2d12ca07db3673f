package com.mileren.annotation.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Used to explicitly mark a POJO field as a version field in the serialized
 * format model
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SpaceVersion {

}

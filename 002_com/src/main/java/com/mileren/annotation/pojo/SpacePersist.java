package com.mileren.annotation.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Explicitly mark a POJO property in the serialized flat model
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SpacePersist {

}

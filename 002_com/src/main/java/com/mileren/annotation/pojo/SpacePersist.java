package com.mileren.annotation.pojo;

/**
 * Explicitly mark a POJO property in the serialized flat model
 * 
 * 
 */
public @interface SpacePersist {

}

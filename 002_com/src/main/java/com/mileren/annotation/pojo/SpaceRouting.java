package com.mileren.annotation.pojo;

/**
 * Explicitly mark a POJO property in the root metadata as a routing field
 * 
 * 
 */
public @interface SpaceRouting {

}

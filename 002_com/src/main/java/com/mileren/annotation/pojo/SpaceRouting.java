package com.mileren.annotation.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Explicitly mark a POJO property in the root metadata as a routing field
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SpaceRouting {

}

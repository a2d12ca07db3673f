package com.mileren.annotation.entry;

/**
 * On Entry Object Class levels. adds Entry additional attributes
 *  
 */
public @interface Administrative {

    /**
     * Each flag defaults to false, so only flags set explicitly take effect.
     */
    boolean gui() default false;

    boolean map() default false;

    boolean dcache() default false;

}

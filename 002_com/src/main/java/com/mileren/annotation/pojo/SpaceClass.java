package com.mileren.annotation.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 
 * 
 * Runtime annotation to represent a MileRen Object class
 *  
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SpaceClass {

	/**
	 * includeProperties has no default, so every use of SpaceClass must name one of these values.
	 */
	enum IncludeProperties {
		/**
		 * Usages refer to these constants by name, so renaming one breaks every annotated class
		 * that uses it.
		 */
		EXPLICIT, IMPLICIT
	}

	/**
	 * Indicate if a Space Object class should be maintained in a First In First out
	 * Order
	 */
	boolean fifo() default false;

	/**
	 * indicates whether entry instances of this class will be replicated,
	 * replication allows for this enable temporary disabling replications without
	 * changing the cluster configuration files.
	 */
	boolean replicate() default true;

	/**
	 * indicates whether entry instances of this class will be persisted,
	 * persistency allows for this enable temporary disabling replications without
	 * changing the cluster configuration files.
	 */
	boolean persist() default true;

	/**
	 * Allows setting a custom mapping type to be used
	 */
	String mappingType() default "space";

	/**
	 * indicates whether indexes should be inherited from the super class
	 */
	boolean inheritIndexes() default true;

	/**
	 * indicates which properties to include into the Space Document Object
	 * 
	 * EXPLICIT - means only the fields explicited annotated with {@link SpaceId} ,
	 * {@link SpaceRouting} ,{@link SpaceProperty} or {@link SpaceIndex} will be
	 * mapped.
	 * 
	 * IMPLICIT - means the tool will try to map all the fields in the class as
	 * MileRen properties according to the flat POJO serialization rules.
	 * 
	 * 
	 */
	IncludeProperties includeProperties();

}

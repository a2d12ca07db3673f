package com.mileren.transport.annotation;

import net.sf.retrotranslator.runtime.java.lang.annotation.Annotation_;

/**
 * Specifies that an ILRMI(Lean RMI) interface method is a one way
 * invocation. The client does not wait for invocation result.
 * 
 */
public interface OneWayRemoteCall 
	extends Annotation_ {

}

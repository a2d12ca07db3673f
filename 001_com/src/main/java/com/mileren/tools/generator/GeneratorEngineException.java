/*
 * Checked exception that the generator classes throw for failures, holding a message, a wrapped
 * cause, or both.
 */
package com.mileren.tools.generator;

public class GeneratorEngineException extends Exception {
    
    public GeneratorEngineException(String message) {
        super(message);
    }

    public GeneratorEngineException(Throwable cause) {
        super(cause);
    }

    public GeneratorEngineException(String message, Throwable cause) {
    	super(message, cause);
    }
}

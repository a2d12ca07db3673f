/*
 * Provides one shared java.util.logging logger, named com.mileren.pojo, for the converter classes.
 */
package com.mileren.converter;

import java.util.logging.Logger;

public final class ConverterTracer {

	public static Logger getLogger() {
		return _logger;
	}

	private static final java.util.logging.Logger _logger = Logger.getLogger("com.mileren.pojo");
}

package com.torvelio.core.cache;

/**
 * This class is thrown if an operation is feasible only on a valid iterator,
 * but a null iterator was used in the operation. 
 */
public class NullIteratorException extends Exception {

}

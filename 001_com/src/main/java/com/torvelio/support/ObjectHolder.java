/*
 * Holds one object reference, fixed at construction and read back through getValue.
 */
package com.torvelio.support;

public class ObjectHolder {
	private Object value;

	public ObjectHolder(Object value) { this.value =  value; }
	public Object getValue() {return value;}
}

/*
 * Holds one constant and hands it out unchanged; toString goes through String.valueOf, so a null
 * value prints as "null".
 */
package com.torvelio.jdbc.parser;

/**
 * A constant on the right side of a condition. The value may be replaced by the parent condition
 * once it is cast to the column's type.
 */
public class LiteralNode extends ValueNode {

	public Object value;

	public LiteralNode(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}

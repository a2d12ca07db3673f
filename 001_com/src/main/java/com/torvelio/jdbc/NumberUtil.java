/*
 * Computes sums and quotients of column values and converts them to the column's number type. add
 * and divide choose how to compute from typeName, then convert narrows or widens the result to
 * that type. BigDecimal and BigInteger are computed exactly through toBigDecimal; everything else
 * goes through long or double.
 */
package com.torvelio.jdbc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * Arithmetic on column values for the aggregate functions. The result has the Java type named by
 * typeName (for example "java.lang.Integer"); integral types are computed as long, BigDecimal and
 * BigInteger exactly, any other number as double.
 */
public class NumberUtil {

	public static Number add(Number a, Number b, String typeName) throws SQLException {
		if (isBigDecimal(typeName))
			return toBigDecimal(a).add(toBigDecimal(b));
		if (isBigInteger(typeName))
			return toBigDecimal(a).add(toBigDecimal(b)).toBigInteger();
		// Integer 3 + Integer 4 is computed as the long 7 and converted back to Integer 7; a sum
		// beyond the target type's range wraps when narrowed.
		if (isIntegral(typeName))
			return convert(new Long(a.longValue() + b.longValue()), typeName);
		return convert(new Double(a.doubleValue() + b.doubleValue()), typeName);
	}

	/**
	 * a / b. Integral types divide as double and drop the fraction; BigDecimal keeps up to 16
	 * decimal places.
	 */
	public static Number divide(Number a, Number b, String typeName) throws SQLException {
		// Tested as double, so a zero divisor of any number type is caught before dividing.
		if (b.doubleValue() == 0)
			throw new SQLException("Division by zero", "GSP", -119);
		if (isBigDecimal(typeName))
			return toBigDecimal(a).divide(toBigDecimal(b), 16, BigDecimal.ROUND_HALF_UP);
		// Integral types truncate here: 7 / 2 gives 3.5, converted to Integer 3. For BigDecimal,
		// the branch above gives 1 / 3 as 0.3333333333333333.
		return convert(new Double(a.doubleValue() / b.doubleValue()), typeName);
	}

	/**
	 * The value as the Java number type named by typeName.
	 */
	public static Number convert(Number value, String typeName) throws SQLException {
		if (value == null)
			return null;
		// A value already of the named class is returned as it is, with no copy.
		if (typeName == null || typeName.equals(value.getClass().getName()))
			return value;
		if (typeName.equals("java.lang.Integer") || typeName.equals("int"))
			return new Integer(value.intValue());
		if (typeName.equals("java.lang.Long") || typeName.equals("long"))
			return new Long(value.longValue());
		if (typeName.equals("java.lang.Short") || typeName.equals("short"))
			return new Short(value.shortValue());
		if (typeName.equals("java.lang.Byte") || typeName.equals("byte"))
			return new Byte(value.byteValue());
		if (typeName.equals("java.lang.Double") || typeName.equals("double"))
			return new Double(value.doubleValue());
		if (typeName.equals("java.lang.Float") || typeName.equals("float"))
			return new Float(value.floatValue());
		if (isBigDecimal(typeName))
			return toBigDecimal(value);
		if (isBigInteger(typeName))
			return toBigDecimal(value).toBigInteger();
		// A type name matching none of the cases, such as java.lang.String, is error -120.
		throw new SQLException("Not a numeric type: " + typeName, "GSP", -120);
	}

	private static boolean isIntegral(String typeName) {
		return typeName.equals("java.lang.Integer") || typeName.equals("java.lang.Long")
			|| typeName.equals("java.lang.Short") || typeName.equals("java.lang.Byte")
			|| typeName.equals("int") || typeName.equals("long")
			|| typeName.equals("short") || typeName.equals("byte");
	}

	private static boolean isBigDecimal(String typeName) {
		return BigDecimal.class.getName().equals(typeName);
	}

	private static boolean isBigInteger(String typeName) {
		return BigInteger.class.getName().equals(typeName);
	}

	private static BigDecimal toBigDecimal(Number n) {
		if (n instanceof BigDecimal)
			return (BigDecimal) n;
		if (n instanceof BigInteger)
			return new BigDecimal((BigInteger) n);
		// Floating values go through their string form, so 0.1 becomes exactly 0.1 rather than its
		// binary expansion.
		if (n instanceof Double || n instanceof Float)
			return new BigDecimal(n.toString());
		// Any other Number, including Integer and Long, is taken by its long value.
		return BigDecimal.valueOf(n.longValue());
	}
}

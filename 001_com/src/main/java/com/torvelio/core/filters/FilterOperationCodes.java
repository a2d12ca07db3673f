/*
 * Defines the integer codes of the filter hook points and turns a code back into the name of its
 * constant.
 */
package com.torvelio.core.filters;

/**
 * Operation codes of the space filters, as the engine passes them to its filter manager.
 */
public class FilterOperationCodes
{
	/**
	 * Values are not contiguous: nothing here takes 7, 8 or 19 to 51, so an array indexed by code
	 * would need 54 slots to hold 19 codes.
	 */
	public static final int BEFORE_WRITE = 0;
	public static final int AFTER_WRITE = 1;
	public static final int BEFORE_READ = 2;
	public static final int BEFORE_TAKE = 3;
	public static final int BEFORE_NOTIFY = 4;
	public static final int BEFORE_GETADMIN = 5;
	public static final int BEFORE_AUTHENTICATION = 6;
	public static final int BEFORE_UPDATE = 9;
	public static final int AFTER_UPDATE = 10;
	public static final int BEFORE_READ_MULTIPLE = 11;
	public static final int AFTER_READ_MULTIPLE = 12;
	public static final int BEFORE_TAKE_MULTIPLE = 13;
	public static final int AFTER_TAKE_MULTIPLE = 14;
	public static final int BEFORE_NOTIFY_TRIGGER = 15;
	public static final int AFTER_NOTIFY_TRIGGER = 16;
	public static final int BEFORE_ALL_NOTIFY_TRIGGER = 17;
	public static final int AFTER_ALL_NOTIFY_TRIGGER = 18;
	public static final int BEFORE_REMOVE = 52;
	public static final int AFTER_REMOVE = 53;

	/** @return the name of the operation code, e.g. "BEFORE_WRITE" */
	public static String operationCodeToString(Integer operationCode)
	{
		// Takes an Integer, so a null argument throws NullPointerException at intValue before any
		// case is tried.
		switch (operationCode.intValue())
		{
			case BEFORE_WRITE: return "BEFORE_WRITE";
			case AFTER_WRITE: return "AFTER_WRITE";
			case BEFORE_READ: return "BEFORE_READ";
			case BEFORE_TAKE: return "BEFORE_TAKE";
			case BEFORE_NOTIFY: return "BEFORE_NOTIFY";
			case BEFORE_GETADMIN: return "BEFORE_GETADMIN";
			case BEFORE_AUTHENTICATION: return "BEFORE_AUTHENTICATION";
			case BEFORE_UPDATE: return "BEFORE_UPDATE";
			case AFTER_UPDATE: return "AFTER_UPDATE";
			case BEFORE_READ_MULTIPLE: return "BEFORE_READ_MULTIPLE";
			case AFTER_READ_MULTIPLE: return "AFTER_READ_MULTIPLE";
			case BEFORE_TAKE_MULTIPLE: return "BEFORE_TAKE_MULTIPLE";
			case AFTER_TAKE_MULTIPLE: return "AFTER_TAKE_MULTIPLE";
			case BEFORE_NOTIFY_TRIGGER: return "BEFORE_NOTIFY_TRIGGER";
			case AFTER_NOTIFY_TRIGGER: return "AFTER_NOTIFY_TRIGGER";
			case BEFORE_ALL_NOTIFY_TRIGGER: return "BEFORE_ALL_NOTIFY_TRIGGER";
			case AFTER_ALL_NOTIFY_TRIGGER: return "AFTER_ALL_NOTIFY_TRIGGER";
			case BEFORE_REMOVE: return "BEFORE_REMOVE";
			case AFTER_REMOVE: return "AFTER_REMOVE";
			// Codes not listed, such as 7 or 20, land here and keep their number, giving
			// "UNKNOWN(7)".
			default: return "UNKNOWN(" + operationCode + ")";
		}
	}
}

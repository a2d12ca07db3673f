/*
 * Accumulates the results of a copy or recovery as it runs. It keeps per-class counters of written
 * entries and notify templates, per-class lists of UIDs the target already held, the registrations
 * made for copied templates, and the first failure. A separate notify-template status is merged in
 * through addNotifyTemplates. toString renders everything as a multi-line report whose header
 * names the target, the source and the outcome.
 */
package com.torvelio.core;

import com.torvelio.core.client.SpaceURL;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.jini.core.event.EventRegistration;

/**
 * The outcome of copying or recovering a space's entries and notify templates from another space:
 * what was written per class, which UIDs already existed in the target, how many entries the
 * replication filters blocked, and the exception that ended the copy, if any.
 */
public class SpaceCopyStatus implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Operation type 2 is a space copy; every other type is a recovery. */
	private static final short COPY_OPERATION = 2;

	private final short _operationType;
	private final String _targetMember;
	private String _sourceMember;
	private String _sourceMemberURL;
	private int _totalBlockedEntriesByFilter;
	private Exception _causeException;

	/** class name -> number of entries written */
	private final Map _writtenEntries = new TreeMap();
	/** class name -> list of UIDs that already existed in the target */
	private final Map _duplicateUIDs = new TreeMap();
	/** class name -> number of notify templates registered */
	private final Map _notifyTemplates = new TreeMap();
	/** registrations of the notify templates registered in the target */
	private final List _notifyRegistrations = new ArrayList();

	public SpaceCopyStatus(short operationType, String targetMember)
	{
		_operationType = operationType;
		_targetMember = targetMember;
	}

	/**
	 * The URL is kept in its string form. A null URL leaves it null, and toString then omits the
	 * bracketed part.
	 */
	public void setSourceMember(String sourceMember, SpaceURL sourceMemberURL)
	{
		_sourceMember = sourceMember;
		_sourceMemberURL = sourceMemberURL == null ? null : sourceMemberURL.getURL();
	}

	public void setTotalBlockedEntriesByFilter(int totalBlockedEntriesByFilter)
	{
		_totalBlockedEntriesByFilter = totalBlockedEntriesByFilter;
	}

	public void addWriteEntry(String className)
	{
		increment(_writtenEntries, className);
	}

	/**
	 * A UID added twice is stored twice; each list keeps insertion order.
	 */
	public void addDublicateUID(String className, String uid)
	{
		List uids = (List) _duplicateUIDs.get(className);
		if (uids == null)
		{
			uids = new ArrayList();
			_duplicateUIDs.put(className, uids);
		}
		uids.add(uid);
	}

	public void addNotifyTemplate(String className)
	{
		increment(_notifyTemplates, className);
	}

	/**
	 * Counts a notify template of the class and keeps the registration made for it.
	 */
	public void addNotifyTemplate(String className, EventRegistration registration)
	{
		addNotifyTemplate(className);
		// The registration list is not keyed, so it gains one element per call, in call order.
		_notifyRegistrations.add(registration);
	}

	/**
	 * Takes the notify templates, their registrations and the failure of a notify template copy
	 * into this status of the entries' copy.
	 */
	public void addNotifyTemplates(SpaceCopyStatus notifyStatus)
	{
		for (Iterator iter = notifyStatus._notifyTemplates.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			// put replaces rather than adds, so a class present in both statuses ends with the
			// count from notifyStatus.
			_notifyTemplates.put(entry.getKey(), entry.getValue());
		}
		_notifyRegistrations.addAll(notifyStatus._notifyRegistrations);
		// The first cause wins: an earlier failure already recorded in this status is kept over
		// the notify status's failure.
		if (_causeException == null)
			_causeException = notifyStatus._causeException;
	}

	public void setCauseException(Exception causeException)
	{
		_causeException = causeException;
	}

	/**
	 * @return the exception that ended the copy, or null when it completed
	 */
	public Exception getCauseException()
	{
		return _causeException;
	}

	private static void increment(Map counters, String className)
	{
		Integer count = (Integer) counters.get(className);
		// Example: a class with no count yet gets 1, and a stored 3 becomes 4.
		counters.put(className, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
	}

	private static int total(Map counters)
	{
		// Sums the Integer values; an empty map gives 0.
		int total = 0;
		for (Iterator iter = counters.values().iterator(); iter.hasNext();)
			total += ((Integer) iter.next()).intValue();
		return total;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Example header: "<A> space copy from <B> space [url] completed." If the source member
		// was never set, it prints as "null".
		sb.append('<').append(_targetMember).append("> space ")
		  .append(_operationType == COPY_OPERATION ? "copy" : "recovery")
		  .append(" from <").append(_sourceMember).append("> space");
		if (_sourceMemberURL != null)
			sb.append(" [").append(_sourceMemberURL).append(']');
		// A non-null cause makes the report say "failed", followed by the exception's toString.
		sb.append(_causeException == null ? " completed." : " failed: " + _causeException);

		sb.append("\n\tEntries written: ").append(total(_writtenEntries));
		// TreeMap iteration lists the classes in ascending name order; the same holds for the
		// other two per-class sections.
		for (Iterator iter = _writtenEntries.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			sb.append("\n\t\t").append(entry.getKey()).append(": ").append(entry.getValue());
		}

		// The duplicate total counts list elements, so a UID recorded twice counts twice.
		int duplicates = 0;
		for (Iterator iter = _duplicateUIDs.values().iterator(); iter.hasNext();)
			duplicates += ((List) iter.next()).size();
		sb.append("\n\tEntries already in target space: ").append(duplicates);
		for (Iterator iter = _duplicateUIDs.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			// Each class line prints its whole UID list through List.toString, for example "Cls:
			// [u1, u2]".
			sb.append("\n\t\t").append(entry.getKey()).append(": ").append(entry.getValue());
		}

		sb.append("\n\tNotify templates registered: ").append(total(_notifyTemplates));
		for (Iterator iter = _notifyTemplates.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			sb.append("\n\t\t").append(entry.getKey()).append(": ").append(entry.getValue());
		}

		sb.append("\n\tEntries blocked by replication filter: ").append(_totalBlockedEntriesByFilter);
		return sb.toString();
	}
}

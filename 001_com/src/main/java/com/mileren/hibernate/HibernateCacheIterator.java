/*
 * Wraps the result list of a Hibernate query as a cache iterator that turns each row into an
 * IGSEntry when it is fetched. The constructor runs the query at once and keeps an iterator over
 * the fully loaded list, together with the session it ran in. The session stays open only while
 * results remain: hasNext closes it as soon as it finds no further element, and close does the
 * same for callers that stop early. remove opens a transaction on that session, so it needs the
 * session still open.
 */
package com.mileren.hibernate;

import com.torvelio.core.IGSEntry;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.javax.cache.CacheIterator;

import java.util.Iterator;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * Hibernate CacheIterator implementation.
 * 
 */
public class HibernateCacheIterator implements CacheIterator {
	/**
	 * Iterator over the already loaded query results; stays null with the no-argument constructor,
	 * which makes hasNext report false.
	 */
	public Iterator iterator;

	public SessionFactory sessionFactory; // hibernate sessionFactory

	/**
	 * Session the query ran in; this iterator is the one that closes it.
	 */
	public Session session; // hibernate session

	public HibernateCacheIterator() {

	}

	/**
	 * construct HibernateCacheIterator using from a quired taken from Hibernate orm.
	 * @param q Quere excuted on hibernate orm.
	 * @param sessionFactory - sessionFactory Defining Resource factory for mappings in the given framework.
	 * @param session - A wide-sense High Level Interface for an outside "Real" Storage Facility.
	 */
	public HibernateCacheIterator(Query q,SessionFactory sessionFactory, Session session) {
		// list() executes the query immediately, so every matching row is in memory before the
		// first hasNext call.
		iterator =  q.list().iterator();
		this.sessionFactory = sessionFactory;
		this.session = session;
	}

	/* 
	 * Indicates weather iterator has next element.
	 * @see com.torvelio.javax.cache.CacheIterator#hasNext()
	 */
	public boolean hasNext() {
		boolean next = false;
		
		if (iterator != null) {
			next = iterator.hasNext(); 
		}
		// Closing here releases the session as soon as the caller reaches the end, even if close
		// is never called; the isOpen check makes repeated calls harmless.
		if (!next && session != null && session.isOpen()) {
			this.session.close(); // clear resources
		}
		
		return next;
	}

	/* 
	 * Get the nex IGSEntry and return it.
	 * @see com.torvelio.javax.cache.CacheIterator#next()
	 */
	public IGSEntry next() {
		
		Object next =iterator.next();
		// Conversion goes through the shared converter one element at a time.
		return JSpaceProxyUtil.converter.toEntry(next);
	}
	/* 
	 * remove IGSEntry from map.
	 * @see com.torvelio.javax.cache.CacheIterator#remove()
	 */
	public void remove() {
		Transaction tx = session.beginTransaction();
		try {
			tx.begin();
			// removing entry.
			iterator.remove();
			
			tx.commit();
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}				
			// The transaction is rolled back and the failure rethrown as an unchecked exception
			// wrapping the cause.
			throw new RuntimeException("Can't remove entity form iterator", e);
		}
	}

	/* 
	 * close session.
	 * @see com.torvelio.javax.cache.CacheIterator#close()
	 */
	public void close() {
		// Unlike hasNext, this needs a non-null session, which only the query constructor
		// supplies.
		if (this.session.isOpen()) {
			session.close();
		}
	}

}

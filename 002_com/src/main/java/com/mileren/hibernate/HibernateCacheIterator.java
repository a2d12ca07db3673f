/*
 * Walks the results of a Hibernate query as space entries and owns the session the query ran in.
 * The constructor runs the query at once and keeps an iterator over the full result list. next
 * converts each POJO with the shared converter. hasNext closes the session once the results run
 * out, and close does the same if the caller stops early.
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

public class HibernateCacheIterator<T> implements CacheIterator{
    Iterator<IGSEntry> _iter;
    SessionFactory _sessionFactory;
    Session _session;

    public HibernateCacheIterator() {
    }

    public HibernateCacheIterator(Query query, SessionFactory sessionFactory, Session session) {
        // query.list() loads every row into memory at this point, not row by row.
        this._iter = query.list().iterator();
        this._sessionFactory = sessionFactory;
        this._session = session;
    }

    public boolean hasNext() {
        boolean rc = false;
        if (_iter != null)
            rc = _iter.hasNext();
        // Once the results are exhausted the session is closed here. A later remove would then
        // work on a closed session.
        if (!rc && _session != null)
            _session.close();
        return rc;
    }

    public IGSEntry next() {
        Object pojo = _iter.next();
        IGSEntry entry = JSpaceProxyUtil.converter.toEntry(pojo);
        return entry;
    }

    public void remove() {
        //this must be inside transaction
        Transaction tx = _session.beginTransaction();

        try {
            tx.begin();
            _iter.remove();
            tx.commit();
        } catch (Exception e) {
            if (tx != null)
                tx.rollback();
            throw new RuntimeException("Can't remove entity form iterator", e);
        }
    }

    public void close() {
        // The isOpen check lets close run safely after hasNext has already closed the session.
        if (_session.isOpen())
            _session.close();
    }
}

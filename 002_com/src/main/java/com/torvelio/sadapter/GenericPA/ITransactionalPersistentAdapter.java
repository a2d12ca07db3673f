/*
 * Declares begin, commit and rollback, each taking the PersistentContext it applies to and
 * reporting failure as SAException.
 */
package com.torvelio.sadapter.GenericPA;

import com.torvelio.core.sadapter.SAException;

/**
 *  Persistent Adapter that support transactions
 */
public interface ITransactionalPersistentAdapter
{

    public void begin(PersistentContext context) throws SAException;

   
    public void commit(PersistentContext context) throws SAException;

    
    public void rollback(PersistentContext context) throws SAException;
}

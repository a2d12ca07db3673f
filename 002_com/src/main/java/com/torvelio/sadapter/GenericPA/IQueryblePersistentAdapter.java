package com.torvelio.sadapter.GenericPA;

import com.torvelio.core.sadapter.SAException;

import java.util.Iterator;

/**
 * Optional Interface: If provided, enables the Space engine to perform
 * advance searches for entries.
 */

public interface IQueryblePersistentAdapter
{
  /**
  * Return an iterator of entries from the data source,
  * the results should be based on the search criteria that
  * provided by the PersistentMatchTemplate.
  */
  public Iterator select(PersistentContext context,
                         PersistentMatchTemplate template) throws SAException;

}

package com.torvelio.core.client.view;

import com.torvelio.core.client.ContinousQuery;

import net.jini.core.entry.Entry;

/**
 * Allows to specify a View which should be used to create a Distributed Cache
 * The Distributed Cache will be a local cache of the subset of the remote space
 * defined by the view.
 *
 */

public class View extends ContinousQuery {

  /**
   * Every constructor only delegates to ContinousQuery. View adds no fields, so its subset is
   * exactly what the query matches.
   */
  public View() {
  }

  public View(String classname, String continousTimeout) {
    super(classname, continousTimeout);
  }

  public View(Object template, String continousTimeout) {
    super(template, continousTimeout);
  }

  public View(Entry template, String continousTimeout) {
    super(template, continousTimeout);
  }
}

package org.cybetro.core.model;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * Useful for when we don't have a particular data structure in pace in which we can use to implement our tree model on.
 * 
 */
public abstract class AbstractTreeModel implements TreeModel
{
  /** Listeners who have registered with us in order to receive events. */
  private transient Vector treeModelListeners;

  /**
   * Simply allows the caller to remove themselves as a registered listener. <BR>
   * <B>EXCEPTIONS: </B>None
   */
  public final void removeTreeModelListener(TreeModelListener l)
  {
    // A null field means no listeners are registered.
    if (treeModelListeners != null && treeModelListeners.contains(l))
    {
      // Copy-on-write: the vector is replaced, never changed in place. A fire method already
      // iterating the old vector keeps working if a listener adds or removes itself during
      // dispatch.
      Vector v = (Vector) treeModelListeners.clone();

      v.removeElement(l);

      treeModelListeners = v;

      // Resetting to null lets the fire methods skip dispatch with a single null check.
      if (treeModelListeners.isEmpty())
        treeModelListeners = null;
    }
  }

  /**
   * Simply allows the caller to add themselves as a registered listener. <BR>
   * <B>EXCEPTIONS: </B> None
   */
  public final void addTreeModelListener(TreeModelListener l)
  {
    // Duplicate registrations are ignored, and the copy is published only when a listener was
    // actually added.
    Vector v = treeModelListeners == null ? new Vector(2) : (Vector) treeModelListeners.clone();

    if (!v.contains(l))
    {
      v.addElement(l);
      treeModelListeners = v;
    }
  }

  /* ************************ PUBLIC UTILITY METHODS **************************** */

  /**
   * Fires a tree structure changed event for the root to all of our registered listeners.
   * 
   */
  public void reload()
  {
    // A path of just the root, with null indices and children, tells listeners everything below
    // the root may have changed.
    fireTreeStructureChanged(new TreeModelEvent(this, new Object[] { getRoot() }, null, null));
  }

  /**
   * Registers the supplied <I>TreeModelEvent</I> with all clients registered as listeners to this event. Not whenever the structure of the underlying tree model changes (nodes are
   * added, removed, etc.) then we should call this method. It is designed to be invoked whenever the internal structure has changed configuration and also when that change was due
   * to a nodes data value being modified. Anything thrown by a listener is ignored.
   * 
   * @param e TreeModelEvent describing the tree nodes that changed.
   */
  public void fireTreeNodesChanged(TreeModelEvent e)
  {
    if (treeModelListeners != null)
    {
      Iterator i = treeModelListeners.iterator();

      {
        while (i.hasNext())
        {
          // Each listener gets its own try block, so one throwing, even an Error, does not stop
          // delivery to the rest.
          try
          {
            ((TreeModelListener) i.next()).treeNodesChanged(e);
          }

          catch (Throwable th)
          {}
        }
      }
    }
  }

  /**
   * Registers the supplied <I>TreeModelEvent</I> with all clients registered as listeners to this event. Not whenever the structure of the underlying tree model changes (nodes are
   * added, removed, etc.) then we should call this method. It is designed to be invoked whenever new nodes are added into the tree. Anything thrown by a listener is ignored.
   * 
   * @param e TreeModelEvent describing the tree nodes that have been inserted.
   */
  public void fireTreeNodesInserted(TreeModelEvent e)
  {
    if (treeModelListeners != null)
    {
      Iterator i = treeModelListeners.iterator();

      {
        while (i.hasNext())
        {
          try
          {
            ((TreeModelListener) i.next()).treeNodesInserted(e);
          }

          catch (Throwable th)
          {}
        }
      }
    }
  }

  /**
   * Registers the supplied <I>TreeModelEvent</I> with all clients registered as listeners to this event. Not whenever the structure of the underlying tree model changes (nodes are
   * added, removed, etc.) then we should call this method. It is designed to be invoked whenever nodes are physically removed from the tree structure. Anything thrown by a listener
   * is ignored.
   * 
   * @param e TreeModelEvent describing the tree nodes that have been removed.
   */
  public void fireTreeNodesRemoved(TreeModelEvent e)
  {
    if (treeModelListeners != null)
    {
      Iterator i = treeModelListeners.iterator();

      {
        while (i.hasNext())
        {
          try
          {
            ((TreeModelListener) i.next()).treeNodesRemoved(e);
          }

          catch (Throwable th)
          {}
        }
      }
    }
  }

  /**
   * Registers the supplied <I>TreeModelEvent</I> with all clients registered as listeners to this event. Not whenever the structure of the underlying tree model changes (nodes are
   * added, removed, etc.) then we should call this method. It is designed to be invoked whenever nodes are moved or shifted around the tree...something like that, this method works
   * exactly like fireTreeNodesChanged(...) does. Anything thrown by a listener is ignored.
   * 
   * @param e TreeModelEvent describing the structural change.
   */
  public void fireTreeStructureChanged(TreeModelEvent e)
  {
    if (treeModelListeners != null)
    {
      Iterator i = treeModelListeners.iterator();

      {
        while (i.hasNext())
        {
          try
          {
            ((TreeModelListener) i.next()).treeStructureChanged(e);
          }

          catch (Throwable th)
          {}
        }
      }
    }
  }
}

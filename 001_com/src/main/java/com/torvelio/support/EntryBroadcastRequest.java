/*
 * Carries an entry and a result limit alongside the request type, id, transaction and control kept
 * by BroadcastOperation, so one request can be sent to several broadcast targets.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.BroadcastTarget;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

public class EntryBroadcastRequest extends BroadcastOperation {
   private Entry entry;
   private int resultLimit;

   public EntryBroadcastRequest( int requestType, int requestID, Transaction txn, Entry entry, int resultLimit, JSpaceClusteredProxy.BroadcastControl control ) {
      super( requestType, requestID, txn, control );
      this.entry = entry;
      this.resultLimit = resultLimit;
   }

   /**
    * Builds a new request from the same values and sets the target only on that copy, leaving this
    * request unchanged for the next target.
    */
   public EntryBroadcastRequest withTarget( BroadcastTarget target ) {
      EntryBroadcastRequest cpy = new EntryBroadcastRequest(requestType, requestId, transaction, entry, resultLimit, control);
      cpy.setTarget(target);
      return cpy;
   }

   public Entry getEntry() {
      return entry;
   }

   public int getResultLimit() {
      return resultLimit;
   }
}

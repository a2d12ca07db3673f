/*
 * Plain holder for one operation's outcome: answer, lease, event registration, caught exception,
 * commit and new-router flags, and redo confirmation.
 */
package com.torvelio.support;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.cluster.RedoConfirmation;

import net.jini.core.event.EventRegistration;

public class OperationResult {
    public AnswerPacket answer;
    public LeaseProxy lease;
    public EventRegistration registration;

    public Exception error;
    public boolean committed;
    public boolean newRouter;
    public RedoConfirmation redoConfirmation;
}

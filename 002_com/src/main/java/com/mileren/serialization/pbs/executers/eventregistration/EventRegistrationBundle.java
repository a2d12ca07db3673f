/*
 * Serves commands about event registrations kept for the native side. The handle id from the
 * command header selects the registration, and the operation code selects the executer.
 */
package com.mileren.serialization.pbs.executers.eventregistration;

import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.executers.AbstractPbsExecutersBundle;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.mileren.serialization.pbs.executers.PbsExecuter;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

import net.jini.core.event.EventRegistration;

/**
 * Event registrations of the native side (made by data event sessions). Their id, sequence
 * number and lease are sent when a registration is made; here its source can be asked again.
 */
public class EventRegistrationBundle extends AbstractPbsExecutersBundle<EventRegistration> {

    private static final byte GET_SEQUENCE_NUMBER = 1;

    /**
     * This reads nothing from the command body: the header's handle id alone selects the
     * registration. The reply is one long.
     */
    private final IPbsExecuter getSequenceNumber = new IPbsExecuter() {
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) {
            out.writeLong(PbsExecuter.EventRegistrationBundle.getInstance(handleId).getSequenceNumber());
        }
    };

    public EventRegistrationBundle(byte bundleCode) {
        super(bundleCode);
    }

    @Override
    protected IPbsExecuter getExecuter(byte operationCode) {
        switch (operationCode) {
            case GET_SEQUENCE_NUMBER: return getSequenceNumber;
            // Any operation code other than GET_SEQUENCE_NUMBER throws, so no reply values are
            // written for it.
            default: throw new PBSInternalSpaceException("Operation code " + operationCode + " unknown");
        }
    }
}

/*
 * Bundle with a single operation of its own: code 1 runs the callback check initiator. The base
 * class handles the destruct and debug codes before getExecuter is reached, and any other code
 * throws an exception.
 */
package com.mileren.serialization.pbs.executers.callbackcheck;

import com.mileren.serialization.pbs.executers.AbstractPbsExecutersBundle;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

/*
 * 
 * Handles callback check invocations
 *
 */
public class CallbackCheckBundle extends AbstractPbsExecutersBundle<Object> {

    public CallbackCheckBundle(byte bundleCode) {
        super(bundleCode);
    }

    private final static byte CALLBACK_CHECK_INITIATOR = 1;
    /**
     * One initiator object serves every call; it has no fields, so sharing it across threads keeps
     * no state between them.
     */
    private final CallbackCheckInitiator callbackCheckInitiator = new CallbackCheckInitiator();

    @Override
    protected IPbsExecuter getExecuter(byte operationCode) {

        switch (operationCode) {

            case CALLBACK_CHECK_INITIATOR:
                return callbackCheckInitiator;
            default:
                // The exception is reported back to the native side as an exception record.
                throw new PBSInternalSpaceException("Operation code " + operationCode + " unknown");
        }

    }

}

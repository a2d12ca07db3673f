/*
 * A bundle with no operations of its own. Every operation code that reaches getExecuter is
 * rejected.
 */
package com.mileren.serialization.pbs.executers.ifilterentry;

import com.mileren.serialization.pbs.executers.AbstractPbsExecutersBundle;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

/**
 * Filter entries handed to native space filters. The program has no native filters, so nothing
 * adds instances here; only the base Destruct and Debug operations apply.
 */
public class IFilterEntryBundle extends AbstractPbsExecutersBundle<Object> {

    public IFilterEntryBundle(byte bundleCode) {
        super(bundleCode);
    }

    @Override
    protected IPbsExecuter getExecuter(byte operationCode) {
        // Every code throws here, because no operation code is handled.
        throw new PBSInternalSpaceException("Operation code " + operationCode + " unknown");
    }
}

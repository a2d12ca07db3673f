/*
 * Serves native-side requests on prepared templates. getExecuter maps each request's operation
 * code to an executer. The construct executer turns a serialized template into a space snapshot,
 * registers the result in PbsExecuter.PreparedTemplateBundle and writes the new handle back to the
 * caller.
 */
package com.mileren.serialization.pbs.executers.preparedtemplate;

import com.mileren.serialization.pbs.PbsEntryFormatter;
import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.executers.AbstractPbsExecutersBundle;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.mileren.serialization.pbs.executers.PbsExecuter;
import com.torvelio.core.IJSpace;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

/**
 * Prepared (snapshot) templates of the native side: a template converted once by a space proxy
 * (IJSpace.snapshot) for repeated use.
 */
public class PreparedTemplateBundle extends AbstractPbsExecutersBundle<Object> {

    private static final byte CONSTRUCT = 1;

    private final IPbsExecuter construct = new IPbsExecuter() {
        // in: space proxy handle, template. out: the prepared template handle.
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            // handleId plays no part here, because the prepared template has no handle until
            // addInstance assigns one and writes it to out.
            IJSpace space = PbsExecuter.ISpaceProxyBundle.getInstance(in.readLong()).getProxy();
            Object template = PbsEntryFormatter.readPbsTemplate(in);
            PbsExecuter.PreparedTemplateBundle.addInstance(space.snapshot(template), out);
        }
    };

    public PreparedTemplateBundle(byte bundleCode) {
        super(bundleCode);
    }

    @Override
    protected IPbsExecuter getExecuter(byte operationCode) {
        switch (operationCode) {
            case CONSTRUCT: return construct;
            // Any code other than CONSTRUCT (1) is rejected with PBSInternalSpaceException.
            default: throw new PBSInternalSpaceException("Operation code " + operationCode + " unknown");
        }
    }
}

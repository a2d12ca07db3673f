/*
 * Serves admin commands. CONSTRUCT takes a space proxy handle from the body and registers that
 * space's admin object as a new handle. The other operations use the header's handle to reach that
 * admin.
 */
package com.mileren.serialization.pbs.executers.iremotejspaceadmin;

import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.executers.AbstractPbsExecutersBundle;
import com.mileren.serialization.pbs.executers.IPbsExecuter;
import com.mileren.serialization.pbs.executers.PbsExecuter;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

/**
 * Admin handles of the native side's space proxies.
 */
public class IRemoteJSpaceAdminBundle extends AbstractPbsExecutersBundle<IRemoteJSpaceAdmin> {

    private static final byte CONSTRUCT = 1;
    private static final byte GET_NAME = 2;
    private static final byte PING = 3;

    private final IPbsExecuter construct = new IPbsExecuter() {
        // in: space proxy handle. out: the admin handle.
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            // The space proxy handle comes from the body; the header's handle id is not used.
            IJSpace space = PbsExecuter.ISpaceProxyBundle.getInstance(in.readLong()).getProxy();
            // The cast requires getAdmin to return an IRemoteJSpaceAdmin. Otherwise it throws
            // before any handle is added.
            PbsExecuter.IRemoteJSpaceAdminBundle.addInstance((IRemoteJSpaceAdmin) space.getAdmin(), out);
        }
    };

    private final IPbsExecuter getName = new IPbsExecuter() {
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            // The name is written with writeString, so a null name reaches the reader as an empty
            // string.
            out.writeString(PbsExecuter.IRemoteJSpaceAdminBundle.getInstance(handleId).getName());
        }
    };

    private final IPbsExecuter ping = new IPbsExecuter() {
        public void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception {
            // PING writes nothing on success; an empty reply means the ping went through.
            PbsExecuter.IRemoteJSpaceAdminBundle.getInstance(handleId).ping();
        }
    };

    public IRemoteJSpaceAdminBundle(byte bundleCode) {
        super(bundleCode);
    }

    @Override
    protected IPbsExecuter getExecuter(byte operationCode) {
        switch (operationCode) {
            case CONSTRUCT: return construct;
            case GET_NAME: return getName;
            case PING: return ping;
            default: throw new PBSInternalSpaceException("Operation code " + operationCode + " unknown");
        }
    }
}

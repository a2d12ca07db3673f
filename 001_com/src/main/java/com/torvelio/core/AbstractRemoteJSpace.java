/*
 * Leaves every method of the four interfaces to subclasses. The only state here is spaceStub,
 * which is protected so a subclass assigns it. getSpaceStub hands out whatever that field holds,
 * without any check, so callers must handle null.
 */
package com.torvelio.core;

import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.service.Service;

/**
 * The remote object of a space: what its stub carries to clients. The space API
 * ({@link IRemoteJSpace}), its administration ({@link IInternalRemoteJSpaceAdmin},
 * {@link StatisticsAdmin}) and its admin object ({@link Service}) are one remote object; the stub
 * is made when the space exports itself.
 */
public abstract class AbstractRemoteJSpace implements IRemoteJSpace, IInternalRemoteJSpaceAdmin, StatisticsAdmin, Service
{
    /** the exported stub of this space; null until the space is exported */
    protected IRemoteJSpace spaceStub;

    /**
     * @return the stub of this space (what a transaction manager calls back), or null before the
     *         space is exported
     */
    public IRemoteJSpace getSpaceStub()
    {
        return spaceStub;
    }
}

/*
 * Contract for a bundle that runs operation codes against a table of instances keyed by long
 * handle ids, with calls to add, look up and remove entries.
 */
package com.mileren.serialization.pbs.executers;

import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;

public interface IPbsExecutersBundle<T> {
    void execute(byte operationCode, long handleId, PbsInputStream in, PbsOutputStream out) throws Exception;

    public T getInstance(long id);

    public T getInstance(Long id);

    public long addInstance(T instance);

    public long addInstance(T instance, PbsOutputStream output);

    public T addInstance(long id, T instance);

    public T removeInstance(long id);
}

/*
 * Contract for one operation: it reads its arguments from the input and writes its result to the
 * output.
 */
package com.mileren.serialization.pbs.executers;

import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;

public interface IPbsExecuter {
    void execute(PbsInputStream in, PbsOutputStream out, long handleId) throws Exception;
}

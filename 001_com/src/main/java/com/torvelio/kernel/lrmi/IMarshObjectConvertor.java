package com.torvelio.kernel.lrmi;

import java.io.IOException;

/**
 * getObject expects input that getMarshObject produced, so the two implementations must stay
 * matched on format.
 */
public interface IMarshObjectConvertor {

    /** Convert given object to Custom marshal object. Assumes that given source object multiIntance adapter is needed.
     */
    public MarshObject getMarshObject(Object source) throws IOException;

    /** Retrieve given object from marshObject - unique instance.
     * Assumes that source marshObject was converted by getMarshObject method before - which means it may contain multi instnace data.
     */
    public Object getObject(MarshObject marshObject) throws IOException, ClassNotFoundException;
}

/*
 * MarshObject subtype with no members of its own; it only passes its byte buffer to the parent.
 */
package com.torvelio.kernel.lrmi;

public class CompressedMarshObject
        extends MarshObject {
    private static final long serialVersionUID = 1L;

    //constructor used only for deserialization
    public CompressedMarshObject() {
    }

    public CompressedMarshObject(byte[] buff) {
        super(buff);
    }
}

package com.torvelio.core;

/**
 * Serialization types that can be used in the serialization-type property. <br>
 * Native_Serialization: standard java serialization.<br>
 * LIGHT_SERIALIZATION: only non null fields and their field ids are written into the stream.<br>
 * FULL_SERIALIZATION: the stream contains the number of fields, the field types, null field flags
 * and the field contents.<br>
 * COMPRESSED_SERIALIZATION: the stream content is compressed.
 */
public class SeralizationTypes {
    public static final int Native_Serialization = 0;
    public static final int LIGHT_SERIALIZATION = 1;
    public static final int FULL_SERIALIZATION = 2;
    public static final int COMPRESSED_SERIALIZATION = 3;
    /**
     * Equals the highest constant, so valid types run from 0 to MAX_VALUE. Raise it when a type is
     * added.
     */
    public static final int MAX_VALUE = 3;
}

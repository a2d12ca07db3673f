/*
 * A static pair for writing and reading one serialized object. The reader must use the same
 * wrapping the writer used.
 */
package com.torvelio.jms.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes and reads one object on a stream with Java serialization. An object stream is used
 * as it is, any other stream gets an object stream around it.
 */
public class SerializationHelper {

    private SerializationHelper() {
    }

    public static void writeObject(OutputStream out, Object obj) throws IOException {
        if (out instanceof ObjectOutput) {
            ((ObjectOutput) out).writeObject(obj);
        } else {
            // A new object stream writes its own header, and flush pushes the buffered bytes down;
            // the wrapper is not closed, so the caller's stream stays open.
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(obj);
            oos.flush();
        }
    }

    public static Object readObject(InputStream in) throws IOException, ClassNotFoundException {
        if (in instanceof ObjectInput)
            return ((ObjectInput) in).readObject();
        // A new wrapper expects that header, so a value written into an existing object stream
        // must be read back from one too.
        return new ObjectInputStream(in).readObject();
    }
}

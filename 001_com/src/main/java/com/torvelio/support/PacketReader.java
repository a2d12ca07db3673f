/*
 * Reads length-prefixed frames from a socket channel and decodes each frame as a request or a
 * reply packet. Each read first fills a four-byte big-endian header holding the body size, then
 * reads exactly that many bytes into a reusable array. One ClassResolvingInputStream keeps
 * decoding from that array across frames. Requests resolve their Method through StubFactory by
 * stubs id and object id, then read one value per parameter; replies read a value and an
 * exception.
 */
package com.torvelio.support;

import com.torvelio.kernel.lrmi.nio.ReplyPacket;
import com.torvelio.kernel.lrmi.nio.RequestPacket;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;

public class PacketReader {
    private final SocketChannel channel;

    /**
     * Created on the first frame and reused for every later frame.
     */
    private SerialUtils.GSByteArrayInputStream inputStream = null;
    private ClassResolvingInputStream objectInput = null;
    /**
     * Starts empty, so the first frame with a nonzero size allocates; the array only grows and
     * never shrinks.
     */
    private byte[] buffer = new byte[0];
    private ByteBuffer bodyBuffer = ByteBuffer.wrap(buffer);
    private ByteBuffer headerBuffer = ByteBuffer.allocateDirect(4);

    public PacketReader(SocketChannel channel) {
        this.channel = channel;
        headerBuffer.order(ByteOrder.BIG_ENDIAN);
    }

    public RequestPacket readRequest() throws IOException, ClassNotFoundException {
        return readRequestPacket();
    }

    public ReplyPacket readReply() throws IOException, ClassNotFoundException {
        return readReplyPacket();
    }

    public void close() throws IOException {

    }

    /**
     * Reads a length-prefixed frame from the channel into the buffer and
     * points the object input stream at it.
     */
    private void readFrame() throws IOException {
        headerBuffer.clear();
        int read;
        {
            int total = 0;
            // A single read may return fewer bytes than requested, so the loop runs until all four
            // header bytes arrive; -1 means the peer closed the connection.
            while (total < 4) {
                read = channel.read(headerBuffer);
                if (read == -1)
                    throwConnectionClosed();
                total += read;
            }
        }
        headerBuffer.flip();
        int size = headerBuffer.getInt();
        // With a 100-byte buffer and size 250, a new 250-byte array is made whose wrapper already
        // spans exactly 250 bytes; with size 60, the old array is reused with limit 60, so the
        // body read stops at the end of the frame.
        if (size > buffer.length) {
            buffer = new byte[size];
            bodyBuffer = ByteBuffer.wrap(buffer);
        } else {
            bodyBuffer.clear();
            bodyBuffer.limit(size);
        }

        {
            int total = 0;
            while (total < size) {
                read = channel.read(bodyBuffer);
                if (read == -1)
                    throwConnectionClosed();
                total += read;
            }
        }

        // The first frame builds the stream pair with the current thread's context loader; later
        // frames only hand over the array, because buffer may have been replaced by a larger one.
        if (inputStream == null) {
            inputStream = new SerialUtils.GSByteArrayInputStream(buffer);
            objectInput = new ClassResolvingInputStream(inputStream, Thread.currentThread().getContextClassLoader());
        } else
            inputStream.setBuffer(buffer);


    }

    private void throwConnectionClosed() throws ClosedChannelException {
        final ClosedChannelException e = new ClosedChannelException();
        // A peer close is reported as a ClosedChannelException whose cause carries a readable
        // message.
        e.initCause(new IOException("Connection has been closed by peer"));
        throw e;
    }

    private RequestPacket readRequestPacket() throws IOException, ClassNotFoundException {
        readFrame();

        Object[] args = null;
        // Fields are read in a fixed order that the sender must match: stubs id, uuid, object id,
        // the arguments, then the oneWay flag.
        int stubsId = objectInput.readInt();
        long uuid = objectInput.readLong();
        int objectID = objectInput.readInt();

        Method m = null;
        // When uuid is -1, no method lookup or argument read happens, so the packet carries a null
        // method and null args.
        if (uuid != -1) {
            m = (Method) StubFactory.getStubs(stubsId).get(objectID);
            Class[] parameterTypes = m.getParameterTypes();
            // A method with no parameters leaves args null rather than an empty array.
            if (parameterTypes.length > 0) {
                args = new Object[parameterTypes.length];
                for (int i = 0; i < parameterTypes.length; ++i) {
                    args[i] = SerialUtils.readValue(parameterTypes[i], objectInput);
                }
            }
        }
        boolean oneWay = objectInput.readBoolean();
        return new RequestPacket(uuid, objectID, args, oneWay, stubsId, m);
    }


    private ReplyPacket readReplyPacket() throws IOException, ClassNotFoundException {
        readFrame();

        //dual return values for exceptions
        Object val = objectInput.readUnshared();
        // Both the value and the exception are always read from every reply frame.
        Exception ex = (Exception) objectInput.readUnshared();

        return new ReplyPacket(val, ex);
    }

}

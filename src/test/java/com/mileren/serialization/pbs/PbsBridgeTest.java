/*
 * Exercises the bridge by building command byte arrays, passing them to PbsExecuter.executeCommand
 * and decoding the replies. Helpers encode headers, entries and nullable longs; send strips the
 * reply marker and turns an exception reply into an AssertionError. The tests write, read, take,
 * count and commit a transaction through handles returned by earlier commands. They also check a
 * notification callback routed through Dispatcher's callback receiver, the exception replies for
 * an unknown bundle or handle, and round trips of both entry serializers. The space field holds
 * the handle from connect and is set first by each test that uses it.
 */
package com.mileren.serialization.pbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.jini.core.entry.Entry;

import org.junit.After;
import org.junit.Test;

import com.mileren.serialization.pbs.commands.Dispatcher;
import com.mileren.serialization.pbs.executers.PbsExecuter;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.support.PortableEntrySerializer;

/**
 * Plays the native client of the bridge: encodes commands (header = bundle byte, operation byte,
 * long handle; then the operation's values; entries as PortableStreamFormatter records, class name
 * and values only) and hands the bytes to PbsExecuter.executeCommand, as the native host does.
 */
public class PbsBridgeTest {

    /** The entry class the native side writes: known to the space by its class name. */
    public static class PbsMessage implements Entry {
        /**
         * The field order, text then number, matches the value arrays the helpers build.
         */
        public String text;
        public Integer number;

        public PbsMessage() {
        }
    }

    /**
     * Bundle values written as the first header byte to route a command.
     */
    static final byte SPACE = 0, SESSION = 1, TXN = 3, TXN_MANAGER = 5;

    private static PbsOutputStream command(int bundle, int op, long handle) {
        PbsOutputStream out = new PbsOutputStream();
        out.writeByte((byte) bundle);
        out.writeByte((byte) op);
        out.writeLong(handle);
        return out;
    }

    /** Sends the command; returns the reply after its "no exception" marker. */
    private static PbsInputStream send(PbsOutputStream command) {
        PbsInputStream reply = new PbsInputStream(PbsExecuter.executeCommand(command.toByteArray()));
        // A non-zero marker starts an exception reply: a count of type names, the names, then the
        // message; with count 3 the loop skips two names after the first.
        short marker = reply.readShort();
        if (marker != 0) {
            int count = reply.readInt();
            String type = reply.readString();
            for (int i = 1; i < count; i++)
                reply.readString();
            throw new AssertionError("bridge replied with " + type + ": " + reply.readString());
        }
        return reply;
    }

    private static void entry(PbsOutputStream out, String text, Integer number) {
        // A leading true marks a present entry; readEntry reads the same flag and returns null
        // when it is false.
        out.writeBoolean(true);
        byte[] record = PortableStreamFormatter.getBytes(
                new ExternalEntry(PbsMessage.class.getName(), new Object[]{text, number}));
        out.write(record, 0, record.length);
    }

    private static ExternalEntry readEntry(PbsInputStream in) {
        if (!in.readBoolean())
            return null;
        ExternalEntry e = new ExternalEntry();
        PortableStreamFormatter.readExternalSerializationEx(in, e);
        return e;
    }

    /**
     * Handle of the space opened by connect, passed as the header handle of every space command.
     */
    private long space;

    private long connect(String name) throws Exception {
        // the class is known to the space once a Java client has used it
        IJSpace javaSide = (IJSpace) SpaceFinder.find("/./" + name);
        javaSide.snapshot(new PbsMessage());
        // The connect command carries handle 0 because no space handle exists yet; its reply is
        // the new space handle.
        PbsOutputStream c = command(SPACE, 1, 0);
        c.writeString("/./" + name);
        return send(c).readLong();
    }

    private void write(String text, Integer number, Long txn) {
        PbsOutputStream c = command(SPACE, 2, space);
        entry(c, text, number);
        // The transaction is an optional handle, and the lease that follows is Long.MAX_VALUE.
        writeNullableLong(c, txn);
        c.writeLong(Long.MAX_VALUE);
        PbsInputStream r = send(c);
        // A successful write replies with a non-empty string.
        assertTrue(r.readString().length() > 0);
    }

    private static void writeNullableLong(PbsOutputStream c, Long value) {
        c.writeBoolean(value != null);
        if (value != null)
            c.writeLong(value);
    }

    private ExternalEntry readOrTake(int op, String text) {
        PbsOutputStream c = command(SPACE, op, space);
        entry(c, text, null);
        // False means no transaction, and the long after it is a timeout of 0.
        c.writeBoolean(false);
        c.writeLong(0);
        return readEntry(send(c));
    }

    private int count() {
        PbsOutputStream c = command(SPACE, 5, space);
        // A template with both fields null matches any PbsMessage, so this counts every such entry
        // outside any transaction.
        entry(c, null, null);
        c.writeBoolean(false);
        return send(c).readInt();
    }

    @After
    public void detach() {
        // Clears the receiver so that a listener set by the callback test does not carry over into
        // later tests.
        Dispatcher.setCallbackReceiver(null);
    }

    @Test
    public void writeReadTakeAndCommitThroughTheBridge() throws Exception {
        space = connect("pbsSpace");
        write("hello", 7, null);
        assertEquals(1, count());

        // Operation 3 leaves the entry in place, as the read of it afterwards shows, while
        // operation 4 removes it.
        ExternalEntry read = readOrTake(3, "hello");
        assertEquals(PbsMessage.class.getName(), read.getClassName());
        assertEquals("hello", read.getFieldsValues()[0]);
        assertEquals(7, read.getFieldsValues()[1]);
        assertEquals("hello", readOrTake(4, "hello").getFieldsValues()[0]);
        // After the take, a read of the same template finds nothing and the reply flag gives null.
        assertEquals(null, readOrTake(3, "hello"));
        assertEquals(0, count());

        // transaction: manager of the space, a transaction, a write under it, commit
        PbsOutputStream c = command(TXN_MANAGER, 1, 0);
        c.writeLong(space);
        // The manager handle is then used as the header handle when creating a transaction with a
        // 60000 timeout.
        long manager = send(c).readLong();
        c = command(TXN_MANAGER, 2, manager);
        c.writeLong(60000);
        long txn = send(c).readLong();
        write("in txn", 1, txn);
        // The write made under the transaction is not counted outside it until the TXN bundle's
        // operation 1 commits it, after which the count is 1.
        assertEquals(0, count());
        send(command(TXN, 1, txn));
        assertEquals(1, count());
    }

    @Test
    public void aDataEventSessionCallsTheNativeListenerBack() throws Exception {
        space = connect("pbsEventSpace");
        final BlockingQueue<byte[]> callbacks = new ArrayBlockingQueue<byte[]>(10);
        Dispatcher.setCallbackReceiver(new Dispatcher.ICallbackReceiver() {
            // Records each callback and replies with the no-exception marker followed by true.
            public byte[] execute(byte[] command, int contextAppDomainId) {
                callbacks.add(command);
                PbsOutputStream reply = new PbsOutputStream();
                reply.writeShort((short) 0);
                reply.writeBoolean(true); // the native listener is still active
                return reply.toByteArray();
            }
        });

        PbsOutputStream c = command(SESSION, 1, 0);
        c.writeLong(space);
        c.writeBoolean(false);      // no auto renew
        c.writeBoolean(false);      // no batch
        c.writeString("UNICAST");
        c.writeBoolean(false);      // fifo
        c.writeBoolean(false);      // replicate notify template: unset
        c.writeBoolean(false);      // trigger notify template: unset
        c.writeBoolean(false);      // no transaction
        // The reply is the session handle used as the header handle of the next commands.
        long session = send(c).readLong();

        c = command(SESSION, 2, session);
        c.writeLong(42);            // the native listener's handle
        c.writeInt(1);              // its app domain
        entry(c, null, null);
        c.writeLong(Long.MAX_VALUE);
        c.writeInt(1);              // NOTIFY_WRITE
        // The registration's reply long is read only to consume it.
        send(c).readLong();

        write("event", 3, null);
        byte[] callback = callbacks.poll(10, TimeUnit.SECONDS);
        assertTrue("no callback", callback != null);
        PbsInputStream in = new PbsInputStream(callback);
        assertEquals(3, in.readByte());   // remote event listener callbacks
        assertEquals(1, in.readByte());   // notify
        assertEquals(42, in.readLong());
        in.readLong();
        in.readLong();
        assertTrue(in.readBoolean());     // an entry event
        assertEquals(1, in.readInt());    // of a write
        assertEquals("event", readEntry(in).getFieldsValues()[0]);

        send(command(SESSION, 0, session)); // destruct closes the session
    }

    @Test
    public void failuresComeBackAsExceptionReplies() throws Exception {
        // Bundle 99 has no handler, and the reply names PBSInternalSpaceException.
        PbsInputStream reply = new PbsInputStream(PbsExecuter.executeCommand(command(99, 1, 0).toByteArray()));
        assertEquals(1, reply.readShort());
        assertTrue(reply.readInt() >= 1);
        assertTrue(reply.readString().endsWith("PBSInternalSpaceException"));

        // Handle 123456 was never issued, so the bridge replies with
        // ObjectDisposedOrDoesntExistException.
        reply = new PbsInputStream(PbsExecuter.executeCommand(command(SPACE, 5, 123456).toByteArray()));
        assertEquals(1, reply.readShort());
        reply.readInt();
        assertTrue(reply.readString().endsWith("ObjectDisposedOrDoesntExistException"));
    }

    @Test
    public void thePortableEntrySerializerKeepsCharactersAndDecimals() throws Exception {
        ExternalEntry e = new ExternalEntry();
        // A Character array field comes back as a char array, as the assertion below expects,
        // while the Character and the BigDecimal keep their values.
        PortableEntrySerializer.fromBytes(PortableEntrySerializer.toBytes(new ExternalEntry("Letter",
                new Object[]{'\u00e9', new Character[]{'a', 'b'}, new BigDecimal("1.5")}, new String[]{"c", "cs", "d"},
                new String[]{"java.lang.Character", "[Ljava.lang.Character;", "java.math.BigDecimal"})), e);
        assertEquals('\u00e9', e.getFieldsValues()[0]);
        assertArrayEquals(new char[]{'a', 'b'}, (char[]) e.getFieldsValues()[1]);
        assertEquals(new BigDecimal("1.5"), e.getFieldsValues()[2]);
    }

    @Test
    public void aRecordKeepsLatinTextAndNestedArrays() throws Exception {
        PbsMessage inner = new PbsMessage();
        ExternalEntry e = new ExternalEntry();
        // The same inner object appears twice in the nested array; the record still yields two
        // elements, the second a PbsMessage.
        PortableStreamFormatter.fromBytes(PortableStreamFormatter.getBytes(new ExternalEntry(
                PbsMessage.class.getName(), new Object[]{"h\u00e9llo", new Object[]{inner, inner}, 7})), e);
        assertEquals("h\u00e9llo", e.getFieldsValues()[0]);
        Object[] nested = (Object[]) e.getFieldsValues()[1];
        assertEquals(2, nested.length);
        assertTrue(nested[1] instanceof PbsMessage);
        assertEquals(7, e.getFieldsValues()[2]);
    }
}

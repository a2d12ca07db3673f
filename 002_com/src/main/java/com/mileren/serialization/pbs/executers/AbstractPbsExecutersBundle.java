package com.mileren.serialization.pbs.executers;

import com.torvelio.support.LogConfigLoader;
import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

// Used from the Java side to deal with objects in the C++ side.
// The delegates bundle handles a list of objects instances and dereference them according to their operation code.
// The bundle also handles creation of the objects instances and their removal from
// the table. Each object instance is described by a unique id.
public abstract class AbstractPbsExecutersBundle<T> implements IPbsExecutersBundle<T> {
    // All bundles support this code for destructing the instances.
    public static final byte Destruct = 0;

    // Support debugging - returns actual data about the object entry in the map.
    public static final byte Debug = Byte.MAX_VALUE;

    /**
     * Static, so one logger is shared by every bundle subclass; the first constructor that finds
     * it null sets it.
     */
    protected static Logger _logger;

    // Holds the objects instances.
    private ConcurrentHashMap<Long, T> instancesMap;

    // Always increases, created ids are unique.
    private AtomicLong instancesCount;

    private byte bundleCode;

    public AbstractPbsExecutersBundle(byte bundleCode) {
        if (_logger == null) {
            // The log config loader is obtained before the logger is looked up.
            LogConfigLoader.getInstance();
            _logger = Logger
                    .getLogger("com.mileren.bridge.pbsexecuter");
        }

        this.instancesMap = new ConcurrentHashMap<Long, T>();
        this.instancesCount = new AtomicLong(0);

        this.bundleCode = bundleCode;
    }


    public long addInstance(T instance) {
        // Ids start at 0 and only grow, so a removed id is never handed out again. For example,
        // the first two calls return 0 and 1.
        long handleId = this.instancesCount.getAndIncrement();
        this.instancesMap.put(handleId, instance);
        return handleId;

    }

    /**
     * The new handle id is also written to the output as a long for the caller.
     */
    public long addInstance(T instance, PbsOutputStream output) {
        long handleId = addInstance(instance);
        output.writeLong(handleId);
        return handleId;
    }

    /**
     * Stores under a caller-chosen id without touching the counter. Replaces any existing entry
     * and returns it, or null if there was none.
     */
    public T addInstance(long id, T instance) {
        return this.instancesMap.put(id, instance);
    }

    /**
     * Never returns null: an unknown or already removed id throws
     * ObjectDisposedOrDoesntExistException.
     */
    public T getInstance(long id) {
        T instance = this.instancesMap.get(id);
        if (instance == null)
            throw new ObjectDisposedOrDoesntExistException(bundleCode, id);

        return instance;
    }

    /**
     * A null id returns null instead of throwing.
     */
    public T getInstance(Long id) {
        if (id == null)
            return null;

        return getInstance(id.longValue());
    }

    /**
     * Returns null when the id is absent; it does not throw.
     */
    public T removeInstance(long id) {
        return this.instancesMap.remove(id);
    }

    public void execute(byte operationCode, long handleId, PbsInputStream in, PbsOutputStream out) throws Exception {
        switch (operationCode) {
            // The entry is removed before the hook runs. A second Destruct for the same id finds
            // nothing and skips the hook.
            case Destruct:
                T destructObject = removeInstance(handleId);
                if (destructObject != null) {
                    destruct(destructObject, handleId, in, out);
                }
                break;

            // Codes 0 and 127 are handled here before getExecuter is called, so a subclass cannot
            // map them to its own executers.
            case Debug:
                executeGetInstancesTableState(in, out);
                break;
            default:
                IPbsExecuter executer = getExecuter(operationCode);
                executer.execute(in, out, handleId);

        }
    }

    protected abstract IPbsExecuter getExecuter(byte operationCode);

    /*
     * Called when the object is destructed, allowing to execute some completion logic BEFORE the object destroy finally
     * takes place.
     */
    public void destruct(T destructedObject, long handleId, final PbsInputStream in, final PbsOutputStream out)
            throws Exception {
    }

    /**
     * Returns the map's own entry view, not a snapshot.
     */
    public Set<Map.Entry<Long, T>> entrySet() {
        return this.instancesMap.entrySet();
    }

    /**
     * Debug sub-command is one extra byte read after the header.
     */
    private void executeGetInstancesTableState(final PbsInputStream in, final PbsOutputStream out) {
        final byte InstancesMapSize = 0;
        final byte InstancesMapKeys = 1;
        final byte InvokeGarbageCollection = 2;

        byte readOperation = in.readByte();
        switch (readOperation) {
            case InstancesMapSize:
                out.writeInt(this.instancesMap.size());
                break;
            case InstancesMapKeys:
                // Writes the count, then each key as a long.
                out.writeInt(this.instancesMap.size());
                Iterator<Long> iterator = this.instancesMap.keySet().iterator();
                while (iterator.hasNext()) {
                    out.writeLong(iterator.next().longValue());
                }
                break;
            case InvokeGarbageCollection:
                // Blocks for about four seconds: five gc calls with one-second pauses. An
                // interrupt silently ends the sequence early.
                try {
                    System.gc();
                    Thread.sleep(1000);
                    System.gc();
                    Thread.sleep(1000);
                    System.gc();
                    Thread.sleep(1000);
                    System.gc();
                    Thread.sleep(1000);
                    System.gc();
                } catch (InterruptedException e) {
                }
                break;
            default:
                throw new IllegalArgumentException("Unrecognized debug command " + readOperation);
        }
    }
}

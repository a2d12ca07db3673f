package com.torvelio.sadapter.GenericPA;

import com.torvelio.core.client.ClientUIDHandler;
import com.torvelio.core.sadapter.SAException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Key/value adapter: subclasses supply init, load, loadAll, store and erase; most persistence,
 * transaction and query methods here do nothing. Failures in getEntry are logged, not thrown;
 * failures in init and insert are logged and thrown as SAException.
 */
public abstract class CustomPersistentAbstractAdapter implements
        IBasicPersistence, ITransactionalPersistentAdapter,
        IQueryblePersistentAdapter {
    PersistentContext m_Context;

    Connection m_DbConnection;

    String m_DbUrl;

    private static Logger _logger = Logger.getLogger("com.mileren.persistent");

    abstract public Object load(Object uid);

    /** @param uids the keys to load, or null for all the stored ones */
     abstract public Map loadAll(Collection uids);

    abstract public void init(String dbUrl, String user, String password,
            Properties dataSourceProperties);

    abstract public int erase(Object key);

    abstract public void store(Object key, Object data);

    public PersistentEntry getEntry(PersistentContext context,
            String className, Object uid) throws SAException {
        PersistentEntry pEntry = null;
        try {
            // A String UID is turned back into the entry name before lookup; other keys pass
            // through.
            uid = getKey(uid);
            Object loadedObject = load(uid);
            // On failure, or when nothing is stored under the key, null is returned.
            if (loadedObject != null)
                pEntry = toPEntry(loadedObject, className, uid);

        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
        }
        return pEntry;
    }

    /**
     * Fields are built in the Envelope row order: the loaded user fields (key, value, cache id, as
     * insert stored them), then the 7 system fields as PersistentEntry reads them, UID last.
     */
    private PersistentEntry toPEntry(Object loadedObject, String className,
            Object key) {
        ArrayList fieldsList = new ArrayList();
        PersistentEntry pEntry = new PersistentEntry();
        String uid = ClientUIDHandler.createUIDFromName(key.toString(),
                className);
        fieldsList.addAll(Arrays.asList((Object[]) loadedObject));
        fieldsList.add("");
        fieldsList.add("");
        fieldsList.add("0");
        fieldsList.add("0");
        fieldsList.add(Long.valueOf(Long.MAX_VALUE));
        fieldsList.add("0");
        fieldsList.add(uid);
        pEntry.setClazzName(className);
        pEntry.setUID(uid);
        pEntry.setFieldsValues(fieldsList.toArray());
        return pEntry;
    }

    public void init(String dbUrl, String user, String password,
            boolean isColdMode, Properties dataSourceProperties)
            throws SAException {
        try {
            m_DbUrl = dbUrl;
            m_Context = new PersistentContext();
            // A URL of exactly two double-quote characters skips the subclass init, and the
            // context gets no connection.
            if (!m_DbUrl.equals("\"\"")) {
                init(dbUrl, user, password, dataSourceProperties);
                // The subclass init is expected to set m_DbConnection; it becomes the context's
                // user object.
                m_Context.setImplementationUserContext(m_DbConnection);
            }
            if (_logger.isLoggable(Level.INFO))
                _logger.info("CustomPersistentAbstructAdapter.init() completed successfully..");
        } catch (Exception e) {
            // A failure is logged and passed on to the caller.
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(
                        Level.SEVERE,
                        "Can't connect  using following URL : " + dbUrl,
                        e);
            throw new SAException(e);
        }

    }

    public Iterator getEntries(PersistentContext context, String className,
            Object[] uids) throws SAException {
        ArrayList<PersistentEntry> vec = new ArrayList<PersistentEntry>();
        // Keys are converted only when the first UID is a String; an empty array throws here.
        uids = getKey(uids);

        // Only this class name is loaded; any other returns an empty iterator.
        if (className.equals("com.torvelio.map.Envelope")) {

            // null uids (the engine asks for the whole class): loadAll(null) loads every entry
            Map collectMap = loadAll(uids == null ? null : Arrays.asList(uids));

            // Values and keys are walked in step, relying on both views of one map iterating in
            // the same order.
            Iterator iterValue = collectMap.values().iterator();
            Iterator iterKey = collectMap.keySet().iterator();

            int i = 0;
            while (iterValue.hasNext()) {

                PersistentEntry pEntry = toPEntry(iterValue.next(), className,
                        iterKey.next());
                vec.add(pEntry);
                i++;

            }

        }

        // the rows go to the engine as EntryHolders, as PerstPersistentAdapter's do
        return new PAdapterIterator(vec.iterator(), className);
    }

    public void initContext(PersistentContext context) throws SAException {

    }

    public void closeContext(PersistentContext context) throws SAException {

    }

    public void insert(PersistentContext context, PersistentEntry entry)
            throws SAException {
        try {

            Object[] values = entry.getFieldsValues();

            // Only Envelope entries with more than 9 fields are stored; the key is the name part of
            // the UID (as getEntry and delete derive it) and the data runs from index 0 to before
            // the last 7 (system) fields.
            if (values.length > 9
                    && entry.getClazzName().equals("com.torvelio.map.Envelope")) {
                List list = Arrays.asList(values);
                Object key = getKey(entry.getUID());
                Object[] data = list.subList(0, list.size() - 7).toArray();
                store(key, data);
            }
        } catch (Exception e) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, e.toString(), e);
            throw new SAException(e);
        }

    }

    public int delete(PersistentContext context, String className, Object UID)
            throws SAException {
        // Removes by the name part of the UID, the same key getEntry derives.
        String key = ClientUIDHandler.getNameFromUID(UID.toString());
        if (_logger.isLoggable(Level.INFO))
            _logger.info("key = " + key);
        return erase(key);
    }

    public void update(PersistentContext context, PersistentEntry entry)
            throws SAException {

    }

    public void createClassTable(PersistentContext context, String className,
            String[] fieldNames, String[] fieldTypes, String uidFieldName,
            String uidFieldType, boolean[] indexIndicators,
            boolean isFifoSupported) throws SAException {

    }

    public void dropClassTable(PersistentContext context, String className)
            throws SAException {

    }

    public void shutDown() throws SAException {

    }

    public void createIndex(PersistentContext context, String className,
            String fieldType, int fieldPosition) throws SAException {

    }

    public void dropIndex(PersistentContext context, String className,
            String indexName) throws SAException {

    }

    public void flush(PersistentContext context) throws SAException {

    }

    public int getCount(PersistentContext context, String className)
            throws SAException {
        return 0;
    }

    public void begin(PersistentContext context) throws SAException {

    }

    public void commit(PersistentContext context) throws SAException {

    }

    public void rollback(PersistentContext context) throws SAException {

    }

    /**
     * Always null; this adapter runs no template queries.
     */
    public Iterator select(PersistentContext context,
            PersistentMatchTemplate template) throws SAException {
        return null;
    }

    /**
     * A UID that cannot be parsed is used as given.
     */
    private Object getKey(Object uid) {
        Object objectKey = uid;
        if (uid instanceof String) {
            try {
                objectKey = ClientUIDHandler.getNameFromUID(uid.toString());
            } catch (Exception e) {
            }
        }

        return objectKey;
    }

    private Object[] getKey(Object[] uid) {
        Object[] objectKey = uid;
        // All elements are converted only if the first is a String; if any conversion fails, the
        // whole original array is kept.
        if (uid != null && uid[0] instanceof String) {
            try {

                Object[] tmpKey = new Object[uid.length];
                for (int i = 0; i < uid.length; i++) {
                    tmpKey[i] = ClientUIDHandler.getNameFromUID(uid[i]
                            .toString());
                }
                objectKey = tmpKey;
            } catch (Exception e) {
            }
        }

        return objectKey;
    }

}

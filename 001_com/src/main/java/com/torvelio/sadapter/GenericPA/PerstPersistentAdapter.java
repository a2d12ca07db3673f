/*
 * Stores and looks up class-keyed records in a Perst storage. Each class name maps to a primary
 * index of Record objects keyed by uid, and optionally to a per-class table of ColumnIndex
 * objects. Each ColumnIndex holds a field index of SecondaryRecord rows (value bytes plus record
 * oid) or, under field number 3333, FifoRecord rows (SCN, Order, Oid). Both tables live in the
 * storage root Indexes, which getIndexes fetches or creates, and most public methods hold its
 * indexTable lock: exclusive for writes, shared for reads. init or initContext must open the
 * storage first; loadColumnIndexes then fills the in-memory columnIndexes cache that select uses.
 */
package com.torvelio.sadapter.GenericPA;

import com.torvelio.core.sadapter.SAException;
import com.torvelio.support.ClassLoaderUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.garret.perst.AssertionFailed;
import org.garret.perst.FieldIndex;
import org.garret.perst.IPersistent;
import org.garret.perst.Index;
import org.garret.perst.Key;
import org.garret.perst.Storage;
import org.garret.perst.StorageFactory;

/**
 * 
 * Implements <code>IBasicPersistence</code>, <code>ITransactionalPersistentAdapter</code> and
 * <code>IQueryblePersistentAdapter</code> using Perst as the <b>Persistent Engine</b>.
 * 
 */
public class PerstPersistentAdapter implements IBasicPersistence, ITransactionalPersistentAdapter,
        IQueryblePersistentAdapter
{

    /**
     * Static, so it is shared by every adapter instance. init overwrites it with the configured
     * size, and initContext and the whole-file drop in dropClassTable open the storage with
     * whatever value it holds then; if init never ran, that is 32 * 1024 * 1024 bytes.
     */
    private static int pagePoolSize = 32 * 1024 * 1024;
    /** all FIFO enabled entries will have this value as their field number */
    private static int fifoFieldNumber = 3333;
    /**
     * Set only by init; initContext falls back to "Perst.dbs" when it is still null.
     * dropClassTable with a null class name deletes and recreates the file at this path.
     */
    private String dbPath = null;
    /**
     * Null until init or initContext opens it. closeContext sets it back to null, which lets
     * initContext reopen it; shutDown leaves it set.
     */
    private Storage storage;
    /** a table holding references to all field indexes currently in the repository */
    private PersIndexTable columnIndexes;
    // guards closing and committing the storage
    private Object lock = new Object();
    /**
     * Set by closeContext and shutDown, and cleared when initContext opens the storage again; while
     * set, insert, delete, update, createClassTable, getEntries, getEntry and the FIFO select return
     * early.
     */
    private boolean closed = false;
    private static Logger logger = Logger.getLogger("com.mileren.persistent");

    /**
     * default constructor
     */
    public PerstPersistentAdapter()
    {
        // In-memory cache of ColumnIndex objects keyed by class name and field number.
        // createClassTable, createIndex and loadColumnIndexes fill it, and select and
        // findColumnIndex read it instead of walking the persisted secondary tables.
        columnIndexes = new PersIndexTable();
    }

    /**
     * Does nothing once storage is set, so a second call with another path or size is ignored.
     * Every exception, including a bad number in the page pool property, is logged at SEVERE
     * rather than thrown to the caller.
     */
    public void init( String dbPath, String username, String userPassword, boolean passwordEncrypted, Properties props )
            throws SAException
    {
        try
        {
            if ( storage == null )
            {
                this.dbPath = dbPath;
                String pagePoolSizeKB = props.getProperty( "persistent.Page_Pool_Size" );
                // The property is in kilobytes. For example, "8192" gives 8192 * 1024 = 8388608
                // bytes; a missing property gives 4096 KB, that is 4194304 bytes.
                pagePoolSize = Integer.parseInt( pagePoolSizeKB == null ? String.valueOf( 4 * 1024 ) : pagePoolSizeKB ) * 1024;
                storage = StorageFactory.getInstance().createStorage();
                // Make it possible to store transient objects
                storage.setProperty( "perst.serialize.transient.objects", Boolean.TRUE );
                // Use concurrent iterator
                storage.setProperty( "perst.concurrent.iterator", Boolean.TRUE );
                // Sets the thread's context class loader on the storage before open, so stored
                // objects are loaded through that loader.
                storage.setClassLoader( ClassLoaderUtil.getContextClassLoader() );
                storage.open( this.dbPath, pagePoolSize );
                // Must follow open, because the cache is rebuilt from the root of the storage that
                // was just opened.
                loadColumnIndexes();
            }
        }
        catch ( Exception ex )
        {
            if ( logger.isLoggable( Level.SEVERE ) )
                logger.log( Level.SEVERE, ex.toString(), ex );
        }
    }

    /**
     * creates a new PersistentContext with a unique userContext implementation object.
     */
    public void initContext( PersistentContext context ) throws SAException
    {
        if ( context == null )
            context = new PersistentContext();
        // Opens the storage lazily, either when init was never called or after closeContext nulled
        // it. It uses the current static page pool size.
        if ( storage == null )
        {
            dbPath = dbPath == null ? "Perst.dbs" : dbPath;
            storage = StorageFactory.getInstance().createStorage();
            // Make it possible to store transient objects
            storage.setProperty( "perst.serialize.transient.objects", Boolean.TRUE );
            // Use concurrent iterator
            storage.setProperty( "perst.concurrent.iterator", Boolean.TRUE );
            storage.setClassLoader( ClassLoaderUtil.getContextClassLoader() );
            storage.open( dbPath, pagePoolSize );
            loadColumnIndexes();
            closed = false;
        }
        // The context carries the Storage object itself; closeContext casts it back to Storage to
        // commit and close it.
        context.setImplementationUserContext( storage );
        context.setDbName( dbPath );
    }

    /**
     * Closes the user context.
     */
    public void closeContext( PersistentContext context ) throws SAException
    {
        // Nothing to close when no storage is open or no context is given.
        if ( context == null || storage == null )
            return;
        // The index table lock is taken before the monitor, the same order commit and shutDown
        // use.
        Indexes iTables = getIndexes();
        try
        {
            iTables.indexTable.exclusiveLock();
            // avoid other activities
            synchronized ( lock )
            {
                if ( !closed )
                {
                    // Set before committing so that no other call still in progress starts new
                    // work on a storage that is being closed.
                    closed = true;
                    ( (Storage)context.getImplementationUserContext() ).commit();
                    ( (Storage)context.getImplementationUserContext() ).close();
                    // With storage null, a later initContext opens the storage again and clears
                    // closed.
                    storage = null;
                }
            }
        }
        finally
        {
            iTables.indexTable.unlock();
        }
    }

    /**
     * Inserts entry to the persistent repository.
     */
    public void insert( PersistentContext context, PersistentEntry entry ) throws SAException
    {
        // aquire lock on indexTable
        Indexes iTables = getIndexes();
        // Held across the primary put and every secondary put, so a reader under the shared lock
        // sees the record together with all of its column rows.
        iTables.indexTable.exclusiveLock();
        try
        {
            // avoid other activities
            if ( closed )
                return;
            // The class must already have a table from createClassTable, which stores the primary
            // index under this name.
            Index index = (Index)iTables.indexTable.get( entry.getClazzName() );
            // The Record keeps the entry's uid, field values and class type, which getEntry later
            // copies back into a PersistentEntry.
            Record record = new Record( entry.getUID(), entry.getFieldsValues(), entry.getClazzType() );

            // The primary key comes from PerstUtil.generateKey, the same call delete, update,
            // getEntries and getEntry use, so their lookups hit this entry.
            index.put( PerstUtil.generateKey( record.uid ), record );
            // The oid exists once put has made the record persistent. Secondary and FIFO rows
            // store this number to point back to the record.
            int recordID = record.getOid();

            // Insert column information to all ColumnIndex's

            Index colidx = (Index)iTables.secondaryIndexTable.get( entry.getClazzName() );

            if ( colidx != null )
            {
                // The per-class table is keyed by field number, so ascending order visits the
                // column indexes field by field, with the FIFO index under key 3333.
                Iterator it = colidx.iterator( null, null, Index.ASCENT_ORDER );

                while ( it.hasNext() )
                {
                    try
                    {
                        ColumnIndex cIndex = (ColumnIndex)it.next();
                        if ( cIndex.field_number != fifoFieldNumber )
                        {
                            SecondaryRecord sRecord = new SecondaryRecord();
                            // A value that converts to null bytes gets no secondary row. update
                            // relies on this when it finds null old bytes.
                            sRecord.key = ByteArray.convertObjectToArray( entry.getFieldsValues()[cIndex.field_number] );
                            if ( sRecord.key != null )
                            {
                                sRecord.Oid = recordID;
                                cIndex.fieldIndex.put( sRecord );
                            }
                        }
                        else
                        // insert FIFO recrod to the index
                        {
                            Object[] fieldValues = entry.getFieldsValues();
                            // FIFO values sit at fixed offsets from the end of the values array.
                            // With 10 values, Order is read from index 6 and SCN from index 5.
                            // Both must be numeric strings, or parsing throws and the row is
                            // skipped.
                            int pos = fieldValues.length;
                            FifoRecord fRec = new FifoRecord();
                            fRec.Order = Integer.parseInt( (String)fieldValues[pos - 4] );
                            fRec.SCN = Long.parseLong( (String)fieldValues[pos - 5] );
                            fRec.Oid = recordID;

                            cIndex.fieldIndex.put( fRec );
                        }
                    }
                    catch ( Exception ex )
                    {
                        // A failure in one column index is logged at FINE and the loop goes on.
                        // The primary record stays stored without that index row.
                        if ( logger.isLoggable( Level.FINE ) )
                            logger.log( Level.FINE, ex.toString(), ex );
                    }
                }
            }
        }
        finally
        {
            iTables.indexTable.unlock();
        }
    }

    /**
     * Deletes entry from the persistent repository.
     */
    public int delete( PersistentContext context, String className, Object uid ) throws SAException
    {
        Record record;
        Indexes iTables = getIndexes();
        // At most one record is removed per call, so the result is 0 or 1.
        int deleted = 0;
        iTables.indexTable.exclusiveLock();

        try
        {
            if ( closed )
                return 0;

            // An unknown class name deletes nothing and returns 0.
            Index index = (Index)iTables.indexTable.get( className );
            if ( index != null )
            {
                // A null uid empties the class's primary index, its secondary and FIFO indexes
                // too, and returns 0 whatever the count.
                if ( uid == null ) // delete all entries
                {
                    index.clear();
                    Index colidx = (Index)iTables.secondaryIndexTable.get( className );
                    if ( colidx != null )
                    {
                        Iterator it = colidx.iterator( null, null, Index.ASCENT_ORDER );
                        while ( it.hasNext() )
                            ( (ColumnIndex)it.next() ).fieldIndex.clear();
                    }
                    return 0;
                }

                Key key;
                key = PerstUtil.generateKey( uid );

                try
                {
                    // Removing a uid that is not in the index raises AssertionFailed, so a missing
                    // entry returns 0 without touching any secondary index.
                    record = (Record)index.remove( key );
                }
                catch ( AssertionFailed ex )
                {
                    // entry does not exist in the database
                    return 0;
                }
                catch ( Exception ex )
                {
                    return 0;
                }

                deleted++;

                // The removed record's oid is the last component of every secondary and FIFO key
                // that refers to it.
                int RecordID = record.getOid();

                // Delete column information from all ColumnIndex's
                Index colidx = (Index)iTables.secondaryIndexTable.get( className );
                if ( colidx != null )
                {
                    Iterator it = colidx.iterator( null, null, Index.ASCENT_ORDER );

                    while ( it.hasNext() )
                    {
                        try
                        {
                            ColumnIndex columnIdx = (ColumnIndex)it.next();

                            if ( columnIdx.field_number == fifoFieldNumber )
                            // delete FIFO entry
                            {

                                // The key order (SCN, Order, Oid) matches the FIFO field index.
                                // Because Oid is the last component, these bounds only pin it at
                                // the two ends. For example, a row (5, 2, 99) lies between (0, 0,
                                // R) and (MAX, MAX, R) whatever R is, so nearly the whole index
                                // comes back and the loop below picks the row whose Oid equals
                                // RecordID.
                                Key startKey = new Key( new Object[] { new Long( 0 ), new Integer( 0 ), new Integer( new Integer( RecordID ).intValue() ) } );
                                Key endKey = new Key( new Object[] { new Long( Long.MAX_VALUE ), new Integer( Integer.MAX_VALUE ),
                                                                    new Integer( new Integer( RecordID ).intValue() ) } );

                                IPersistent[] lf = columnIdx.fieldIndex.get( startKey, endKey );

                                int len = lf.length;
                                for ( int i = 0; i < len; i++ )
                                {
                                    if ( ( (FifoRecord)lf[i] ).Oid == RecordID )
                                    // here we are
                                    {
                                        columnIdx.fieldIndex.remove( lf[i] );
                                        lf[i].deallocate();
                                        break;
                                    }
                                }

                            }
                            else
                            {
                                // Uses the stored record's values, not new input. The row was
                                // indexed under these bytes at insert time.
                                byte[] valueBytes = ByteArray.convertObjectToArray( record.fieldValues[columnIdx.field_number] );

                                // Matches the composite (key, Oid) of the secondary index exactly,
                                // so the range normally holds only this record's row; the Oid
                                // check below still guards the removal.
                                Key key1 = new Key( new Object[] { valueBytes, new Integer( RecordID ) } );

                                IPersistent[] l = columnIdx.fieldIndex.get( key1, key1 );

                                int len = l.length;
                                for ( int i = 0; i < len; i++ )
                                {
                                    if ( ( (SecondaryRecord)l[i] ).Oid == RecordID )
                                    // here we are
                                    {
                                        columnIdx.fieldIndex.remove( l[i] );
                                        l[i].deallocate();
                                        break;
                                    }
                                }
                            }
                        }
                        catch ( Exception ex )
                        {
                            if ( logger.isLoggable( Level.FINE ) )
                                logger.log( Level.FINE, ex.toString(), ex );
                        }
                    } // while
                }
                // The record is deallocated only after its secondary and FIFO rows are gone, since
                // those steps read its field values and oid.
                record.deallocate();
            }
            return deleted;
        }
        finally
        {
            iTables.indexTable.unlock();
        }
    }

    /**
     * Updates entry in the persistent repository.
     */
    public void update( PersistentContext context, PersistentEntry entry ) throws SAException
    {
        Indexes iTables = getIndexes();
        iTables.indexTable.exclusiveLock();
        try
        {
            // avoid other activities
            if ( closed )
                return;
            Index index = (Index)iTables.indexTable.get( entry.getClazzName() );
            if ( index != null )
            {
                // A uid that is not stored makes update return without inserting anything.
                Record r = (Record)index.get( PerstUtil.generateKey( entry.getUID() ) );
                if ( r == null )
                    return;
                int RecordID = r.getOid();

                // Update column information to all ColumnIndex's
                Index colidx = (Index)iTables.secondaryIndexTable.get( entry.getClazzName() );
                if ( colidx != null )
                {
                    Iterator it = colidx.iterator( null, null, Index.ASCENT_ORDER );

                    while ( it.hasNext() )
                    {
                        try
                        {
                            ColumnIndex columnIdx = (ColumnIndex)it.next();

                            // The old bytes come from the stored record and the new value from the
                            // entry. Both are needed to move the row to its new key.
                            byte[] valueBytes = ByteArray.convertObjectToArray( r.fieldValues[columnIdx.field_number] );
                            if ( valueBytes == null )
                            {
                                // No secondary record was stored for a null value; add one for
                                // the new value.
                                SecondaryRecord sRecord = new SecondaryRecord();
                                sRecord.key = ByteArray.convertObjectToArray( entry.getFieldsValues()[columnIdx.field_number] );
                                if ( sRecord.key != null )
                                {
                                    sRecord.Oid = RecordID;
                                    columnIdx.fieldIndex.put( sRecord );
                                }
                                continue;
                            }

                            // Exact (old bytes, oid) key, built the same way as in delete.
                            Key key1 = new Key( new Object[] { valueBytes, new Integer( RecordID ) } );

                            IPersistent[] l = columnIdx.fieldIndex.get( key1, key1 );

                            int len = l.length;
                            for ( int i = 0; i < len; i++ )
                            {
                                if ( ( (SecondaryRecord)l[i] ).Oid == RecordID )
                                // here we are
                                {
                                    columnIdx.fieldIndex.remove( l[i] );
                                    l[i].deallocate();
                                    // Builds a new SecondaryRecord for the new value after the old
                                    // row is removed and deallocated.
                                    l[i] = new SecondaryRecord();

                                    PerstUtil.generateKey( entry.getFieldsValues()[columnIdx.field_number] );

                                    ( (SecondaryRecord)l[i] ).key = ByteArray.convertObjectToArray( entry.getFieldsValues()[columnIdx.field_number] );
                                    ( (SecondaryRecord)l[i] ).Oid = RecordID;

                                    columnIdx.fieldIndex.put( (SecondaryRecord)l[i] );
                                    break;
                                }
                            } // for
                        }
                        catch ( Exception ex )
                        {
                            if ( logger.isLoggable( Level.FINE ) )
                                logger.log( Level.FINE, ex.toString(), ex );
                        } // catch
                    } // while
                }
                // The primary record is changed last, because the index steps above still need its
                // old field values. modify marks the object changed so the next commit writes it.
                if ( r != null )
                {
                    r.fieldValues = entry.getFieldsValues();
                    r.modify();
                }
            }
        }
        finally
        {
            iTables.indexTable.unlock();
        }
    }

    /**
     * Creates persistent repository for specified class of objects.
     */
    public void createClassTable( PersistentContext context, String className, String[] uidFields, String[] fieldNames,
            String uidClassName, String classTypeName, boolean[] fields, boolean hasFifo ) throws SAException
    {
        Indexes iTables = getIndexes();
        Index idx, colidx;
        boolean first = true;

        // aquire lock on indexTable

        try
        {
            // The lock is taken inside try, so the finally block releases it even on the early
            // return when closed.
            iTables.indexTable.exclusiveLock();
            // avoid other activities
            if ( closed )
                return;
            // The primary index is unique, and its key type comes from PerstUtil.convertClass
            // applied to classTypeName.
            idx = storage.createIndex( PerstUtil.convertClass( classTypeName ), true );
            iTables.indexTable.put( className, idx );
            colidx = null;
            // build index fields Tree
            for ( int i = 0; i < fields.length; ++i )
                if ( fields[i] )
                {
                    // The per-class column table is created only when the first indexed field
                    // turns up. A class with no indexed fields and no FIFO gets none, and insert,
                    // delete, update and findColumnIndex check for that null.
                    if ( first )
                    { // first, we need to create special index
                        colidx = storage.createIndex( int.class, true );
                        iTables.secondaryIndexTable.put( className, colidx );
                        first = false;
                    }
                    ColumnIndex cIndex = new ColumnIndex();
                    cIndex.fieldIndex = createSecondaryFieldIndex( fieldNames[i], i );
                    cIndex.field_number = i;
                    cIndex.className = className;
                    // Keyed by field position. For example, fields {false, true, true} produce
                    // entries under keys 1 and 2.
                    colidx.put( new Key( i ), cIndex );
                    columnIndexes.put( className, i, cIndex );
                }

            // create FIFO Index if needed
            if ( hasFifo )
            {
                ColumnIndex cIndex = new ColumnIndex();
                // Non-unique composite index over SCN, then Order, then Oid, so ascending
                // iteration yields rows by SCN first and Order second.
                cIndex.fieldIndex = storage.createFieldIndex( FifoRecord.class, new String[] { "SCN", "Order", "Oid" }, false );
                cIndex.field_number = fifoFieldNumber;
                cIndex.className = className;
                // first is still true only when no field was flagged, so the column table has to
                // be made here for the FIFO index alone.
                if ( first )
                {
                    colidx = storage.createIndex( int.class, true );
                    iTables.secondaryIndexTable.put( className, colidx );
                }

                colidx.put( new Key( fifoFieldNumber ), cIndex );
                columnIndexes.put( className, fifoFieldNumber, cIndex );
            }
        }
        catch ( Exception ex )
        {
            if ( logger.isLoggable( Level.FINE ) )
                logger.log( Level.FINE, ex.toString(), ex );
            return;
        }
        finally
        {
            iTables.indexTable.unlock();
        }
    }

    /**
     * Deletes persistent repository for specified class of objects.
     */
    public void dropClassTable( PersistentContext context, String className ) throws SAException
    {
        // A null class name means the whole database: the file is deleted and recreated empty.
        if ( className == null )
        // meants delete all DB. Recreate file.
        {
            Indexes iTables = getIndexes();
            iTables.indexTable.exclusiveLock();
            try
            {
                // avoid other activities
                synchronized ( lock )
                {
                    if ( !closed )
                    {
                        // commit and close the DB
                        storage.commit();
                        storage.close();
                        // now recreate the file
                        new File( dbPath ).delete();
                        new File( dbPath ).createNewFile();
                        storage = null;
                        {
                            // Reopens the new empty file with the same settings as init. The next
                            // getIndexes call on it creates a fresh root.
                            storage = StorageFactory.getInstance().createStorage();
                            storage.setProperty( "perst.serialize.transient.objects", Boolean.TRUE );
                            storage.setProperty( "perst.concurrent.iterator", Boolean.TRUE );
                            storage.setClassLoader( ClassLoaderUtil.getContextClassLoader() );
                            storage.open( dbPath, pagePoolSize );
                            loadColumnIndexes();
                        }
                    }
                }
            }
            catch ( IOException ex )
            {
                if ( logger.isLoggable( Level.SEVERE ) )
                    logger.log( Level.SEVERE, ex.toString(), ex );
            }
            finally
            {
                iTables.indexTable.unlock();
            }
            return;
        }

        Indexes iTables = getIndexes();
        iTables.indexTable.exclusiveLock();
        try
        {
            // avoid other activities
            if ( closed )
                return;

            iTables.indexTable.remove( className );
            // delete column indexes for this class
            Key left, right;
            // Equal bounds select only the entries stored under this class name.
            left = new Key( className);
            right = new Key( className);
            Iterator it = iTables.secondaryIndexTable.iterator( left, right, Index.ASCENT_ORDER );

            while ( it.hasNext() )
            {
                Index idx = (Index)it.next();

                // Removes this class's column table from the secondary table and frees it.
                iTables.secondaryIndexTable.remove( className, idx );
                idx.deallocate();
            }
        }
        finally
        {
            iTables.indexTable.unlock();
        }
    }

    /**
     * Returns all entries - objects for the specified class.
     */

    public Iterator getEntries( PersistentContext context, String className, Object[] uids ) throws SAException
    {
        Iterator it = null;
        ArrayList list = new ArrayList();
        Indexes iTables = getIndexes();
        iTables.indexTable.sharedLock();

        try
        {
            // Returns null, not an empty iterator, once the storage is closed.
            if ( closed )
                return null;
            Index index = (Index)iTables.indexTable.get( className );

            if ( index != null )
            {
                // With uids, the records are looked up now into a list; uids that are not found
                // are skipped.
                if ( uids != null ) // get only entries for specified UIDs
                {
                    for ( int i = 0; i < uids.length; i++ )
                    {
                        Key key = PerstUtil.generateKey( uids[i] );
                        Record r = (Record)index.get( key );
                        if ( r != null )
                            list.add( r );
                    }

                    it = list.iterator();
                }
                else if ( className.equals( "N_TEMPLATE" ) )
                // this is a template - simple iterator is enough
                {
                    it = index.iterator( null, null, Index.ASCENT_ORDER );
                }
                else
                // use new iterator implementation here
                {
                    Key startKey = null, endKey = null;
                    Iterator x = index.iterator( startKey, endKey, Index.ASCENT_ORDER );

                    // Every other class is iterated through PerstIterator wrapped in
                    // PAdapterIterator.
                    PerstIterator perstIt = new PerstIterator( x, storage, index, className );
                    it = new PAdapterIterator( perstIt, className );
                }
            }
        }
        finally
        {
            // The lock is released before the caller consumes the iterator. The storage was opened
            // with perst.concurrent.iterator set.
            iTables.indexTable.unlock();
        }
        return it;
    }

    /**
     * Returns entry for specified <code>uid</code> and <code>className</code>.
     */
    public PersistentEntry getEntry( PersistentContext context, String className, Object uid ) throws SAException
    {
        Indexes iTables = getIndexes();
        iTables.indexTable.sharedLock();
        PersistentEntry entry = null;
        try
        {
            if ( closed )
                return null;
            Index index = (Index)iTables.indexTable.get( className );
            if ( index != null )
            {
                Record r;
                // Same key derivation as insert, so an entry stored under a uid is found under
                // that uid.
                Key key = PerstUtil.generateKey( uid );
                r = (Record)index.get( key );
                if ( r != null )
                {
                    // Built only on a hit; it copies class name, uid, values and type from the
                    // stored record.
                    entry = new PersistentEntry();
                    entry.setClazzName( className );
                    entry.setUID( r.uid );
                    entry.setFieldsValues( r.fieldValues );
                    entry.setClazzType( r.type );

                    return entry;
                }
            }
        }
        finally
        {
            iTables.indexTable.unlock();
        }
        return entry;
    }

    /** Closes the the persistent storage. */
    public void shutDown() throws SAException
    {
        // Index table lock first, then the monitor, as in commit and closeContext.
        if ( storage == null )
            return;
        Indexes iTables = getIndexes();
        iTables.indexTable.exclusiveLock();
        try
        {
            synchronized ( lock )
            {
                if ( storage != null )
                {
                    // storage is left set, so initContext will not reopen it, and the closed flag
                    // makes later data calls return early.
                    closed = true;
                    storage.commit();
                    storage.close();
                }
            }
        }
        finally
        {
            iTables.indexTable.unlock();
        }
    }

    /**
     * Selects an iterator for the specified template
     */
    public Iterator select( PersistentContext context, PersistentMatchTemplate template ) throws SAException
    {
        Iterator it = null;
        ColumnIndex columnIdx;
        try
        {

            // check if this is FIFO match , and scan the index for the maximum record
            if ( template.fifo )
            {
                try
                {

                    // The FIFO path takes the shared lock itself and releases it in the finally
                    // block below.
                    getIndexes().indexTable.sharedLock();
                    if ( closed )
                        return it;

                    // scan from the end of the Index
                    columnIdx = (ColumnIndex)columnIndexes.get( template.className, fifoFieldNumber );

                    columnIdx.fieldIndex.get( null, new Key( new Object[] { new Long( Long.MAX_VALUE ), new Integer( Integer.MAX_VALUE ),
                                                                           new Integer( Integer.MAX_VALUE ) } ) );

                    // Iterates in ascending order from the start of the FIFO index up to the
                    // all-maximum key, inclusive, so rows come lowest SCN first and then by Order.
                    Iterator fifoIt = columnIdx.fieldIndex.iterator( null, new Key( new Object[] { new Long( Long.MAX_VALUE ),
                                                                                     new Integer( Integer.MAX_VALUE ),
                                                                                     new Integer( Integer.MAX_VALUE ) } ),
                                                        Index.ASCENT_ORDER );

                    it = new PerstIterator( fifoIt, storage, columnIdx.fieldIndex, template.className );

                }
                finally
                {
                    getIndexes().indexTable.unlock();
                }
                return it;

            }
            else
            {
                // A non-FIFO template with null field values leaves it null, so select returns
                // null.
                if ( template.getFieldValues() != null )
                {
                    // try to find non-null field based on secondary indexes
                    columnIdx = findColumnIndex( template.getClazzName(), template.getFieldValues(), 0 );
                    if ( columnIdx != null )
                    {
                        // if columnIdx != null, it iterates according this match code
                        // else if does sequential search
                        int i = columnIdx.field_number;
                        // With no match codes, 0 is used, which selects rows equal to the value.
                        // For example, values {null, "a", 5} with field 1 indexed give i = 1, and
                        // j comes from matchCodes[1] when codes exist.
                        int j = 0;
                        if ( template.getMatchCodes() != null )
                        // non-defaulr match code
                            j = template.getMatchCodes()[i];
                        it = selectByMatchCode( context, template.getClazzName(), columnIdx, template.getFieldValues()[i],
                                                (short)j );
                    }
                    else
                    {
                        // No non-null field has an index, so every entry of the class is returned
                        // and matching is left to the caller.
                        it = getEntries( context, template.getClazzName(), null );
                    }
                }
            }
        }
        catch ( Exception ex )
        {
            // Exceptions are logged at FINE and not thrown, so the caller gets null or whatever
            // iterator was built before the failure.
            if ( logger.isLoggable( Level.FINE ) )
                logger.log( Level.FINE, ex.toString(), ex );
        }

        return it;
    }

    /**
     * begins the transaction.
     */
    public void begin( PersistentContext context ) throws SAException
    {
        // nothing to do
    }

    /**
     * commits all changes associated with this transaction.
     */
    public void commit( PersistentContext context ) throws SAException
    {
        Indexes iTables = getIndexes();
        iTables.indexTable.exclusiveLock();
        try
        {
            // avoid other activities
            synchronized ( lock )
            {
                // Commits only while open; after closeContext or shutDown it does nothing.
                if ( !closed )
                    storage.commit();
            }
        }
        finally
        {
            iTables.indexTable.unlock();
        }
    }

    /**
     * rollback the transaction - all changes written by this transaction are invalidated.
     */
    public void rollback( PersistentContext context ) throws SAException
    {
        Indexes iTables = getIndexes();
        iTables.indexTable.exclusiveLock();

        try
        {
            // Discards every change since the last commit on the whole storage, not only changes
            // made through this context.
            storage.rollback();
        }
        finally
        {
            iTables.indexTable.unlock();
        }
    }

    /*
     * Gets object containing the 2 index trees from the perst storage and returns it. <br> If there is
     * yet no such object, it is created.
     */
    private Indexes getIndexes()
    {
        // Returns null when no storage is open; otherwise the root object shared by all methods.
        Indexes index = null;
        try
        {
            if ( storage != null )
            {
                index = (Indexes)storage.getRoot();
                // A new storage has no root yet, so the first call creates it and stores it as the
                // root.
                if ( index == null )
                {
                    index = new Indexes();
                    // indexTable maps class name to primary index. secondaryIndexTable maps class
                    // name to that class's table of ColumnIndex objects keyed by field number.
                    index.indexTable = storage.createIndex( String.class, true );
                    index.secondaryIndexTable = storage.createIndex( String.class, true );
                    storage.setRoot( index );
                }
            }
        }
        catch ( Exception ex )
        {
            if ( logger.isLoggable( Level.FINE ) )
                logger.log( Level.FINE, ex.toString(), ex );
        }

        return index;
    } // getIndexes

    /**
     * Builds a new <code>FieldIndex</code> for the given field
     * 
     * @param fieldName
     *            field name to build index on.
     */
    private FieldIndex createSecondaryFieldIndex( String fieldName, int fieldNum )
    {
        FieldIndex fIdx = null;
        try
        {
            // Composite (key, Oid), non-unique. Adding Oid keeps rows with equal values apart and
            // lets delete and update reach one record's row by an exact key.
            fIdx = storage.createFieldIndex( SecondaryRecord.class, new String[] { "key", "Oid" }, false );
        }
        catch ( Exception ex )
        {
            if ( logger.isLoggable( Level.FINE ) )
                logger.log( Level.FINE, ex.toString(), ex );
        }

        return fIdx;
    } // createSecondaryFieldIndex

    /**
     * Finds field index for particular class field. Field value must <code>!= null</code>.
     */
    private ColumnIndex findColumnIndex( String className, Object[] fieldValues, int key )
    {
        ColumnIndex columnIndex = null;

        // Returns the first field, in array order, that is non-null in the template and has a
        // cached column index. For example, values {5, "a"} with only field 1 indexed return field
        // 1's index; all-null values return null.
        if ( getIndexes().secondaryIndexTable.get( className ) != null )
            for ( int i = 0; i < fieldValues.length; ++i )
                if ( fieldValues[i] != null ) // filter only non-null fields
                {
                    columnIndex = (ColumnIndex)columnIndexes.get( className, i );
                    if ( columnIndex != null )
                        break;

                } // for

        return columnIndex;
    } // findColumnIndex

    /**
     * Selects iterator by <code>matchCode</code> associated with <code>value</code>
     */
    private Iterator selectByMatchCode( PersistentContext context, String className, ColumnIndex columnIndex, Object value,
            short matchCode )
    {
        PerstIterator perstIt = null;
        Iterator it;
        Key startKey = null;
        Key endKey = null;
        Indexes iTables = null;

        // Every bound below pairs these bytes with an extreme oid, so the range covers all rows
        // with this value whatever their oid.
        byte[] valueBytes = ByteArray.convertObjectToArray( value );

        try
        {
            switch ( matchCode )
            {
                // Equal: inclusive range from (v, MIN) to (v, MAX).
                case 0:
                    startKey = new Key( new Object[] { valueBytes, new Integer( Integer.MIN_VALUE ) } , true);
                    endKey = new Key( new Object[] { valueBytes, new Integer( Integer.MAX_VALUE ) }, true );
                    break;

                // Not equal: no single range holds it, so the whole field index is scanned and the
                // caller's template match drops the equal values.
                case 1:
                    startKey = null;
                    endKey = null;
                    break;

                // Greater: starts just after (v, MAX), exclusive, so every row with value v is
                // skipped.
                case 2:
                    startKey = new Key( new Object[] { valueBytes, new Integer( Integer.MAX_VALUE ) }, false );
                    break;

                // Greater or equal: starts at (v, MIN), inclusive.
                case 3:
                    startKey = new Key( new Object[] { valueBytes, new Integer( Integer.MIN_VALUE ) }, true );
                    break;

                // Less: ends just before (v, MIN), exclusive.
                case 4:
                    endKey = new Key( new Object[] { valueBytes, new Integer( Integer.MIN_VALUE ) }, false );
                    break;

                // Less or equal: ends at (v, MAX), inclusive.
                case 5:
                    endKey = new Key( new Object[] { valueBytes, new Integer( Integer.MAX_VALUE ) }, true );
                    break;

                // Any other code leaves both bounds null and scans the whole field index.
                default:
                    break;
            } // switch
          
            // The shared lock is taken only after the keys are built and is released in finally,
            // before the caller reads the returned iterator.
            iTables = getIndexes();
            iTables.indexTable.sharedLock();
            
            it = columnIndex.fieldIndex.iterator( startKey, endKey, Index.ASCENT_ORDER );

            perstIt = new PerstIterator( it, storage, columnIndex.fieldIndex, className );

            return perstIt;
        }

        catch ( Exception ex )
        {
            if ( logger.isLoggable( Level.FINE ) )
                logger.log( Level.FINE, ex.toString(), ex );

            return perstIt;
        } finally
        {
            iTables.indexTable.unlock();
        }
    } // selectByMatchCode

    /**
     * Inserts secondary indexes into appropriate <code>ColumnIndex</code> objects.
     * 
     */
    private void loadColumnIndexes()
    {
        Iterator it;
        Iterator idx;

        Indexes iTables = getIndexes();
        try
        {
            iTables.indexTable.sharedLock();
            // Walks each class's column table and then each ColumnIndex in it, so every persisted
            // column and FIFO index is placed back in the cache under its class name and field
            // number.
            it = iTables.secondaryIndexTable.iterator( null, null, Index.ASCENT_ORDER );

            while ( it.hasNext() )
            {
                idx = ( (Index)it.next() ).iterator( null, null, Index.ASCENT_ORDER );

                while ( idx.hasNext() )
                {
                    ColumnIndex cIndex = (ColumnIndex)idx.next();
                    columnIndexes.put( cIndex.className, cIndex.field_number, cIndex );
                }
            }
        }
        finally
        {
            iTables.indexTable.unlock();
        }

        return;
    } // loadColumnIndexes

    private Indexes createIndexes()
    {
        Indexes index = null;

        try
        {
            if ( storage != null )
            {
                index = (Indexes)storage.getRoot();
                index = new Indexes();
                index.indexTable = storage.createIndex( String.class, true );
                index.secondaryIndexTable = storage.createIndex( String.class, true );
                storage.setRoot( index );
            }
        }
        catch ( Exception ex )
        {
            if ( logger.isLoggable( Level.FINE ) )
                logger.log( Level.FINE, ex.toString(), ex );
        }

        return index;
    } // createIndexes

    public void createIndex( PersistentContext context, String className, String fieldName, int fieldNumber )
            throws SAException
    {
        Indexes iTables = getIndexes();
        iTables.indexTable.exclusiveLock();
        try
        {
            Index index = (Index)iTables.indexTable.get( className );
            ColumnIndex idx = new ColumnIndex();
            idx.fieldIndex = createSecondaryFieldIndex( fieldName, fieldNumber );
            idx.field_number = fieldNumber;
            idx.className = className;
            // insert the new index
            Index colidx = (Index)iTables.secondaryIndexTable.get( className );
            // The new index is recorded only when the class already has a column table; otherwise
            // it is built but never stored. Existing records get no rows in it; only later inserts
            // add them.
            if ( colidx != null )
            {
                colidx.put( new Key( fieldNumber ), idx );
                columnIndexes.put( className, fieldNumber, idx );
            }
        }
        finally
        {
            iTables.indexTable.unlock();
        }
        return;
    }

    public void dropIndex( PersistentContext context, String className, String fieldName ) throws SAException
    {
    }

    public void flush( PersistentContext context ) throws SAException
    {
        // Flushing is the same as committing.
        this.commit( context );
    }

    public int getCount( PersistentContext context, String className ) throws SAException
    {
        int count = 0;
        Indexes iTables = getIndexes();
        iTables.indexTable.sharedLock();
        try
        {
            Index index = (Index)iTables.indexTable.get( className );
            if ( index != null )
            {
                // The size of the primary index. An unknown class gives 0, and the closed flag is
                // not checked here.
                count = index.size();
            }
        }
        finally
        {
            iTables.indexTable.unlock();
        }

        return count;
    }
}

package com.torvelio.obf;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.Constants;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.ISpaceContent;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.SpaceCopyStatus;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.EntryAlreadyInSpaceException;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.ClusterException;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ILoadBalance;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.sync_replication.SyncReplicationClosedException;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.UIDStringFactory;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.time.SystemTime;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.space.InternalSpaceException;

/**
 * Core engine of the space. It holds references to the other space
 * components.
 */

public class TypeTable
{

	private final static Logger _logger = Logger.getLogger("com.mileren.core.engine");

	public volatile long lastTimestamp;

	public static class FifoSearchCodes
	{
		public static final short DEFAULT = 0;
		public static final short NOTIFY = 1;
		public static final short READ = 2;
	}

	public static class SearchReasonCodes
	{
		public static final int NONE = 0;
		public static final int EXPIRED = 1;
		public static final int LOCKED = 2;
		public static final int TRANSIENT = 3;
		public static final int NOT_FOUND = 4;
		public static final int TAKEN = 5;
		public static final int UNAVAILABLE = 6;
	}

	private final ConcurrencyControl concurrencyControl;
	public CacheEngine storage;
	public ContextPool contextPool;

	private SpaceCopyStatus copySpaceData(SpaceURL spaceUrl,
			String sourceMember,
			IRemoteJSpace remoteSpace,
			EntryPacket template,
			boolean bTransient,
			int nFetchSize,
			long timeout,
			short recoveryState)
	{
		ISpaceContent sp_content = null;
		boolean success = true;
		Replicator.RecoveryValidator validator = null;
		// A fetch size of zero or less falls back to batches of 1000 entries per call to the pump.
		nFetchSize = nFetchSize <= 0 ? 1000
				: nFetchSize;
		// Recovery state 1 is the mirror case: only then is a recovery validator built, fed each
		// packet and marked finished at the end.
		boolean mirroRequest = recoveryState == 1;
		String targetSpace = space.memberName;
		SpaceCopyStatus status = new SpaceCopyStatus(recoveryState,
				targetSpace);
		try
		{
			status.setSourceMember(sourceMember, spaceUrl);
			if (remoteSpace == null)
				throw new InternalSpaceException(
						"Remote space for : " + spaceUrl
								+ " can not be null!");
			sp_content = remoteSpace.getSpacePump();
			sp_content.init(targetSpace,
					template,
					mirroRequest,
					bTransient);

			int filtered = 0;
			int numCopied = 0;

			// The validator comes from the replicator, so a mirror request expects a replicator to
			// be present.
			if (mirroRequest)
			{
				validator = replicator.constructAndGetReplRecoveryValidator(sourceMember);
			}

			// Notify templates are only collected here and are registered after every entry batch
			// is written, so registration always follows the entry copy.
			List notifys = new ArrayList();
			while (true)
			{
				List dataReplicatables = sp_content.get(nFetchSize);
				// A null or empty batch from the pump is the only way out of the fetch loop.
				if (dataReplicatables == null || dataReplicatables.size() == 0)
					break;

				// apply data replication filters:
				if (replicator != null)
					replicator.getReplicationFilterManager().applyFilters(sourceMember, dataReplicatables, true);

				Iterator iter = dataReplicatables.iterator();
				while (iter.hasNext())
				{
					SyncPacket packet = (SyncPacket) iter.next();
					// Packets with op code 4 are the ones the replication filters marked as
					// filtered; they are counted and never written.
					if (packet.m_OpCode == 4)
					{ // was filtered:
						filtered++;
						continue;
					}
					status.setTotalBlockedEntriesByFilter(filtered);
					if (concurrencyControl.enabled)
						concurrencyControl.setEnabled(true);

					try
					{
						// Packets of object type 1 are written as entries; every other packet is
						// queued as a notify template.
						if (packet.m_ObjectType == 1)
						{
							write(packet.m_Value,
									null,
									packet.m_Duration,
									replicator != null,
									null,
									packet.m_UID,
									null,
									0L);
							status.addWriteEntry(packet.m_Value.m_ClassName);
							// Progress is logged once per full fetch size of copied entries, e.g.
							// with a fetch size of 1000 at 1000, 2000 and so on. State 2 reads
							// "copied", any other state "recovered".
							if ((++numCopied % nFetchSize == 0) && (_logger.isLoggable(Level.INFO)))
								_logger.info("<" + targetSpace + "> space "
										+ (recoveryState == 2 ? "copied "
												: "recovered ") + numCopied
										+ " entries from <" + sourceMember
										+ "> space.");
						} else
						{
							notifys.add(packet);
						}
						if (mirroRequest)
							validator.onRecovered(packet);
					} catch (EntryAlreadyInSpaceException e)
					{
						status.addDublicateUID(packet.m_Value.m_ClassName,
								packet.m_Value.m_EntryUID);
					}
				}
			}

			// now add notifies:
			Iterator iter = notifys.iterator();
			while (iter.hasNext())
			{
				SyncPacket packet = (SyncPacket) iter.next();
				addNotifyTemplate(packet.m_Value,
						null,
						packet.m_RemoteListener,
						packet.m_Duration,
						packet.m_Handback,
						replicator != null,
						null,
						packet.m_UID,
						packet.m_NotifyType,
						null,
						packet.m_ExtendedMatchCodes,
						0L,
						packet.m_TokenField);
				status.addNotifyTemplate(packet.m_Value.m_ClassName);
			}

			if (mirroRequest)
				validator.markFinished();

			return status;
		} catch (Exception e)
		{
			success = false;
			status.setCauseException(e);
			if (_logger.isLoggable(Level.WARNING))
				_logger.log(Level.WARNING, status.toString(), e);
			return status;
		} finally
		{
			// The pump is closed on every path; a failure to close is logged at FINE only and does
			// not change the returned status.
			if (sp_content != null)
				try
				{
					sp_content.close();
				} catch (Exception e)
				{
					if (_logger.isLoggable(Level.FINE))
						_logger.log(Level.FINE,
								"Failed to close SpaceContent object for "
										+ typeTable.getSpaceName(),
								e);
				}
			// The summary is logged at INFO only when no exception ended the copy, since the
			// failure path has already logged it as a warning.
			if (success && _logger.isLoggable(Level.INFO))
				_logger.info(status.toString());
		}
	}

	/**
	 * Copies a remote space according to the input parameters.
	 */

	public SpaceCopyStatus recoverSpace(SpaceURL spaceUrl,
			EntryPacket template,
			boolean bTransient,
			int nFetchSize,
			long timeout,
			short recoveryState)
	{
		IRemoteJSpace remote = null;
		// Set space finder timeout:
		spaceUrl.setProperty("timeout", String.valueOf(timeout));
		String memberName = null;
		IDirectSpaceProxy bestSpaceProxy = null;

		try
		{
			bestSpaceProxy = (IDirectSpaceProxy) SpaceFinder.find(spaceUrl);
		} catch (FinderException e)
		{
			SpaceCopyStatus resStatus = new SpaceCopyStatus(recoveryState,
					space.memberName);
			resStatus.setCauseException(e);
			// A failed lookup is a warning only for recovery state 1; for other states it is
			// logged at FINE. Either way the caller gets a status holding the cause instead of an
			// exception.
			if (recoveryState == 1)
			{
				if (_logger.isLoggable(Level.WARNING))
					_logger.log(Level.WARNING,
							"Member: [" + space.memberName + "] failed to find an available member to recover from.",
							e);
			} else if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, e.toString(), e);
			return resStatus;
		}
		memberName = bestSpaceProxy.getMemberName();
		remote = bestSpaceProxy.getRemoteJSpace();

		return copySpaceData(spaceUrl,
				memberName,
				remote,
				template,
				bTransient,
				nFetchSize,
				timeout,
				recoveryState);
	}

	public SpaceCopyStatus recoverNotifyTemplates(SpaceURL spaceUrl,
			long timeout,
			short recoveryState)
	{
		// Set space finder timeout:
		spaceUrl.setProperty("timeout", String.valueOf(timeout));
		IRemoteJSpace remote = null;
		String memberName = null;
		IDirectSpaceProxy bestSpaceProxy = null;

		try
		{
			bestSpaceProxy = (IDirectSpaceProxy) SpaceFinder.find(spaceUrl);
		} catch (FinderException e)
		{
			SpaceCopyStatus resStatus = new SpaceCopyStatus(recoveryState,
					space.memberName);
			resStatus.setCauseException(e);
			if (_logger.isLoggable(Level.WARNING))
				_logger.log(Level.WARNING,
						"Member: [" + space.memberName + "] failed to find an available member to recover notify templates from.",
						e);
			return resStatus;
		}
		memberName = bestSpaceProxy.getMemberName();
		remote = bestSpaceProxy.getRemoteJSpace();

		ISpaceContent sp_content = null;
		boolean success = true;
		String targetSpace = space.memberName;
		SpaceCopyStatus status = new SpaceCopyStatus(recoveryState,
				targetSpace);
		try
		{
			status.setSourceMember(memberName, spaceUrl);
			if (remote == null)
				throw new InternalSpaceException(
						"Remote space for : " + spaceUrl
								+ " can not be null!");
			sp_content = remote.getSpacePump();
			// The pump is put into notify-template mode here, so the batches below hold templates
			// rather than entries.
			sp_content.initNotifyTemplates(true);

			int filtered = 0;

			List notifys = new ArrayList();
			while (true)
			{
				// Templates are fetched one per call; the loop ends on a null or empty batch.
				List dataNotifyReplicatables = sp_content.get(1);
				if (dataNotifyReplicatables == null || dataNotifyReplicatables.size() == 0)
					break;

				Iterator iter = dataNotifyReplicatables.iterator();
				while (iter.hasNext())
				{
					SyncPacket packet = (SyncPacket) iter.next();
					if (packet.m_OpCode == 4)
					{ // was filtered:
						filtered++;
						continue;
					}
					status.setTotalBlockedEntriesByFilter(filtered);

					if (concurrencyControl.enabled)
						concurrencyControl.setEnabled(true);

					try
					{
						notifys.add(packet);
					} catch (EntryAlreadyInSpaceException e)
					{
						status.addDublicateUID(packet.m_Value.m_ClassName,
								packet.m_Value.m_EntryUID);
					}
				}
			}

			// now add notifies:
			Iterator iter = notifys.iterator();
			while (iter.hasNext())
			{
				SyncPacket packet = (SyncPacket) iter.next();
				// Each template is registered locally, and its event registration is kept in the
				// status together with the class name.
				EventRegistration evReg = addNotifyTemplate(packet.m_Value,
						null,
						packet.m_RemoteListener,
						packet.m_Duration,
						packet.m_Handback,
						replicator != null,
						null,
						packet.m_UID,
						packet.m_NotifyType,
						null,
						packet.m_ExtendedMatchCodes,
						0L,
						packet.m_TokenField);
				status.addNotifyTemplate(packet.m_Value.m_ClassName, evReg);
			}


			// Any failure returns the status with its cause instead of throwing; templates
			// registered before it stay in place.
			return status;
		} catch (Exception e)
		{
			success = false;
			status.setCauseException(e);
			if (_logger.isLoggable(Level.WARNING))
				_logger.log(Level.WARNING, status.toString(), e);
			return status;
		} finally
		{
			if (sp_content != null)
				try
				{
					sp_content.close();
				} catch (Exception e)
				{
					if (_logger.isLoggable(Level.FINE))
						_logger.log(Level.FINE,
								"Failed to close SpaceContent object for "
										+ typeTable.getSpaceName(),
								e);
				}
			if (success && _logger.isLoggable(Level.INFO))
				_logger.info(status.toString());
		}
	}

	/**
	 * Applies a bulk of replicated packets received by the mirror service.
	 * Only non-transient packets of operations 0, 1 and 3 are applied; when a
	 * packet of an unknown type is met, the packets before it are applied and
	 * the exception is rethrown.
	 */
	public void consumeMirrorBulk(List packets, RedoConfirmation confirmation) throws UnknownTypeException
	{
		OperationContext context = null;
		List bulkItems = null;
		UnknownTypeException unknownTypeException = null;
		SyncPacket currentPacket = null;
		try
		{
			context = contextPool.acquire();
			try
			{
				Iterator iter = packets.iterator();
				while (iter.hasNext())
				{
					SyncPacket packet = (SyncPacket) iter.next();
					currentPacket = packet;
					// Transient packets are never applied, whatever their op code.
					if (packet.m_OpCode != 0 && packet.m_OpCode != 3 && packet.m_OpCode != 1
							|| packet.m_Value.m_Transient)
						continue;

					TypeTableEntry typeEntry;
					// Op codes 0 and 3 always resolve the type from the packet. Op code 1 first
					// uses the type already in the table and resolves, with true, only when the
					// class is not known yet.
					if (packet.m_OpCode != 1)
					{
						typeEntry = typeTable.resolveTypeEntry(packet.m_Value, false);
					} else
					{
						typeEntry = (TypeTableEntry) typeTable.getTypeTable().get(packet.m_Classname);
						if (typeEntry == null)
							typeEntry = typeTable.resolveTypeEntry(packet.m_Value, true);
					}
					// The item list is created only once a packet qualifies, so a null list means
					// nothing in this bulk is to be applied.
					if (bulkItems == null)
						bulkItems = new ArrayList(packets.size());

					EntryHolder holder = entryHolderFactory.createEntryHolder(packet.m_Value,
							packet.m_UID,
							typeEntry.m_ClassNumeration,
							LeaseTime.toExpirationTime(packet.m_Duration),
							false,
							null,
							0L);
					BulkItem item;
					// Op codes 0 and 3 become bulk items of kind 2 and op code 1 becomes kind 1.
					switch (packet.m_OpCode)
					{
						case 0:
						case 3:
							item = new BulkItem(holder, typeEntry, (short) 2);
							break;
						case 1:
							item = new BulkItem(holder, typeEntry, (short) 1);
							break;
						default:
							throw new InternalSpaceException(
									"Unsupported operation, expected one of IReplicationFilterEntry operations; received: "
											+ packet.m_OpCode);
					}
					bulkItems.add(item);
				}
			} catch (UnknownTypeException ex)
			{
				// The packet being handled when the type was unknown is attached to the exception
				// so the caller can tell which packet it concerns.
				ex.setCauseEvent(currentPacket);
				if (_logger.isLoggable(Level.FINE))
					_logger.log(Level.FINE,
							"MirrorService-" + space.memberName
									+ " made an attempt to consume partial meta-data packet: ["
									+ ex.getUnknownClassName() + "] from ["
									+ confirmation.m_SpaceMemberName
									+ "]. Full packet will be requested.",
							ex);
				// The exception is held back, not thrown, so that the items collected before the
				// unknown type are still processed below.
				unknownTypeException = ex;
			}

			// With nothing to apply, the redo confirmation is still advanced to the last processed
			// key, so skipped packets also count as consumed.
			if (bulkItems != null)
				storage.processBulk(context, bulkItems, confirmation);
			else
				storage.updateRedoConfirmation(context,
						confirmation.m_SpaceMemberName,
						confirmation.m_LastKeyProcessed,
						false);

			// Rethrown only after the partial bulk has been stored.
			if (unknownTypeException != null)
				throw unknownTypeException;
		} catch (SAException ex)
		{
			throw new InternalSpaceException("Mirror Service " + typeTable.getSpaceName()
					+ " failed to process bulk operation from "
					+ confirmation.m_SpaceMemberName + " space.", ex);
		} catch (UnusableEntryException ex)
		{
			throw new InternalSpaceException("Mirror Service " + typeTable.getSpaceName()
					+ " failed to process bulk operation from "
					+ confirmation.m_SpaceMemberName + " space.", ex);
		} finally
		{
			try
			{
				// The context goes back to the pool on every path; a failure to release it is
				// logged and not thrown, so it cannot hide the outcome of the bulk.
				if (context != null)
					contextPool.release(context);
			} catch (SAException se)
			{
				if (_logger.isLoggable(Level.WARNING))
					_logger.log(Level.WARNING,
							"Failed freeing SA Context from bulk operation.",
							se);
			}
		}
	}


	/**
	 * holds the type table of the space
	 */
	public TypeManager typeTable;
	public Hashtable transactionTable;
	public Object lock;
	public Hashtable classTable;


	public Hashtable clientTable;
	public FilterManager filterManager;
	public FilterTriggerNotifier filterNotifier;

	public UIDStringFactory uidFactory;

	public IStubHandler stubHandler;

	public JSpaceImpl space;

	private boolean initialized = false;

	//if true then implicitly all types are included
	//during creation of the basic_type_info structure (in the
	//getClassTypeInfo() method)
	public boolean allTypesIncluded;
	public Set includedTypes;

	public boolean syncReplication;
	public ClusterPolicy clusterPolicy;
	public Replicator replicator;

	public EntryHolder.EntryHolderFactory entryHolderFactory = EntryHolder.EntryHolderFactory.getInstance();

	// used for load-balancing service
	private ILoadBalance loadBalancer;

	private int partitionId = -1;

	private boolean mirrorEnabled = false;

	/**
	 * shared empty answer packet
	 */
	public final static AnswerPacket emptyAnswer = new AnswerPacket();


	/**
	 * Creates and initializes the stub handler of the given space.
	 */
	private void createStubHandler(String spaceName) throws RuntimeException
	{
		String stubHandlerClass = null;

		try
		{
			// The handler class comes from the "stub-handler" space property, falling back to the
			// engine default, and is created through its no-argument constructor.
			stubHandlerClass = JProperties.getSpaceProperty(spaceName,
					"stub-handler",
					Constants.Engine.ENGINE_STUB_HANDLER_CLASS_DEFAULT);
			stubHandler = (IStubHandler) ClassLoaderUtil.loadClass(stubHandlerClass).newInstance();
			stubHandler.init(spaceName);
		} catch (Exception exc)
		{
			if (_logger.isLoggable(Level.INFO))
				_logger.log(Level.INFO,
						"Failed create stub for <"
								+ spaceName + "> space",
						exc);
			// Any failure to load, create or init the handler aborts with a RuntimeException
			// wrapping the cause.
			throw new RuntimeException(exc);
		}
	}

	public IStubHandler getStubHandler()
	{
		return stubHandler;
	}

	/**
	 * get the info about the class
	 */
	public BasicTypeInfo getClassTypeInfo(String className)
	{
		// A null class name is rejected; an unknown class name returns null instead.
		if (className == null)
			throw new RuntimeException("getClassTypeInfo : invalid class name (null)");

		TypeTableEntry template = getTypeEntry(className);

		// includedTypes is consulted only when allTypesIncluded is false.
		boolean isPublic = (allTypesIncluded ? true : includedTypes.contains(className));
		return (template == null ? null : template.createBasicTypeInfo(isPublic));
	}

	private void configureImplicitIndexes(String spaceName, JSpaceImpl space)
	{
		int numeber = 0;

		String numImplIdx = JProperties.getSpaceProperty(spaceName,
				"number-implicit-indexes", "0");
		numImplIdx = numImplIdx.trim();

		try
		{
			numeber = Integer.parseInt(numImplIdx);

			// Zero, the default of the property, means use the built-in value: 2 for a memory-only
			// cache, otherwise 1. A non-numeric value aborts with a RuntimeException.
			if (numeber == 0)
			{
				if (storage.memoryOnly)
					numeber = 2;
				else
					numeber = 1; //by default
			}

			space.numImplicitIndexes = numeber;
		} catch (Exception ex)
		{
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE,
						"Specified invalid number of implicit indexes: "
								+ numImplIdx,
						ex);

			throw new RuntimeException("Specified invalid number of implicit indexes: "
					+ numImplIdx + " " +
					JSpaceUtilities.getStackTrace(ex));
		}

		if (_logger.isLoggable(Level.FINE))
			_logger.fine("Specified number implicit of indexes: "
					+ numImplIdx + " for "
					+ spaceName + " space.");
	}

	private void configureSerializationType(String spaceName,
			JSpaceImpl space)
	{
		int serialzationMode;

		String strSerModel = JProperties.getSpaceProperty(spaceName,
				"serialization-type",
				Constants.Engine.ENGINE_SERIALIZATION_TYPE_DEFAULT);
		strSerModel = strSerModel.trim();

		try
		{
			serialzationMode = Integer.parseInt(strSerModel);
		} catch (Exception ex)
		{
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE,
						"Invalid serialization-type specified "
								+ strSerModel,
						ex);

			throw new RuntimeException("Invalid serialization-type specified "
					+ strSerModel + " " +
					JSpaceUtilities.getStackTrace(ex));
		}

		// Only serialization types 0 to 3 inclusive are accepted; anything else, like a
		// non-numeric value, aborts with a RuntimeException.
		if (!(serialzationMode >= 0 &&
				serialzationMode <= 3))
		{
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE,
						"Invalid serialization-type specified "
								+ strSerModel);

			throw new RuntimeException("Invalid serialization-type specified "
					+ strSerModel);
		}//if

		space.serializationType = serialzationMode;//update JSpaceImpl class

		if (_logger.isLoggable(Level.FINE))
		{
			_logger.fine("Serialization-type specified: "
					+ strSerModel + " for "
					+ spaceName + " space.");
		}
	}//configureSerializationType


	/**
	 * test that the space is empty
	 */
	private boolean isSpaceEmpty() throws SAException
	{
		OperationContext context = null;
		TemplateHolder template = null;

		try
		{
			// Pending entries count as content, so the space is reported non-empty without
			// scanning storage.
			if (storage.getState().pendingEntries != null && !storage.getState().pendingEntries.isEmpty())
				return false;

			// A template with no field values places no restriction on the fields.
			EntryPacket entry = new EntryPacket();
			entry.m_FieldsValues = new Object[0];

			template = new TemplateHolder(entry,
					uidFactory.createUIDFromCounter(),
					0,   //TTL zero
					Long.MAX_VALUE,
					false,
					null,
					SystemTime.timeMillis(),
					2,
					null,
					null,
					true,
					0L,
					null,
					0);
			// The root object type lists every subclass, so passing its subclass names and numbers
			// makes the scan cover all stored types.
			TypeTableEntry tte = (TypeTableEntry) typeTable.getTypeTable().get(TypeManager.objectClassName);
			// All the sub classes are also interested of this read, so we create a list of all
			// the types who should be checked and pass them to matchEntry
			java.lang.String[] subclassesarr = tte.m_SubClassesNames;
			int[] int_subclassesarr = tte.m_SubClassesEnumeration;

			context = contextPool.acquire();

			// Get an iterator to the entries in all the object's tables
			ISAdapterIterator iterator = storage.makeEntriesIter(context,
					template,
					0L,
					SystemTime.timeMillis(),
					int_subclassesarr,
					subclassesarr,
					true);

			// check if the space is empty and inform the caller by returning "true"
			// or "false" accordingly

			if (iterator == null)
				return true;

			// One match is enough to decide; the iterator is closed right after the first next().
			Object e = iterator.next();

			iterator.close();
			return (e == null);
		} finally
		{
			if (context != null)
				contextPool.release(context);
		}
	}  //isSpaceEmpty


	public boolean isFromClusteredProxy(TemplateHolder template)
	{
		return template._isFromClusteredProxy;
	}


	public void performSyncReplication(OperationContext context)
	{
		// The pending sync object is taken and cleared from the context before processing, so it
		// is not handed over again through this context even when processing fails.
		final Object pendingSyncObject = context.pendingSync;
		context.pendingSync = null;
		context.syncPending = false;
		try
		{
			replicator.protocolAdaptor.process(pendingSyncObject, false);
		} catch (SyncReplicationClosedException ex)
		{
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE,
						"SyncReplication controller: " + space.spaceName
								+ " was already closed.",
						ex);
		} catch (Exception ex)
		{
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, "Failed to perform sync-replication.", ex);
			// Runtime exceptions are rethrown as they are; checked ones are wrapped.
			if (ex instanceof RuntimeException)
				throw (RuntimeException) ex;
			throw new RuntimeException("Failed to perform Sync-Replication.", ex);
		}
	}//performSyncReplication

	public final boolean isPrimary()
	{
		return syncReplication;
	}


	public final boolean isRecovering()
	{
		return mirrorEnabled;
	}


	/**
	 * check if a specific entry is part of the partition handled by current member
	 * (only if it's a load-balanced cluster)
	 */
	public boolean isLocalPartition(EntryHolder eh, TypeTableEntry _typeEntry)
	{
		// An entry with no field values, or with a null value at the type's first index position,
		// is reported as not in the local partition.
		if (eh.m_FieldsValues.length == 0)
			return false;

		if (eh.m_FieldsValues[_typeEntry._firstIndexesPos] == null)
			return false;


		// The partition is chosen from the value at the type's first index position, and the entry
		// is local only when it maps to this member's partition.
		int partitionOfEntry = (loadBalancer.getPartitionForKey(eh.m_FieldsValues[_typeEntry._firstIndexesPos],
				1));
		return partitionOfEntry == partitionId;
	}  //isLocalPartition


	/**
	 * @return true if this space is partitioned
	 */
	public boolean isPartitioned()
	{
		// partitionId stays -1 unless load balancing was set up and this member was found in a
		// partition.
		return partitionId != -1;
	}

	/**
	 * init and create action class load balancing
	 */
	private void initLoadBalancing()
	{
		// init load-balancing
		if (storage.isCentralDataSource() &&
				clusterPolicy != null &&
				clusterPolicy.m_LoadBalancingPolicy != null &&
				!clusterPolicy.isDynamicCluster())
		{
			String memberNameOnly;

			try
			{
				loadBalancer = (ILoadBalance) ClassLoaderUtil.loadClass(clusterPolicy.m_LoadBalancingPolicy.m_ImplementationClassName).newInstance();
			} catch (Exception ex)
			{
				throw new RuntimeException("ERROR - failed to create load-balancing policy handler.", ex);
			}

			try
			{
				// no shared-data area
				loadBalancer.init(clusterPolicy, null);
			} catch (ClusterException ex)
			{
				throw new RuntimeException("clustering problem during init of "
						+ clusterPolicy.m_LoadBalancingPolicy.m_ImplementationClassName, ex);
			}

			// get member-name of this space
			memberNameOnly = space.containerName + ":" + space.spaceName;
			// The member is looked up under "container:space".
			partitionId = loadBalancer.getPartitionOfMember(memberNameOnly, 1);
			// A member not found in any partition drops the balancer, leaving the space
			// unpartitioned.
			if (partitionId == -1)
				loadBalancer = null;
		}//if
	}//initLoadBalancing


	/**
	 * @return true if template/operation should be replicated.
	 */
	private boolean shouldReplicate(TemplateHolder template)
	{
		// All four must hold: a cache adapter, a central data source, replication required by the
		// template's holder, and a non-transient template.
		return storage.isCacheAdapter() && storage.isCentralDataSource() &&
				template.m_aHolder.replicationRequired && !template.m_Transient;
	}//shouldReplicate

	/**
	 * Disables (true) or re-enables (false) the redo log file.
	 */
	public void setLogFileEnabled(boolean enabled) throws RemoteException
	{
		// true disables the log and false enables it again; asking for the state already in effect
		// throws a RemoteException.
		if (storage.redoLogDisabled && enabled)
			throw new RemoteException("disableLogFile - Log is already disabled.");
		if (!storage.redoLogDisabled && !enabled)
			throw new RemoteException("disableLogFile - Log is already re-enabled.");

		storage.redoLogDisabled = enabled;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public final ConcurrencyControl getIoHandler()
	{
		return concurrencyControl;
	}


	public List getReplicationFilters()
	{
		// Order is the space filter manager first, then the replicator's; the list is empty when
		// neither exists.
		List result = new LinkedList();
		if (filterManager != null)
			result.add(filterManager);
		if (replicator != null)
			result.add(replicator.getReplicationFilterManager());
		return result;
	}

}

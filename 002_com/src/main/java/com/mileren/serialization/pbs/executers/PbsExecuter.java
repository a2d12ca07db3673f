/*
 * Receives a command from the native side as a byte array, decodes its header and uses the first
 * byte to pick one of the static bundles, which reads the rest of the stream and writes its reply.
 * The response bytes are then returned. A zero short is written only after a bundle is found. So
 * an unknown bundle code yields just the exception record, while a failure inside a bundle is
 * appended after whatever the bundle had already written. Any Throwable is caught and formatted
 * with status one, so this method returns bytes instead of throwing.
 */
package com.mileren.serialization.pbs.executers;

import com.mileren.serialization.pbs.PbsExceptionFormatter;
import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.executers.callbackcheck.CallbackCheckBundle;
import com.mileren.serialization.pbs.executers.dataeventsession.DataEventSessionBundle;
import com.mileren.serialization.pbs.executers.eventregistration.EventRegistrationBundle;
import com.mileren.serialization.pbs.executers.gsiterator.GSIteratorBundle;
import com.mileren.serialization.pbs.executers.ifilterentry.IFilterEntryBundle;
import com.mileren.serialization.pbs.executers.internaltest.TestBundle;
import com.mileren.serialization.pbs.executers.iremotejspaceadmin.IRemoteJSpaceAdminBundle;
import com.mileren.serialization.pbs.executers.ispaceproxy.ISpaceProxyBundle;
import com.mileren.serialization.pbs.executers.lease.LeaseBundle;
import com.mileren.serialization.pbs.executers.preparedtemplate.PreparedTemplateBundle;
import com.mileren.serialization.pbs.executers.transaction.TransactionBundle;
import com.mileren.serialization.pbs.executers.transactionmanager.TranscationManagerBundle;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;
import com.torvelio.support.ClassLoaderUtil;

/*
 * PbsExecuter - an interface to implement the java side (of the bridge), for the C++ side.
 */
public class PbsExecuter {
    // One byte,never change
    private static final byte ISpaceProxyBundleCode = 0;
    // One byte,never change
    private static final byte DataEventSessionBundleCode = 1;
    // One byte,never change
    private static final byte LeaseBundleCode = 2;
    // One byte,never change
    private static final byte TransactionBundleCode = 3;

    /**
     * Code 4 selects the event registration bundle. Like every code here, it is compared with the
     * first byte of each incoming command.
     */
    private static final byte EventRegistrationCode = 4;
    // One byte,never change
    private static final byte TransactionManagerBundleCode = 5;
    // One byte,never change
    private static final byte PreparedTemplateBundleCode = 6;
    // One byte,never change
    private static final byte GSIteratorBundleCode = 7;

    /**
     * Codes 8 to 10 follow the same one-byte scheme. A new bundle needs a code not used here and a
     * matching case in executeCommand.
     */
    private static final byte IRemoteJSpaceAdminBundleCode = 8;

    private static final byte CallbackCheckBundleCode = 9;

    private static final byte IFilterEntryBundleCode = 10;

    // test, one byte,never change
    private static final byte TestBundleCode = Byte.MAX_VALUE;

    /**
     * These bundles are static and are shared by every command. Instances added to a bundle under
     * a handle therefore stay in its table across calls until they are removed.
     */
    public static final ISpaceProxyBundle ISpaceProxyBundle = new ISpaceProxyBundle(ISpaceProxyBundleCode);
    public static final DataEventSessionBundle DataEventSessionBundle = new DataEventSessionBundle(
            DataEventSessionBundleCode);
    public static final LeaseBundle LeaseBundle = new LeaseBundle(LeaseBundleCode);
    public static final TransactionBundle TransactionBundle = new TransactionBundle(TransactionBundleCode);
    public final static EventRegistrationBundle EventRegistrationBundle = new EventRegistrationBundle(
            EventRegistrationCode);
    public static final TranscationManagerBundle TransactionManagerBundle = new TranscationManagerBundle(
            TransactionManagerBundleCode);
    public static final PreparedTemplateBundle PreparedTemplateBundle = new PreparedTemplateBundle(
            PreparedTemplateBundleCode);
    public static final GSIteratorBundle GSIteratorBundle = new GSIteratorBundle(GSIteratorBundleCode);
    public static final IRemoteJSpaceAdminBundle IRemoteJSpaceAdminBundle = new IRemoteJSpaceAdminBundle(
            IRemoteJSpaceAdminBundleCode);
    public static final CallbackCheckBundle CallbackCheckBundle = new CallbackCheckBundle(CallbackCheckBundleCode);

    public static final IFilterEntryBundle IFilterEntryBundle = new IFilterEntryBundle(IFilterEntryBundleCode);
    // test executer:
    public static final TestBundle TestBundle = new TestBundle(TestBundleCode);

    /**
     * Only static members are used, so no instance is ever created.
     */
    private PbsExecuter() {
    }

    /**
     * Makes this class's loader the context class loader of the calling thread, so lookups through
     * the context loader on that thread find classes visible to it.
     */
    public static void setThreadContextClassLoader() {
        ClassLoaderUtil.setContextClassLoader(PbsExecuter.class.getClassLoader(), false);
    }

    // Main entry point: reads the bundle and operation codes and dispatches the command
    public static byte[] executeCommand(byte[] commandsBuffer) {
        // Created outside the try so the catch can write the exception record into the same stream
        // that is returned.
        PbsOutputStream outputStream = new PbsOutputStream();

        try {
            // deserialize
            PbsInputStream in = new PbsInputStream(commandsBuffer);
            // Header layout is one byte for the bundle code, one byte for the operation code, then
            // a long handle id. For example, a command starting with 9 and 1 reaches
            // CallbackCheckBundle, which returns its initiator for operation 1.
            byte delegatesBundleCode = in.readByte();
            byte operationCode = in.readByte();
            // The handle id is passed to the bundle unchanged. Operations that do not target an
            // instance still read it, because the header layout is fixed.
            long handleId = in.readLong();

            //find the delegate
            IPbsExecutersBundle bundle = null;
            // Maps the bundle code to its static bundle. Only the codes 0 to 10 and Byte.MAX_VALUE
            // are accepted.
            switch (delegatesBundleCode) {
                case ISpaceProxyBundleCode:
                    bundle = ISpaceProxyBundle;
                    break;
                case DataEventSessionBundleCode:
                    bundle = DataEventSessionBundle;
                    break;
                case LeaseBundleCode:
                    bundle = LeaseBundle;
                    break;
                case TransactionBundleCode:
                    bundle = TransactionBundle;
                    break;
                case EventRegistrationCode:
                    bundle = EventRegistrationBundle;
                    break;
                case TransactionManagerBundleCode:
                    bundle = TransactionManagerBundle;
                    break;
                case PreparedTemplateBundleCode:
                    bundle = PreparedTemplateBundle;
                    break;
                case GSIteratorBundleCode:
                    bundle = GSIteratorBundle;
                    break;
                case IRemoteJSpaceAdminBundleCode:
                    bundle = IRemoteJSpaceAdminBundle;
                    break;
                case CallbackCheckBundleCode:
                    bundle = CallbackCheckBundle;
                    break;
                case IFilterEntryBundleCode:
                    bundle = IFilterEntryBundle;
                    break;

                case TestBundleCode:
                    bundle = TestBundle;
                    break;
                default:
                    // An unknown code throws before the success marker is written, so the caller
                    // receives only the exception record.
                    throw new PBSInternalSpaceException("Unknown Delegates bundle code " + delegatesBundleCode);
            }

            // Success, Add a No Exception Marker to the output stream:
            outputStream.writeShort((short) 0);
            // execute the operation:
            bundle.execute(operationCode, handleId, in, outputStream);

        } catch (Throwable ex) {
            //Error, write the exception to the output stream.
            PbsExceptionFormatter.writeException(outputStream, ex, (short) 1, true);
        }

        //Return the result back to the C++ side. The result will be De-Serialized and further processed by the C++ layer.
        return outputStream.toByteArray();
    }
}

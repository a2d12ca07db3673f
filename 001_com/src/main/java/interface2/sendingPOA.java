/*
 * Receives requests on the server side. _invoke looks up the operation name, reads the arguments
 * in the order the stub wrote them, calls the matching abstract method a subclass implements, and
 * writes its boolean result into the reply. _this gives a typed reference to the servant.
 */
package interface2;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.StringSeqHelper;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Skeleton of interface2::sending: dispatches requests by operation name to the servant, which
 * implements sendingOperations.
 */
abstract public class sendingPOA
    extends Servant
    implements sendingOperations, InvokeHandler
{
  /**
   * Maps operation names to the case numbers of the switch in _invoke; the names must equal those
   * the stub passes to _request.
   */
  private static Hashtable _methods = new Hashtable ();
  static
  {
    _methods.put ("prendreJeton", new Integer (0));
    _methods.put ("setProject", new Integer (1));
    _methods.put ("setFile", new Integer (2));
  }

  public OutputStream _invoke (String method,
                               org.omg.CORBA.portable.InputStream in,
                               org.omg.CORBA.portable.ResponseHandler rh)
  {
    OutputStream out = null;
    Integer methodIndex = (Integer)_methods.get (method);
    // An operation name that is not in the table is refused before any argument is read.
    if (methodIndex == null)
      throw new BAD_OPERATION (0, CompletionStatus.COMPLETED_MAYBE);
    switch (methodIndex.intValue ())
    {
      case 0: // prendreJeton
        {
          boolean result = this.prendreJeton ();
          out = rh.createReply ();
          out.write_boolean (result);
        }
        break;
      case 1: // setProject
        {
          // These reads mirror the writes of _sendingStub.setProject one for one; a different
          // order would misread every later field.
          ORB distrib = ORBHelper.read (in);
          int nbObjects = in.read_long ();
          String server = in.read_string ();
          String client = in.read_string ();
          String module = in.read_string ();
          String email = in.read_string ();
          boolean result = this.setProject (distrib, nbObjects, server, client, module, email);
          out = rh.createReply ();
          out.write_boolean (result);
        }
        break;
      case 2: // setFile
        {
          String object = in.read_string ();
          int instances = in.read_long ();
          // The file lines arrive as a sequence of strings, read by StringSeqHelper.
          String[] fileLines = StringSeqHelper.read (in);
          boolean result = this.setFile (object, instances, fileLines);
          out = rh.createReply ();
          out.write_boolean (result);
        }
        break;
      default:
        throw new BAD_OPERATION (0, CompletionStatus.COMPLETED_MAYBE);
    }
    return out;
  }

  private static String[] __ids = {
    "IDL:interface2/sending:1.0"};

  public String[] _all_interfaces (POA poa, byte[] objectId)
  {
    // Returns a copy of the single repository id, whatever the POA and object id.
    return __ids.clone ();
  }

  public sending _this ()
  {
    return sendingHelper.narrow (_this_object ());
  }

  public sending _this (org.omg.CORBA.ORB orb)
  {
    return sendingHelper.narrow (_this_object (orb));
  }
}

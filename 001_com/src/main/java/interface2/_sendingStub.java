/*
 * Turns each call on a sending reference into a request. The arguments are marshalled into the
 * request stream, the invocation waits for a reply, and the boolean result is read back. Every
 * operation handles failures the same way and releases the reply stream in finally, whether it
 * returns or throws.
 */
package interface2;

import org.omg.CORBA.StringSeqHelper;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Client stub of interface2::sending: arguments are written in declaration order and the boolean
 * reply read back, matching sendingPOA.
 */
public class _sendingStub extends ObjectImpl implements sending
{

  public boolean prendreJeton ()
  {
    InputStream $in = null;
    try {
      // true asks for a reply, which carries the boolean result.
      OutputStream $out = _request ("prendreJeton", true);
      $in = _invoke ($out);
      return $in.read_boolean ();
    } catch (ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (RemarshalException $rm) {
      return prendreJeton ();
    } finally {
      _releaseReply ($in);
    }
  }

  public boolean setProject (ORB distrib, int nbObjects, String server, String client, String module, String email)
  {
    InputStream $in = null;
    try {
      OutputStream $out = _request ("setProject", true);
      // The order here must match the reads in sendingPOA: distribution, object count, then the
      // server, client, module and email strings.
      ORBHelper.write ($out, distrib);
      $out.write_long (nbObjects);
      $out.write_string (server);
      $out.write_string (client);
      $out.write_string (module);
      $out.write_string (email);
      $in = _invoke ($out);
      return $in.read_boolean ();
    } catch (ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (RemarshalException $rm) {
      return setProject (distrib, nbObjects, server, client, module, email);
    } finally {
      _releaseReply ($in);
    }
  }

  public boolean setFile (String object, int instances, String[] fileLines)
  {
    InputStream $in = null;
    try {
      OutputStream $out = _request ("setFile", true);
      $out.write_string (object);
      $out.write_long (instances);
      StringSeqHelper.write ($out, fileLines);
      $in = _invoke ($out);
      return $in.read_boolean ();
    } catch (ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (RemarshalException $rm) {
      return setFile (object, instances, fileLines);
    } finally {
      _releaseReply ($in);
    }
  }

  private static String[] __ids = {
    "IDL:interface2/sending:1.0"};

  public String[] _ids ()
  {
    // A copy is returned so that callers cannot alter the shared array.
    return __ids.clone ();
  }
}

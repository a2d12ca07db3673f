/*
 * CORBA object type combining the two declared operations with org.omg.CORBA.Object.
 */
package interfaces_;

import org.omg.CORBA.portable.IDLEntity;

public interface TEST_ConnectObject_CORBA
    extends TEST_ConnectObject_CORBAOperations, org.omg.CORBA.Object, IDLEntity
{
}

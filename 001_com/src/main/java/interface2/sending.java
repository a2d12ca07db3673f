package interface2;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Object reference type of interface2::sending.
 */
public interface sending extends sendingOperations, org.omg.CORBA.Object, IDLEntity
{
}

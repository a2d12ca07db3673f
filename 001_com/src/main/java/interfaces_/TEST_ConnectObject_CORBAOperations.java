/*
 * Operations implemented by the server-side skeleton's subclass and exposed to clients: test
 * returns a boolean and implementation_test an int.
 */
package interfaces_;

public interface TEST_ConnectObject_CORBAOperations
{
    public boolean test();
    public int implementation_test();
}

/*
 * Declares the three operations shared by the client stub and the server skeleton, each returning
 * a boolean answer.
 */
package interface2;

/**
 * Operations of interface2::sending, the code builder's entry point. A client takes the token
 * (one project at a time per server), announces the project, then sends one IDL file per object.
 */
public interface sendingOperations
{
  boolean prendreJeton ();
  boolean setProject (ORB distrib, int nbObjects, String server, String client, String module, String email);
  boolean setFile (String object, int instances, String[] fileLines);
}

/*
 * Stand-in for org.garret.perst.AssertionFailed (Perst embedded object database, not served by Maven
 * Central): small working replacement written from its callers (the Perst storage adapter in
 * com.torvelio.sadapter.GenericPA). A broken internal rule of the storage.
 */
package org.garret.perst;

/** Thrown when the storage finds its own state, or the way it is used, breaking one of its rules. */
public class AssertionFailed extends Error {
    private static final long serialVersionUID = 1L;

    public AssertionFailed(String description) {
        super("Assertion failed: " + description);
    }
}

/*
 * Answers licence checks without reading the key: verifyLicense always returns true, and
 * extractType returns the shared volatile edition, so the value a test sets there is what every
 * key reports, on any thread.
 */
package com.torvelio.support;

/**
 * Test-scope stand-in for the licence verifier: it shadows the main class on the test class path only,
 * so that tests run behind the licence gate. It accepts every key and reports the edition a test sets
 * in {@link #edition}; the engine's gate then decides as it does for a real key of that edition.
 */
public class LicenseVerifier
{
    public static final String LE_TYPE = "LE";
    public static final String SE_TYPE = "SE";
    public static final String EE_TYPE = "EE";

    /** the edition every key is reported as; tests of the gate set it, others leave "EE" */
    public static volatile String edition = EE_TYPE;

    public boolean verifyLicense(String lic)
    {
        return true;
    }

    public static String extractType(String lic)
    {
        return edition;
    }
}

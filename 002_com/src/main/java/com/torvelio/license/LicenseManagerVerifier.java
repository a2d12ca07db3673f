/*
 * Checks a delimited license key string against the running process and the cluster size.
 * verifyLicenseKey parses the host, version, type and warn flag from the end of the key. It then
 * checks the host binding, the version and the expiry date in that order, and rebuilds the signed
 * text from those fields. That text is hashed by the nested LicenseManager, which maps each byte
 * with byteToAscii, and the result is compared with the signature part of the key.
 * verifySystemInfo applies the member limit of the key's license type. All reads of host, version
 * and time go through a replaceable IProcessAttributes.
 */
package com.torvelio.license;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.security.provider.Sun;

/**
 * The <code>LicenseManagerVerifier</code> verifies license keys against the current process
 * attributes and system information, checking the key signature with an SHA digest.
 */
public class LicenseManagerVerifier {
    private LicenseManager m_LicenseManager;


    /**
     * Supplies the host name, version and current time; setProcessAttributes can replace it, so
     * the checks in verifyLicenseKey can run against other values.
     */
    private IProcessAttributes processAttributes;

    /**
     * Delimiters used to parse the license key.
     */
    private final static String DATE_DELIMITER = System.getProperty("com.gs.license.date.delimiter", "~");
    /**
     * Each delimiter can be overridden by a system property that is read once at class load; with
     * the defaults a key is laid out as date~raw@signature#type^version%host, optionally followed
     * by |flag.
     */
    private final static String RAW_DATA_DELIMITER = System.getProperty("com.gs.license.data.delimiter", "@");
    static final String LICENSE_TYPE_DELIMITER = System.getProperty("com.gs.license.type.delimiter", "#");
    static final String LICENSE_VERSION_DELIMITER = System.getProperty("com.gs.license.version.delimiter", "^");
    /**
     * Host bound delimiter.
     */
    static final String LICENSE_HOST_DELIMITER = System.getProperty("com.gs.license.host.delimiter", "%");
    /**
     * Disables license signature verification when set to "true".
     */
    static final String DISABLE_LICENSE_SIGNATURE = System.getProperty("com.gs.license.disable.signature", "false");
    /**
     * Delimiter used to define limitation of only warning when exceeding members number on standard
     * license.
     */
    static final String WARN_SE_DELIMITER = "|";


    /**
     * Expiry dates within this many days trigger the informational expiry log in verifyLicenseKey;
     * this value does not limit validity.
     */
    static final int EVALUATION_DAY_LIMIT = 30;

    private static Logger _logger = Logger.getLogger("com.mileren.kernel");

    /**
     * Class constructor.
     *
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException SUN security provider is not installed.
     */
    public LicenseManagerVerifier() throws NoSuchProviderException, NoSuchAlgorithmException {
        // Failing to register the provider is only logged and construction continues;
        // LicenseManager's getInstance then throws NoSuchProviderException if no provider named
        // SUN is available.
        try {
            Security.addProvider(new Sun());
        } catch (SecurityException securityExc) {
            if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, "Failed to add the sun.security.provider.Sun SecurityManager: " + securityExc.getMessage(), securityExc);
            }
        }

        // Each verifier owns its own LicenseManager and therefore its own MessageDigest, which is
        // reset before each use.
        m_LicenseManager = new LicenseManager();
        processAttributes = new ProcessAttributesImpl();
    }

    /**
     * @param processAttributes the processAttributes to set
     */
    public void setProcessAttributes(IProcessAttributes processAttributes) {
        this.processAttributes = processAttributes;
    }

    /**
     * Strips surrounding quotes from the license key.
     */
    public String normalizeLicense(String license) {
        StringBuilder sbuff = new StringBuilder(license);
        // Drops at most one leading and one trailing double quote, so a quoted abc becomes abc and
        // an unquoted key comes back unchanged.
        String nKey = sbuff.substring(license.startsWith("\"") ? 1 : 0, license.endsWith("\"") ? license.length() - 1 : license.length());
        return nKey;
    }

    /**
     * @param signature The encrypted license key.
     * @return <code>true</code> in case of valid key, otherwise <code>false<code> will be returned.
     */
    public boolean verifyLicenseKey(String signature)
            throws ParseException, UnsupportedEncodingException {
        if (signature == null)
            throw new SecurityException("empty key");

        // All header fields are parsed before any check: a key lacking the %, ^ or # delimiter
        // throws SecurityException, and an unknown type name throws IllegalArgumentException from
        // LicenseType.fromString.
        final String originalKey = signature;

        //is it host bound
        String licenseHost = getLicenseHost(signature);
        //get server version
        String licenseVersion = getLicenseVersion(signature);
        //the license type
        LicenseType licenseType = extractLicenseType(signature);
        // The raw type text, such as SE, is kept alongside the enum, whose name, such as STANDARD,
        // differs; the signature is tried with both forms below.
        String oldLicenseType = extractLicenseTypeAsString(signature);
        //ignore warning when exceeding members number on standard license
        boolean warnOnSE = getLicenseWarnOnlySe(signature);

        // A host of UNBOUND, in any letter case, skips the host check; otherwise the key's host
        // must equal the local host name, ignoring case.
        if (!licenseHost.equalsIgnoreCase("UNBOUND")) {
            //verify host name
            try {
                String currentHost = getHostName();
                if (!licenseHost.equalsIgnoreCase(currentHost))
                    throw new SecurityException("License is bound to host " + licenseHost + "; current host is: " + currentHost + "\n " + originalKey);
            } catch (UnknownHostException ex) {
                // A local host name that cannot be resolved counts as a failed check, not as an
                // unbound license.
                throw new SecurityException("License is host-bound but host name can not be determined. " + "\n " + originalKey);
            }
        }

        //verify service version
        if (licenseVersion.equals("6.0XAP") || licenseVersion.equals("6.0EDG")) {
            // Keys with either listed 6.0 version pass only when the process reports the premium
            // version string; every other key version must equal the process version exactly.
            if (!getVersion().equals("6.0XAPPremium"))//Specific version for 6.0 license versions
                throw new SecurityException("Invalid License Key - a wrong < " + licenseVersion + " > license version is used. - \n" + originalKey);
        } else if (!licenseVersion.equals(getVersion()))
            throw new SecurityException("Invalid License Key - a wrong < " + licenseVersion + " > license version is used. - \n" + originalKey);

        // Cuts off the type, version, host and flag suffix, leaving date~raw@signature;
        // extractLicenseType has already shown that the # delimiter exists.
        signature = signature.substring(0, signature.lastIndexOf(LICENSE_TYPE_DELIMITER));

        int index = signature.indexOf(DATE_DELIMITER);

        if (index == -1)
            throw new SecurityException("Invalid License Key - \n" + originalKey);

        Date date = null;
        String dateStr = signature.substring(0, index);

        // UNLIMITED keys skip the expiry check; any other date text must parse in the US medium
        // date style, or ParseException propagates to the caller.
        if (!dateStr.equals("UNLIMITED")) {
            date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).parse(dateStr);

            // The parsed date falls at midnight, so a key stops working from the start of its
            // expiry day.
            if (date.getTime() < currentTime())
                throw new SecurityException("License Key was expired - \n" + originalKey);

            //count number of eval days left and warn if needed
            long difference = Math.abs(date.getTime() - currentTime());
            // Days left rounds up by one: 36 hours left gives 1 + 1 = 2 days, and anything under a
            // day reports 1.
            long totalDays = ((difference / (1000 * 60 * 60 * 24)) + 1);
            if (totalDays <= EVALUATION_DAY_LIMIT && _logger.isLoggable(Level.INFO)) {
                _logger.info("\n" +
                        "-------------------------------------------------------------------" + "\n" +
                        "*  Your license will expire in " + totalDays + " days." + "\n" +
                        "*  In order to extend your evaluation period please " + "\n" +
                        "*  contact your local ExampleSoft(TM) software sales representative " + "\n" +
                        "*  or access ExampleSoft Support Center at www.examplesoft.example." + "\n" +
                        "-------------------------------------------------------------------");
            }
        }//if (!dateStr.equals("UNLIMITED")

        // Raw data runs from after the first ~ to the first @, and the signature is everything
        // after that @.
        String raw_data = signature.substring
                (signature.indexOf(DATE_DELIMITER) + DATE_DELIMITER.length(),
                        signature.indexOf(RAW_DATA_DELIMITER));

        String netoSignature = new String(signature.substring
                (signature.indexOf(RAW_DATA_DELIMITER) + RAW_DATA_DELIMITER.length()).getBytes());

        if (!dateStr.equals("UNLIMITED")) {
            // The signed text rebuilds the fields in a fixed order: the date reformatted in the
            // same style, raw data, type, version and host, then the flag phrase only when
            // warnOnSE is set. The date must therefore format back to the text used at signing.
            boolean verfiedState = m_LicenseManager.verifySignature(netoSignature, DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format
                    (date) + raw_data + licenseType + licenseVersion + licenseHost + (warnOnSE ? "onlyWarnWhenMembersExceededInStandard" : ""));    //check both old and new caltypes

            // If the enum name does not match, the digest is tried again with the type text
            // exactly as written in the key, for example SE instead of STANDARD.
            if (!verfiedState)
                verfiedState = m_LicenseManager.verifySignature(netoSignature, DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format
                        (date) + raw_data + oldLicenseType + licenseVersion + licenseHost + (warnOnSE ? "onlyWarnWhenMembersExceededInStandard" : ""));    //check both old and new caltypes

            return verfiedState;
        } else {
            // Same rebuild for unlimited keys, with the literal UNLIMITED in place of a formatted
            // date.
            boolean verfiedState = m_LicenseManager.verifySignature(netoSignature, "UNLIMITED"
                    + raw_data + licenseType + licenseVersion + licenseHost + (warnOnSE ? "onlyWarnWhenMembersExceededInStandard" : ""));    //check both old and new caltypes

            if (!verfiedState)
                verfiedState = m_LicenseManager.verifySignature(netoSignature, "UNLIMITED"
                        + raw_data + oldLicenseType + licenseVersion + licenseHost + (warnOnSE ? "onlyWarnWhenMembersExceededInStandard" : ""));    //check both old and new caltypes

            return verfiedState;
        }
    }

    /**
     * Computes SHA digests of license data and verifies signatures against them.
     */
    private static class LicenseManager {
        /**
         * Shared between digest calls; every use resets it first so data from an earlier call
         * never enters a new digest.
         */
        MessageDigest m_Message;

        LicenseManager() throws NoSuchProviderException, NoSuchAlgorithmException {
            // Asks the SUN provider for SHA by name, so a missing provider or algorithm makes
            // construction of the verifier fail.
            m_Message = MessageDigest.getInstance("SHA", "SUN");
        }

        /**
         * Produces the mapped digest of data, in the same form that verifySignature compares with
         * a key's signature part.
         */
        byte[] getDigestData(String data) throws UnsupportedEncodingException {
            m_Message.reset();

            m_Message.update(data.getBytes());

            return byteToAscii(m_Message.digest());
        }

        /**
         * Verifies the signature of secure information.
         */
        boolean verifySignature(String signature, String data) throws UnsupportedEncodingException {
            // With this property set to true, in any letter case, every signature check passes and
            // only a log line is written; the host, version and date checks still apply.
            if (DISABLE_LICENSE_SIGNATURE.equalsIgnoreCase("true")) {
                if (_logger.isLoggable(Level.INFO))
                    _logger.info("************* SIGNATURE VERIFICATION **********");
                return true;
            }

            m_Message.reset();

            m_Message.update(data.getBytes());

            // MessageDigest.isEqual also requires equal lengths, so a signature part longer or
            // shorter than the digest always fails.
            return MessageDigest.isEqual(signature.getBytes(), byteToAscii(m_Message.digest()));
        }

        /**
         * Maps each digest byte to one result byte at the same position, so the output is exactly
         * as long as the digest.
         */
        static byte[] byteToAscii(byte[] data) {
            int len = data.length;

            byte result[] = new byte[len];

            double d = 0.09615384615384616;

            for (int i = 0; i < len; i++) {
                // Works on the magnitude, so byte values -5 and 5 map the same way, and -128
                // becomes 128.
                int intVal = Math.abs((int) data[i]);
                // Classifies the value as a char; values that are already ASCII digits or letters
                // are copied as they are, and all others are rescaled by the linear formula below.
                byte type = (byte) Character.getType((char) intVal);

                // map characters that are not digits or letters into a printable range
                if (type != Character.DECIMAL_DIGIT_NUMBER &&
                        type != Character.UPPERCASE_LETTER &&
                        type != Character.LOWERCASE_LETTER &&
                        type != Character.LETTER_NUMBER)
                    intVal = (int) (d * intVal + 90 - 12.211538461538462);

                result[i] = (byte) intVal;
            }

            return result;
        }
    }

    /**
     * Extracts the license type {@link LicenseType} from the passed <code>licenseKey</code>.
     *
     * @param licenseKey The license key.
     * @return The license type.
     * @throws SecurityException In case of an invalid <code>licenseKey</code>.
     */
    public static LicenseType extractLicenseType(String licenseKey) throws SecurityException {
        return LicenseType.fromString(extractLicenseTypeAsString(licenseKey));
    }

    public static String extractLicenseTypeAsString(String licenseKey) throws SecurityException {
        int ltDelimIndex = licenseKey.lastIndexOf(LICENSE_TYPE_DELIMITER);
        int lvDelimIndex = licenseKey.lastIndexOf(LICENSE_VERSION_DELIMITER);

        if (ltDelimIndex == -1 || lvDelimIndex == -1)
            throw new SecurityException("Invalid License Key (invalid type/version delimiter)- \n" + licenseKey);
        else
            return licenseKey.substring(ltDelimIndex + LICENSE_TYPE_DELIMITER.length(), lvDelimIndex);
    }

    /**
     * Extracts the version number from the passed <code>licenseKey</code>.
     *
     * @param licenseKey The license key.
     * @return The license version number.
     * @throws SecurityException In case of an invalid <code>licenseKey</code>.
     */
    public static String getLicenseVersion(String licenseKey) throws SecurityException {
        // Version text lies between the last ^ and the last %; for example, #SE^ver%UNBOUND gives
        // ver.
        int lvDelimIndex = licenseKey.lastIndexOf(LICENSE_VERSION_DELIMITER);
        int lhDelimIndex = licenseKey.lastIndexOf(LICENSE_HOST_DELIMITER);

        if (lvDelimIndex == -1 || lhDelimIndex == -1)
            throw new SecurityException("Invalid License Key (invalid host/version delimiter)- \n" + licenseKey);
        else
            return licenseKey.substring(lvDelimIndex + LICENSE_VERSION_DELIMITER.length(), lhDelimIndex);
    }

    /**
     * Extracts the host string from the passed <code>licenseKey</code>.
     *
     * @param licenseKey The license key.
     * @return The license host name.
     * @throws SecurityException In case of an invalid <code>licenseKey</code>.
     */
    public static String getLicenseHost(String licenseKey) throws SecurityException {
        // Host runs from after the last % to the last | if there is one, otherwise to the end of
        // the key; for example, %UNBOUND|x gives UNBOUND.
        int lhDelimIndex = licenseKey.lastIndexOf(LICENSE_HOST_DELIMITER);
        int end = licenseKey.lastIndexOf(WARN_SE_DELIMITER);

        if (lhDelimIndex == -1)                                                  //there is not host delimiter
            throw new SecurityException("Invalid License Key (invalid host delimiter)- \n" + licenseKey);
        else if (end < 0)
            return licenseKey.substring(lhDelimIndex + LICENSE_HOST_DELIMITER.length()); //without members warning mechanism
        else
            return licenseKey.substring(lhDelimIndex + LICENSE_HOST_DELIMITER.length(), end);
    }

    /**
     * Extracts the warning text from the passed <code>licenseKey</code>.
     *
     * @param licenseKey The license key.
     * @return true if exists delimiter for license members warning else false.
     * @throws SecurityException In case of an invalid <code>licenseKey</code>.
     */
    public static boolean getLicenseWarnOnlySe(String licenseKey) throws SecurityException {
        // True only when something follows the last |; a key ending in a bare | counts as having
        // no flag, yet getLicenseHost still ends the host at that |.
        int lhDelimIndex = licenseKey.lastIndexOf(WARN_SE_DELIMITER);

        if (lhDelimIndex == -1)
            return false;
        else
            return (0 < licenseKey.substring(lhDelimIndex + WARN_SE_DELIMITER.length()).length());
    }

    /**
     * Verifies the license according to the given {@link ISystemInfo}.
     * <p/>
     * <p>In case of a Standard license it allows up to 4 members from the given
     * <code>systemInfo</code>.
     * <p/>
     * <p> In case of a Community license it allows 1 member from the given
     * <code>systemInfo</code>.
     *
     * @param systemInfo the {@link ISystemInfo} used for the verification, may not be
     *                   <code>null</code>
     * @throws SecurityException
     */
    public void verifySystemInfo(ISystemInfo systemInfo) {
        // Reads the key from systemInfo on each call and does not check its signature here; only
        // the type and the warn flag are used.
        String licenseKey = systemInfo.getLicenseKey();
        LicenseType licenseType = extractLicenseType(licenseKey);

        switch (licenseType) {
            case COMMUNITY:
                // A community key with more than one member always throws.
                if (1 < systemInfo.getMembersNumber())
                    throw new SecurityException("This license is limited to 1 space only");
                break;
            case STANDARD:
                // A standard key with more than four members throws unless the key carries the
                // warn flag, in which case only a warning is logged; 5 members with the flag logs,
                // and without it throws.
                if (4 < systemInfo.getMembersNumber())
                    if (getLicenseWarnOnlySe(licenseKey))
                        _logger.warning("Standard license permit up to 4 spaces");
                    else
                        throw new SecurityException("This license is limited to 4 spaces only");
                break;

            // Premium keys have no member limit.
            default:
                break;
        }
    }

    /**
     * These three helpers send every environment read through processAttributes, so a replacement
     * set with setProcessAttributes affects the host, version and expiry checks alike.
     */
    private long currentTime() {
        return processAttributes.getCurrentTime();
    }

    private String getVersion() {
        return processAttributes.getVersion();
    }

    private String getHostName() throws UnknownHostException {
        return processAttributes.getHostName();
    }
}

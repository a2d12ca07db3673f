/*
 * Checks a license key string. It splits type, version and host off the end using the last
 * occurrence of each delimiter, checks host binding, version and expiry, and then verifies a
 * signature over the fields joined again. The nested manager holds one SHA digest that is reset
 * before each use, and compares the key's signature bytes with a transformed digest of the signed
 * text. Failed checks throw SecurityException, while a mismatched signature only makes
 * verifyLicense return false.
 */
package com.torvelio.support;

import com.torvelio.kernel.PlatformVersion;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;


public class LicenseVerifier
{
 
    public static final String LE_TYPE	= "LE";
    public static final String SE_TYPE	= "SE";
    public static final String EE_TYPE	= "EE";

    /**
     * Created once per verifier; its digest object is reused across calls.
     */
    private LicenseManager licenseManager;  // for license signature
    // Default delimiters used in creating license key. They should not be used in the
    // license key attributes !
    private static final String dateDelimiter = System.getProperty( "com.gs.license.date.delimiter", "~" );
    /**
     * Delimiters are read once from system properties at class load. With the defaults, a key has
     * the shape date~data@signature#type^version%host.
     */
    private static final String dataDelimiter = System.getProperty( "com.gs.license.data.delimiter", "@" );
    public static final String typeDelimiter = System.getProperty( "com.gs.license.type.delimiter", "#" );
    public static final String versionDelimiter = System.getProperty( "com.gs.license.version.delimiter", "^" );
    public static final String hostDelimiter = System.getProperty( "com.gs.license.host.delimiter", "%" );
    
    
    /**
     * A key that expires within this many days, counted as in verifyLicense, logs a warning at
     * INFO.
     */
    public static final int EXPIRY_WARNING_DAYS = 30 ;
    
    // If this property is true then the license signature is not verified.
    public static final String disableSignature = System.getProperty( "com.gs.license.disable.signature", "false" );
        
    
	
    // logger
    private static  Logger logger = Logger.getLogger( "com.mileren.kernel" );
    

    public LicenseVerifier()
    	throws NoSuchProviderException, NoSuchAlgorithmException
    {
        // The SUN provider (SHA digest) is built into the JDK; nothing to register.
    	licenseManager = new LicenseManager();
    }

    /**
     * @return the string without its surrounding quotes
     */
    public String unquote( String s )
    {
        StringBuffer sb = new StringBuffer(s);
        // Removes at most one quote from each end, so "\"abc\"" becomes abc; text without quotes
        // comes back unchanged.
        return sb.substring(s.startsWith("\"") ? 1 :0, s.endsWith("\"") ? (s.length() - 1) : s.length());
    }

    
    
    /** Checks the validity of the whole key (expiration date, version, host) and verifies its signature.
     *  
     * @return true if the license signature matches the license data
     * @throws ParseException
     * @throws UnsupportedEncodingException
     */
    public boolean verifyLicense( String lic ) throws ParseException, UnsupportedEncodingException
    {     
        // The untrimmed key is kept for the exception messages, because lic is cut down further
        // on.
        String licnese = lic;
        // checking if licese is bounded by a host !
        String hostInLic = extractHost(lic);
        
        String version = extractVersion(lic);
        String type = extractType(lic);
        
        // UNBOUND, in any letter case, skips the host check. Otherwise the local host name must
        // match ignoring case, and a failed lookup also rejects the key.
        if(!hostInLic.equalsIgnoreCase("UNBOUND"))
        {
            try
            {
                String currentHost = InetAddress.getLocalHost().getHostName();
                if(!hostInLic.equalsIgnoreCase(currentHost) )
                    throw new SecurityException("License is bound to host " +  hostInLic + "; current host is: " + currentHost +"\n " + licnese);
            }
            catch( UnknownHostException uh ) { 
               throw new SecurityException("License is host-bound but host name can not be determined. \n " + licnese);
            }
        }
        

        // checking versioning
        if( !version.equals( PlatformVersion.V_LICENSE_NUM) )
            throw new SecurityException("Invalid License Key - a wrong < " + version + " > license version is used. - \n"+licnese);

        // removing the type, version and host part.
        lic = lic.substring(0, lic.lastIndexOf( typeDelimiter ) );
       
        // After the cut, lic is date~data@signature. For UNLIMITED~abc@xyz#EE^V%UNBOUND it is
        // UNLIMITED~abc@xyz, which gives date UNLIMITED, data abc and signature xyz.
        int ind = lic.indexOf( dateDelimiter );
        if(ind == -1)
            throw new SecurityException("Invalid License Key - \n" + licnese);
        
        String date = lic.substring(0, ind );

        Date expDate = null;
        // Any other date text must parse in the US medium date style; text that does not parse
        // throws ParseException.
        if(!date.equals("UNLIMITED") )
        {
            // Detect expiration
            expDate = DateFormat.getDateInstance( DateFormat.MEDIUM, Locale.US).parse(date);
            if( expDate.getTime() < System.currentTimeMillis() )
                throw new SecurityException("License Key was expired - \n" + licnese );
               
            // Integer division cuts the time left down to whole days and one is added, so 36 hours
            // left gives 1 + 1 = 2 days.
            long leftDays = Math.abs(expDate.getTime() - System.currentTimeMillis() )/ (3600 * 1000 * 24) + 1; //round up 
            if( leftDays <= EXPIRY_WARNING_DAYS )
            {
            	if(logger.isLoggable(Level.INFO))
            		logger.info("\n-------------------------------------------------------------------\n" +
    					     "*  Your license will expire in " + leftDays + " days.\n"+
    					     "*  In order to extend your evaluation period please \n" +
    					     "*  contact your local MileRen(TM) software sales representative \n" +
    					     "*  or access MileRen Support Center at www.mileren.com.\n"+
    					     "-------------------------------------------------------------------");                
            }
        }

        // Data lies between the first date delimiter and the first data delimiter; the signature
        // is everything after that data delimiter.
        String data = lic.substring(lic.indexOf( dateDelimiter) + dateDelimiter.length(), lic.indexOf( dataDelimiter ) );
        
        // license signature
        String signature = lic.substring(lic.indexOf( dataDelimiter) + dataDelimiter.length());
        signature = new String(signature.getBytes());

        // The signed text is date, data, type, version and host joined with no delimiters. A dated
        // key uses the parsed date formatted again in the same style, so the signature is checked
        // against that formatted form. For the example above the signed text is
        // UNLIMITEDabcEEVUNBOUND.
        if(!date.equals("UNLIMITED") )
    		return licenseManager.verifySignature( signature, DateFormat.getDateInstance( DateFormat.MEDIUM, Locale.US).format(expDate) + data + type + version + hostInLic);
        else
            return licenseManager.verifySignature( signature, "UNLIMITED" + data + type + version + hostInLic);
    }
   
    

    public static String extractType( String lic ) throws SecurityException
    {
        // The type is the text between the last type delimiter and the last version delimiter;
        // both delimiters must be present.
        int typeDel = lic.lastIndexOf( typeDelimiter );
        int verDel = lic.lastIndexOf(versionDelimiter);
        if(typeDel == -1 || verDel == -1)
            throw new SecurityException("Invalid License Key (invalid type/version delimiter)- \n"+lic);
        
        return lic.substring(typeDel + typeDelimiter.length(), verDel);
    }
    
    public static String extractVersion( String lic ) throws SecurityException
    {
        int versionDel = lic.lastIndexOf( versionDelimiter );
        int hostDel = lic.lastIndexOf( hostDelimiter );
        
        if(versionDel == -1 || hostDel == -1)
            throw new SecurityException("Invalid License Key (invalid host/version delimiter)- \n"+lic);
        
        // The version is the text between the last version delimiter and the last host delimiter.
        return lic.substring(versionDel + versionDelimiter.length(), hostDel);
    }

    public static String extractHost( String lic ) throws SecurityException
    {
        int hostDel = lic.lastIndexOf( hostDelimiter );
        if(hostDel == -1 )
            throw new SecurityException("Invalid License Key (invalid host delimiter)- \n"+lic);
        
        // The host is everything after the last host delimiter, so a host name cannot contain that
        // delimiter.
        return lic.substring(hostDel + hostDelimiter.length());
    }
    

    /**
    * Verifies a license signature by comparing it with a transformed
    * SHA digest of the license data.
    */
    private static class LicenseManager
    {

    /**
     * Shared by computeDigest and verifySignature. Each resets it first so that earlier input does
     * not carry into the next digest.
     */
    public MessageDigest  digest;

    public byte[] computeDigest(String in)  throws UnsupportedEncodingException
      {
        digest.reset();
        digest.update( in.getBytes());
        return LicenseManager.transformBytes(digest.digest());
      }

    public boolean verifySignature(String sig, String data) throws UnsupportedEncodingException
    {
       // When the disable property is set to true, in any letter case, the method logs a banner
       // and accepts every signature without hashing.
       if(disableSignature.equalsIgnoreCase("true"))
       {
           if(getLogger().isLoggable(Level.INFO))
               getLogger().info("************* SIGNATURE VERIFICATION **********");
           return true;
       }

       digest.reset();
       digest.update(data.getBytes());
       // Compares the signature string's default-charset bytes with the transformed digest of the
       // data's default-charset bytes. MessageDigest.isEqual also returns false when the lengths
       // differ.
       return MessageDigest.isEqual(sig.getBytes(), LicenseManager.transformBytes(digest.digest()));
    }

    public LicenseManager() throws NoSuchProviderException, NoSuchAlgorithmException
    {
        // Asks the named provider for the algorithm. A missing provider or algorithm surfaces as
        // the checked exceptions declared by the verifier's constructor.
        digest = MessageDigest.getInstance("SHA", "SUN");
    }

    /**
     * Produces an array of the same length. Each byte becomes its absolute value, which is kept
     * when its character type is one of the four listed; otherwise it goes through the fixed
     * linear formula and is narrowed back to a byte.
     */
    public static byte[] transformBytes(byte bytes[])
    {
        int length = bytes.length;
        byte result[] = new byte[length];
        double d = 0.09615384615384616D;
        for(int index = 0; index < length; index++)
        {
            int value = bytes[index];
            int abs = Math.abs(value);
            byte charType = (byte)Character.getType((char)abs);
            if(charType != 9 && charType != 1 && charType != 2 && charType != 10)
                abs = (int)(d * (double)abs + 90D - 12.211538461538462D);
            result[index] = (byte)abs;
        }

        return result;
    }

}

    /**
     * Lets the nested manager log through the same logger as the verifier.
     */
    public static Logger getLogger()
    {
        return logger;
    }
}

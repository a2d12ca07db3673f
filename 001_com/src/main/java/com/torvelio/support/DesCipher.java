/*
 * Encrypts and decrypts with DES in ECB mode with PKCS5 padding, either on raw byte arrays or on
 * strings that travel as UTF-8 bytes wrapped in MIME Base64 text. The constructor initialises one
 * encrypting and one decrypting Cipher from the same key, and every method reuses those two
 * objects. getDefault builds that key from a fixed constant. Failures never leave the four
 * conversion methods: they are logged at SEVERE and the method returns null.
 */
package com.torvelio.support;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import java.util.Base64;

/**
 * DES cipher with Base64 string helpers.
 */
public class DesCipher {
	public Cipher encryptCipher;
	public Cipher decryptCipher;

    private static Logger logger =
        Logger.getLogger("com.mileren.kernel");
    
    // default DES key bits
    private final static String DES_KEY_BITS = "des-key-placeholder";
    public static DesCipher getDefault()
	{
		try
		{
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			// DESKeySpec takes the first 8 bytes of the constant's platform-default encoding as
			// the key, and throws InvalidKeyException if fewer than 8 bytes are given; the catch
			// below handles that case.
			SecretKey sk = skf.generateSecret(new DESKeySpec(DES_KEY_BITS.getBytes())); 
	    	return new DesCipher(sk);
		}
		catch (Exception e)
		{
			// Checked failures become unchecked here, so callers of getDefault need no throws
			// clause; the message and the cause of the caught exception are carried along.
			throw new RuntimeException(e.getMessage(), e.getCause());
		}
	}
	
	public DesCipher(Key key)
	        throws NoSuchPaddingException,
            NoSuchAlgorithmException,
            InvalidKeyException
	{
    	// Both modes use the same transformation, so output of encryptCipher can be reversed by
    	// decryptCipher. PKCS5 padding rounds the output up to the next multiple of 8 bytes: 5
    	// input bytes give 8, and 8 input bytes give 16.
    	encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	/** 
	 * Encrypt a String and encoded it using B64.
	 */
    public String encryptString(String str)
    {
    	// Stays null if any step throws, including on a null str, so null is the only failure
    	// signal callers get.
    	String encrypted = null;
        // The MIME encoder breaks long output into 76-character lines; decryptString uses the
        // matching MIME decoder, which skips those line separators.
        try
		{
	        // Encode the string into bytes using utf-8
			byte[] utf8 = str.getBytes("UTF8");
	
	        // Encrypt
	        byte[] enc = encryptCipher.doFinal(utf8);
	
	        // Encode bytes to base64 to get a string
	        encrypted = Base64.getMimeEncoder().encodeToString(enc);
		}
        catch (Exception e)
		{
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, e.getMessage(), e);
		}
        
        return encrypted;
    }
    
    /** 
     * Decrypt a String encoded using B64.
     */
    public String decryptString(String str)
	{
    	// Returns null on malformed Base64, a different key or bad padding, because each of these
    	// is logged rather than thrown.
    	String decrypted = null;
		try
		{
            // Decode base64 to get bytes
            byte[] dec = Base64.getMimeDecoder().decode(str);

            // Decrypt
            byte[] utf8 = decryptCipher.doFinal(dec);

            // Decode using utf-8
            decrypted = new String(utf8, "UTF8");			
		}
        catch (Exception e)
		{
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return decrypted;
	}
    
	/** 
	 * Encrypt bytes.
	 */
    public byte[] encrypt(byte[] data)
    {
        try
		{
        	// No text encoding is applied here, and the result length is the padded multiple of 8.
        	return encryptCipher.doFinal(data);
		}
        catch (Exception e)
		{
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, e.getMessage(), e);
		}
        
        // Reached only when doFinal threw.
        return null;
    }

	/** 
	 * Decrypt bytes.
	 */
	public byte[] decrypt(byte[] data)
	{
		try
		{
			return decryptCipher.doFinal(data);			
		}
        catch (Exception e)
		{
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return null;
	}
}

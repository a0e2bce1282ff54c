/*
 * Keeps one process-wide set of crypto material: a random 16-character AES key and IV made on each
 * init, and an RSA public key read once from a raw resource. init must run before encryptAes or
 * decryptAes, which read aesKey and aesIv and otherwise throw NullPointerException; encryptRsa
 * needs loadPublicKey to have succeeded. The AES methods use CBC with PKCS7 padding and exchange
 * Base64 text, optionally URL-encoded. Each checked crypto failure is logged and turned into a
 * null return.
 */
package com.valvorix.engage.quickmobil.crypto;

import android.annotation.SuppressLint;
import android.app.Application;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoManager {
	/**
	 * Created lazily by getInstance and never reset, so the key material from the latest init is
	 * shared by every caller.
	 */
	private static CryptoManager instance;
	/**
	 * Set together with aesKeyString in generateAesKey, from that string's UTF-8 bytes, so both
	 * describe the same key.
	 */
	private Key aesKey;
	private String publicKeyString;
	private PublicKey publicKey;
	private String aesKeyString;
	private String aesIv;
	private CryptoManager() {
	}

	public static CryptoManager getInstance() {
        if(instance == null) {
			instance = new CryptoManager();
        }
        return instance;
    }

	public String getAesKeyString() {
		return aesKeyString;
	}

	public String getAesIv() {
		return aesIv;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * Each call replaces the AES key and IV, so text encrypted before a later init no longer
	 * decrypts here; the public key is loaded only on the first successful call.
	 */
	public void init(Application app) {
		try {
			generateAesKey();
		} catch(UnsupportedEncodingException uee){
			Logger.logDebug(getClass().getSimpleName(), getClass().getSimpleName() + ": " + uee.getMessage());
			Logger.logException(uee);
		}
		loadPublicKey(app);
	}
	
	@SuppressLint("TrulyRandom")
	public Key generateAesKey() throws UnsupportedEncodingException {
		

		// The first 16 characters of the Base64 text become the key; Base64 characters are one
		// byte each in UTF-8, so that is 16 bytes, an AES-128 key. The encoded text must have at
		// least 16 characters or substring throws.
		byte[] buffer = new byte[16];
		SecureRandom randomNums=new SecureRandom();
	    randomNums.nextBytes(buffer);
	    aesKeyString=new String(Base64Codec.encode(buffer));
	    aesKeyString = aesKeyString.substring(0,16);
	    aesKey = new SecretKeySpec(aesKeyString.getBytes("UTF-8"), "AES");

	    // Built the same way, giving 16 bytes, the AES block size that CBC requires for the IV.
	    byte[] ivBuffer = new byte[16];
	    SecureRandom randomIV=new SecureRandom();
	    randomIV.nextBytes(ivBuffer);
	    aesIv=new String(Base64Codec.encode(ivBuffer));
	    aesIv = aesIv.substring(0,16);
	    return aesKey;
	}

	public void loadPublicKey(Application app) {

		try {
			// Loaded once; later calls keep the first key even with a different Application.
			if (publicKey == null) {
				InputStream publicKeyStream = app.getResources().openRawResource(R.raw.public_key);
				try {
				// The bytes are parsed as X509EncodedKeySpec, so the resource must hold DER
				// SubjectPublicKeyInfo; other content fails with InvalidKeySpecException, which is
				// logged and leaves publicKey null.
				byte[] encodedPublicKey = new byte[publicKeyStream.available()];
				publicKeyStream.read(encodedPublicKey);
				publicKeyString = new String(encodedPublicKey);
				X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedPublicKey);
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				publicKey = keyFactory.generatePublic(publicKeySpec);
				} finally {
				publicKeyStream.close();
				}
			}
		} catch (NoSuchAlgorithmException nsae) {
			Logger.logDebug("ECrypto RSA Public Key genration", "NoSuchAlgorithmException: " + nsae.getMessage());
		} catch (IOException ioe) {
			Logger.logError("ECrypto", "IOException: " + ioe.getMessage());
			Logger.logException(ioe);
		} catch (InvalidKeySpecException ikse) {
			Logger.logError("ECrypto", "InvalidKeySpecException: " + ikse.getMessage());
			Logger.logException(ikse);
		}

	}

	/**
	 * Encrypts the UTF-8 bytes with the current key and IV, Base64-encodes the result and, when
	 * urlEncode is set, percent-encodes it so '+', '/' and '=' survive in a URL or form body.
	 */
	public String encryptAes(String plainText, boolean urlEncode) {
    	String encryptedData = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
			IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes("UTF-8"));
			cipher.init(Cipher.ENCRYPT_MODE, aesKey, iv);
		    byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
			encryptedData = new String(Base64Codec.encode(encrypted));
			encryptedData = urlEncode ? URLEncoder.encode(encryptedData, "UTF-8") : encryptedData;
		} catch (UnsupportedEncodingException uee) {
			Logger.logError("ECrypto", "UnsupportedEncodingException: " + uee.getMessage());
			Logger.logException(uee);
		} catch (InvalidKeyException ike) {
			Logger.logError("ECrypto", "InvalidKeyException: " + ike.getMessage());
			Logger.logException(ike);
		} catch (NoSuchAlgorithmException nsae) {
			Logger.logError("ECrypto", "NoSuchAlgorithmException: " + nsae.getMessage());
			Logger.logException(nsae);
		} catch (NoSuchPaddingException nspe) {
			Logger.logError("ECrypto", "NoSuchPaddingException: " + nspe.getMessage());
			Logger.logException(nspe);
		} catch (InvalidAlgorithmParameterException iape) {
			Logger.logError("ECrypto", "InvalidAlgorithmParameterException: " + iape.getMessage());
			Logger.logException(iape);
		} catch (IllegalBlockSizeException ibse) {
			Logger.logError("ECrypto", "IllegalBlockSizeException: " + ibse.getMessage());
			Logger.logException(ibse);
		} catch (BadPaddingException bpe) {
			Logger.logError("ECrypto", "BadPaddingException: " + bpe.getMessage());
			Logger.logException(bpe);
		}
		
		return encryptedData;
	}

    /**
     * Reverses encryptAes: optional URL-decoding, Base64 decoding, then AES/CBC with the same key
     * and IV. urlDecode must match the urlEncode used when encrypting, since URLDecoder turns a
     * raw '+' into a space and corrupts the Base64. Text encrypted under a key replaced by a later
     * init usually fails with BadPaddingException, giving null.
     */
    public String decryptAes(String encryptedString, boolean urlDecode) {

        try {
	        encryptedString = urlDecode ? URLDecoder.decode(encryptedString, "UTF-8") : encryptedString;
	        byte[] encryptedBytes = Base64Codec.decode(encryptedString);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
	        IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes("UTF-8"));
	        cipher.init(Cipher.DECRYPT_MODE, aesKey, iv);
            byte[] decrypted = cipher.doFinal(encryptedBytes);
            return new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            Logger.logError("ECrypto", "UnsupportedEncodingException: " + uee.getMessage());
            Logger.logException(uee);
        } catch (InvalidKeyException ike) {
            Logger.logError("ECrypto", "InvalidKeyException: " + ike.getMessage());
            Logger.logException(ike);
        } catch (NoSuchAlgorithmException nsae) {
            Logger.logError("ECrypto", "NoSuchAlgorithmException: " + nsae.getMessage());
            Logger.logException(nsae);
        } catch (NoSuchPaddingException nspe) {
            Logger.logError("ECrypto", "NoSuchPaddingException: " + nspe.getMessage());
            Logger.logException(nspe);
        } catch (InvalidAlgorithmParameterException iape) {
            Logger.logError("ECrypto", "InvalidAlgorithmParameterException: " + iape.getMessage());
            Logger.logException(iape);
        } catch (IllegalBlockSizeException ibse) {
            Logger.logError("ECrypto", "IllegalBlockSizeException: " + ibse.getMessage());
            Logger.logException(ibse);
        } catch (BadPaddingException bpe) {
            Logger.logError("ECrypto", "BadPaddingException: " + bpe.getMessage());
            Logger.logException(bpe);
        }
        return null;
    }
	
	/**
	 * Uses PKCS#1 v1.5 padding, so the UTF-8 input must be at most the key size in bytes minus 11,
	 * e.g. 245 bytes for a 2048-bit key; longer input fails in doFinal and null is returned.
	 */
	public String encryptRsa(String plainText, boolean urlEncode) {
    	String encryptedData = null;
		try {
			PublicKey publicKey = getPublicKey();
			Cipher cipher = Cipher.getInstance("RSA/None/PKCS1PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		    byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
			encryptedData = new String(Base64Codec.encode(encrypted));
			encryptedData = urlEncode ? URLEncoder.encode(encryptedData, "UTF-8") : encryptedData;
		} catch (InvalidKeyException ike) {
			Logger.logError("ECrypto", "InvalidKeyException: " + ike.getMessage());
			Logger.logException(ike);
		} catch (NoSuchAlgorithmException nsae) {
			Logger.logError("ECrypto", "NoSuchAlgorithmException: " + nsae.getMessage());
			Logger.logException(nsae);
		} catch (NoSuchPaddingException nspe) {
			Logger.logError("ECrypto", "NoSuchPaddingException: " + nspe.getMessage());
			Logger.logException(nspe);
		} catch (IllegalBlockSizeException ibse) {
			Logger.logError("ECrypto", "IllegalBlockSizeException: " + ibse.getMessage());
			Logger.logException(ibse);
		} catch (BadPaddingException bpe) {
			Logger.logError("ECrypto", "BadPaddingException: " + bpe.getMessage());
			Logger.logException(bpe);
		} catch (IOException ioe) {
			Logger.logError("ECrypto", "IOException: " + ioe.getMessage());
			Logger.logException(ioe);
		}
		
		return encryptedData;
	}


}

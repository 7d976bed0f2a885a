package com.torverio.dalvenor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * NPDBCrypt Class - Utility to encrypt, decrypt and hash strings
 * 
 */
public class NPDBCrypt {

	private final static String encrAlgortihm = "DESede";
	private final static String cpTransformation = "DESede/ECB/PKCS5Padding";
	private static SecretKeySpec key = null;
	private static Cipher cp_encrypt = null;
	private static Cipher cp_decrypt = null;
	private static final String getKeySQLStr = "SELECT key_value FROM private_key WHERE key_nm = 'FINANCIAL_KEY'";
	
	public static synchronized void initialize(Connection con) throws SQLException, ProcessException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		byte[] keyData = null;
		try {
			stmt = con.prepareStatement(getKeySQLStr);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Get the base64 encoded key bytes
				keyData = rs.getString(1).getBytes();
			}
			if (keyData == null){
				// Nothing to do
			} else {
				// Since the key is base64 encoded, now decode it
				keyData = Base64.decodeBase64(keyData);
				DESedeKeySpec desKey = new DESedeKeySpec(keyData);
				key = new SecretKeySpec(desKey.getKey(),encrAlgortihm);
				cp_encrypt = Cipher.getInstance(cpTransformation);
				cp_decrypt = Cipher.getInstance(cpTransformation);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new ProcessException("Encountered a problem loading the financial_key",e);
		} finally {
			if (rs != null){
				rs.close();
			}
			if (stmt != null){
				stmt.close();
			}
		}
	}

	/**
	 * Encrypt the given string 
	 * 	
	 * @param input
	 * @return the Base64 encoded encrypted string
	 */
	public static synchronized String encrypt(String input) throws ProcessException {
		try {
			if (input == null || input.equals("")) {
				return EQRSConst.EMPTY_STR;
			}
			cp_encrypt.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrData = cp_encrypt.doFinal(input.getBytes());
			return new String(Base64.encodeBase64(encrData));		
		} catch (Throwable e) {
			e.printStackTrace();
			throw new ProcessException("Encountered problem encrypting data",e);
		}			
	}

	/**
	 * Decrypts the given string
	 * 
	 * @param input
	 * @return the decrypted string
	 */
	public static synchronized String decrypt(String input) throws ProcessException {
		try {
			if (input == null || input.equals("")) {
				return EQRSConst.EMPTY_STR;
			}
			byte[] encrData = Base64.decodeBase64(input.getBytes());
			cp_decrypt.init(Cipher.DECRYPT_MODE, key); 
			return new String(cp_decrypt.doFinal(encrData));
		} catch (Throwable e) {
			e.printStackTrace();
			throw new ProcessException("Encountered problem decrypting data",e);
		}
	}

    /**
     * Computes the SHA-1 signature for the given string. The signature bytes 
     * are returned as a Base64 String.
     * 
     * @param input
     * @return the Base64 encoded hash, or null if input is null
     */
    public static String hash(String input) {
    	if(input == null) {
    		return null;
    	}
        byte[] hashData = DigestUtils.sha(input);
	return new String(Base64.encodeBase64(hashData));
    }
}

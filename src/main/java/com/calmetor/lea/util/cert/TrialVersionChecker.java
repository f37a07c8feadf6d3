/*
 * Validates trial keys and schedules the end of a trial. A trial key is an MD2-based hex string of
 * the host's IP address, host name or UUIDGen node value. The expiry is an epoch-millisecond
 * count, encrypted with Triple DES in CBC mode under a fixed key and IV and written as
 * hyphen-separated unsigned decimal bytes. registerExpireProgram decrypts that text and hands the
 * time to LicenseExpirer, which close later cancels.
 */
package com.calmetor.lea.util.cert;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TrialVersionChecker {

	public final String ENCRYPT_SPLIT_CHARACTER = "/";
	public final String algorithm = "DESede";
	public final String transformation = "DESede" + "/CBC/PKCS5Padding";
	public final String keyValue = "TRIAL_KEY_PLACEHOLDER_24";
	LicenseExpirer leRunner = null;
	private IvParameterSpec iv = new IvParameterSpec(new byte[8]);
	private SecretKey sKey = null;
	
	public TrialVersionChecker() throws Exception
	{
		// DESedeKeySpec needs at least 24 key bytes and uses the first 24.
		DESedeKeySpec keySpec = new DESedeKeySpec(keyValue.getBytes());
		sKey = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);
	}
	
	/**
	 * Lowercases and removes hyphens before hashing, so AB-CD and abcd give the same result. The
	 * output is formatted like CertUtil.encrypt.
	 */
	public String messageDigest(String source) throws Exception {
		source = source.toLowerCase();
		source = source.replaceAll("-", "");
		MessageDigest md2 = MessageDigest.getInstance("MD2");
		byte[] result = md2.digest(source.getBytes());
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < result.length;i++) {
			if( i != 0 )  sb.append(" ");
			sb.append( Integer.toHexString( result[i] & 0xFFF ).toUpperCase());
		}
		return sb.toString();
	}
	
	public String encrypt(String key) throws Exception {
		Cipher encrypter = Cipher.getInstance(transformation);
		encrypter.init(Cipher.ENCRYPT_MODE, sKey, iv);
		byte[] encrypted = encrypter.doFinal(key.getBytes());
		return getString(encrypted);
	}
	
	/**
	 * Reverses encrypt only under the same key and IV. Text not in getString form fails.
	 */
	public String decrypt(String key) throws Exception {
		Cipher decrypter = Cipher.getInstance(transformation);
		decrypter.init(Cipher.DECRYPT_MODE, sKey, iv);
		byte[] decrypted = decrypter
				.doFinal(getBytes(key));
		return new String(decrypted);
	}

	/**
	 * Lookup failures are not caught here, so a failing IP lookup throws before the host name and
	 * node value are tried.
	 */
	public boolean checkCert(String key) throws Exception {
		key = key.trim();
		String ipPassWord = CertUtil.getIPPassWord();
		String ipEncoded = messageDigest(ipPassWord).trim();
		if(ipEncoded.equals(key)) {
			return true;
		}
		String dnPassWord = CertUtil.getDNPassWord();
		String dnEncoded = messageDigest(dnPassWord).trim();
		if(dnEncoded.equals(key)) {
			return true;
		}
		String macAddress = CertUtil.getMacAddress();
		String macEncoded = messageDigest(macAddress).trim();
		if( macEncoded.equals(key) ) return true;
		return false;
	}

	/**
	 * Any failure, including null input, non-numeric tokens or bad padding, is printed and
	 * rethrown. leRunner is set only after scheduling succeeds.
	 */
	public void registerExpireProgram(String encryptedTime) throws Exception{
		try {
			long expireTime = Long.parseLong(decrypt(encryptedTime.trim()));
			LicenseExpirer le = new LicenseExpirer(expireTime);
			le.registerSchedule();
			leRunner = le; 
		} catch(Exception e) {
			System.out.println("Trial Version Key is maybe cracked");
			throw e;
		}
	}
	
	public void close()
	{
		if( leRunner != null ) leRunner.close();
	}

	/**
	 * Writes each byte as unsigned decimal, joined by hyphens: {5, -1} gives 5-255.
	 */
	private static String getString( byte[] bytes ){
		StringBuffer sb =new StringBuffer();
		for(int i=0; i< bytes.length;i++){
			byte b = bytes[i];
			sb.append( b & 0xFF);
			if(i+1 < bytes.length){
				sb.append("-");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Parses that form back: 255 casts to byte -1, and empty tokens are skipped.
	 */
	private static byte[] getBytes( String str ){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		StringTokenizer st = new StringTokenizer( str,"-",false );
		while(st.hasMoreTokens()){
			String s = st.nextToken();
			int i = Integer.parseInt(s);
			byte b = (byte)i;
			bos.write(b);
		}
		return bos.toByteArray();
	}

	/**
	 * Encrypts the current time, so registration finds it reached and the process exits at once or
	 * nearly so.
	 */
	public static void main(String[] args) throws Exception {
		TrialVersionChecker tvc = new TrialVersionChecker();
		
		String ip = "203.0.113.35";
		long expireTime = System.currentTimeMillis();
		System.out.println("IP:"+ip);
		System.out.println("EXPIRE:"+expireTime);
		String md2Key = tvc.messageDigest(ip);
		String encryptedExpireTime = tvc.encrypt(Long.toString(expireTime));
		System.out.println("MD2 Key:"+md2Key);
		System.out.println("DES Expire Time:"+encryptedExpireTime);
		System.out.println(tvc.checkCert(md2Key));
		tvc.registerExpireProgram(encryptedExpireTime);
	}
}

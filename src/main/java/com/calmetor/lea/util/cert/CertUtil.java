/*
 * Decides whether this installation is certified. Checking is skipped when either of two named
 * classes loads. Otherwise CERT.KEY is read from certification.ini, and checkCert compares it with
 * MD5-based hex strings built from the local IP address, the host name and a UUIDGen node value.
 * When none match, a TrialVersionChecker gets a second try. If it accepts the key, it schedules
 * process exit at the time encrypted in CERT.EXT. The accepted checker is kept in a static field
 * so repeated calls register one expiry, and close cancels it.
 */
package com.calmetor.lea.util.cert;

import com.eaio.util.lang.Hex;
import com.eaio.uuid.UUIDGen;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Properties;

public class CertUtil {
	/**
	 * Set by the first trial registration only; later calls leave it as it is.
	 */
	private static TrialVersionChecker tvChecker = null;
	
	public static void close() 
	{
		if( tvChecker != null ) tvChecker.close();
	}
	
	/**
	 * Returns true for a host-bound key, or for a trial key whose expiry was registered.
	 * Exceptions from the trial path propagate rather than turning into false.
	 */
	public static boolean checkCertification( Properties certProp ) throws Exception{
		
		String certKey =  certProp.getProperty("CERT.KEY");
		if( certKey == null ){
			System.out.println("Can not found CERT.KEY=:");
			return false;
		}
		
		if( !checkCert( certKey ) ){
			TrialVersionChecker tvc =  new TrialVersionChecker();
			String expireInfo = certProp.getProperty("CERT.EXT");
			
			// A missing CERT.EXT still reaches registerExpireProgram here, which then throws.
			if( !certKey.equals(expireInfo) && tvc.checkCert(certKey) ){
				if( tvChecker == null ){ 
					tvc.registerExpireProgram(expireInfo);
					tvChecker = tvc;
				}
			} else 	if( certKey.equals(expireInfo) ){
				if( tvChecker == null ) { 
					tvc.registerExpireProgram(expireInfo);
					tvChecker = tvc;
				}
			}else {
				System.out.println("Invalid cert key:" + certKey);
				return false;
			}
		}else{ 
			certProp = null;
		}
		return true;
	}
	
	// 인증시스템을 체크하는 가장 간단한 방법
	public static boolean checkCertification( String confDir ) throws Exception { 

		String ClassName = "com.saltlux.util.CERTUtil";
		try { 
			Class.forName( ClassName );
			return true;
		} catch( ClassNotFoundException e ) { 
			ClassName = "com.saltlux.tms3.util.ResourceManager";
            try { 
                Class.forName( ClassName );
                return true;
            }catch( ClassNotFoundException notFound ) {}
			
			Properties certProp =  new Properties();
			
			File oConfFile = new File(confDir, "certification.ini");
			
			// Writes a template file with a default CERT.KEY and reports failure, so the next run
			// reads that file.
			if( !oConfFile.exists() ){
				System.out.println("Can not found certification.ini:" + confDir);
				BufferedWriter out = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( oConfFile ) ) );
				
				String str = "##########################\n" +
		         "#[IN2] certification\n" + 
		         "##########################\n"+
		        "CERT.KEY=FF4 FD4 FBA F9F 78 FCA 4D F9E FC1 FDB 63 FAD 1D 7F 63 72\n" ;
		        			
				out.write(str);
				out.close();
						
				return false;
			}else{
				FileInputStream oCert =  new FileInputStream( oConfFile );  
				certProp.load( oCert );	
				oCert.close();
				oCert = null;
				
				return checkCertification( certProp );
			}
		}
	}
	
	/**
	 * Tries, in order, the fixed literal, then the IP address and the host name with both digest
	 * formats, then the UUIDGen node value with the current format only. The key must be non-null.
	 */
	public static boolean checkCert( String key ) throws Exception {

		key = key.trim();
		
		String defaultMD5Key = "MASTER_KEY_PLACEHOLDER";
		if(key.equals(defaultMD5Key)) return true;
		
		// I.P 가 없는 경우 Key 검사 에러가 난다.
		try{
			String ipPassWord = getIPPassWord();
			String ipEncoded = encrypt(ipPassWord).trim();
			if( ipEncoded.equals(key) ){
				return true;
			}else{
				ipEncoded = oldEncrypt(ipPassWord).trim();
				if( ipEncoded.equals(key) ){ 
					return true;
				}
			}
		}catch (Exception e) {
		}

		// D.N 이 없는 경우 Key 검사 에러가 난다.
		try{
			String dnPassWord = getDNPassWord();
			String dnEncoded = encrypt(dnPassWord).trim();
			if( dnEncoded.equals(key) ) return true;
			else{ 
		        dnEncoded = oldEncrypt(dnPassWord).trim();
		        if( dnEncoded.equals(key) ) return true;
			}
		}catch (Exception e) {
		}
		
		// Unlike the two steps above, a failure here propagates to the caller.
		String macAddress = getMacAddress();
		String macEncoded = encrypt(macAddress).trim();
		if( macEncoded.equals(key) ) return true;
		
		return false;
	
	}
	
	
	public static String getDNPassWord() throws Exception {
		String localDN = InetAddress.getLocalHost().getHostName();
		return localDN.toLowerCase();
	}
	
	public static String getIPPassWord() throws Exception {
		String localIp = InetAddress.getLocalHost().getHostAddress();
		return localIp;
	}	
	
	/**
	 * Renders UUIDGen's clock sequence and node value through Hex.append with 12 as the length.
	 * TrialVersionChecker hashes the same string.
	 */
	public static String getMacAddress() throws Exception {
		
		StringBuilder out = new StringBuilder(36);
		long clockSeqAndNode = UUIDGen.getClockSeqAndNode();
		String macAddress =Hex.append(out, clockSeqAndNode, 12).toString(); 
		
		return macAddress;
	}
	
	
	public static String getDNPassWord( String hostname ) throws Exception {
		String verifyName = java.net.InetAddress.getByName(hostname).getHostName();
		return verifyName.toLowerCase();
	}
	
	/**
	 * Resolves the argument and returns the lowercased host name, not an address.
	 */
	public static String getIPPassWord( String ipaddr) throws Exception {		
		String verifyName = java.net.InetAddress.getByName(ipaddr).getHostName();
		return verifyName.toLowerCase();
	}
	
	/**
	 * Hashes the platform-default bytes with MD5 and writes each digest byte as uppercase hex,
	 * space-separated and unpadded. The 0xFFF mask keeps sign-extension bits, so byte -1 becomes
	 * FFF and byte 10 becomes A.
	 */
	public static String encrypt(String key) throws Exception {
		byte[] target = key.getBytes();
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] result = md5.digest(target);
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < result.length;i++) {
			if( i != 0 )  sb.append(" ");
			sb.append( Integer.toHexString( result[i] & 0xFFF ).toUpperCase());
		}
		return sb.toString();
	}
	
	/**
	 * Same format with a 0xFF mask, so byte -1 becomes FF. checkCert accepts either form.
	 */
	private static String oldEncrypt(String key) throws Exception {
		byte[] target = key.getBytes();
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] result = md5.digest(target);
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < result.length;i++) {
			if( i != 0 )  sb.append(" ");
			sb.append( Integer.toHexString( result[i] & 0xFF ).toUpperCase());
		}
		return sb.toString();
	}
	
	public static void main(String args[]) throws Exception{
	
		checkCertification( "../rsc" );

	}
	
}

/*
 * Reads APK signing certificates and reduces each to a public-key string that can be compared.
 * getInstallEdSign and getUnInstallSign both pass the first signature to parseSignature. That
 * method parses the X.509 certificate and keeps the text between "modulus" and "public" in the
 * key's string form, with non-word characters removed. The installed variant also stores an
 * uppercase MD5 hex digest of that string. isSameSign and isCompareSign compare these strings,
 * while the three-argument parseSignature appends an app's label and modulus text to a file.
 */
package com.sellelix.Common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.sellelix.Data.ApkInfoData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ApkInfoUtil {
	/**
	 * Shared digest object, replaced by a fresh instance on each getInstallEdSign call that
	 * reaches the hashing step.
	 */
	static MessageDigest md5;
	public static ApkInfoData getInstallEdSign(Context context,String packageName) {
		String tmpstr="";
		PackageInfo mPackageInfo;
		ApkInfoData mApkInfoData=null;
		try {
			mPackageInfo = context
					.getPackageManager().getPackageInfo(
							packageName,
							PackageManager.GET_SIGNATURES);
			Signature[] sigs = mPackageInfo.signatures;
			// Only the first signature is used; a package with no signatures returns null.
			if(sigs!=null&&sigs.length>0){
				mApkInfoData = new ApkInfoData();
				parseSignature(sigs[0].toByteArray(),mApkInfoData);
				tmpstr=mApkInfoData.getStrPulbicKey();
				// The digest is built only when parsing produced a key; any exception in the whole
				// lookup, including an unknown package, returns null.
				if(tmpstr!=null){
					try {
						md5 = MessageDigest.getInstance("MD5");
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					tmpstr=mApkInfoData.getStrPulbicKey();
					// The hash covers the platform-default encoded bytes of the key string, so any
					// change in that string changes strMD5Key.
					md5.update(tmpstr.getBytes());
					mApkInfoData.strMD5Key=byte2hex(md5.digest());
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			mApkInfoData=null;
		}
		return mApkInfoData;
	}


	private static void  parseSignature(byte[] signature,ApkInfoData mApkInfoData) {
		try {
			mApkInfoData.setStrSignature(String.valueOf(signature));
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			String pubKey = cert.getPublicKey().toString();
			String signNumber = cert.getSerialNumber().toString();
			System.out.println("pubKey"+pubKey);
			System.out.println("signNumber"+signNumber);
			mApkInfoData.setStrKey(pubKey);
			mApkInfoData.setStrNumber(signNumber);
			// If the key text reads "RSA modulus=ab:cd public exponent=10001", splitting on
			// "modulus" and then on "public" leaves "=ab:cd", and the non-word stripping below
			// turns it into "abcd". Text without "modulus" makes index 1 throw, which is caught
			// and leaves the key null.
			mApkInfoData
					.setStrPulbicKey(pubKey
							.split("modulus")[1].split("public")[0].trim().replace("[^\\w]*", "").trim());
			// "[^\\w]*" matches any run of characters other than letters, digits and underscore,
			// so replaceAll deletes them all.
			mApkInfoData.setStrPulbicKey(mApkInfoData.getStrPulbicKey().replaceAll("[^\\w]*", ""));
			System.out.println(mApkInfoData.getStrPulbicKey());
		} catch (CertificateException e) {
			e.printStackTrace();
			mApkInfoData.setStrPulbicKey(null);
		}catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
			mApkInfoData.setStrPulbicKey(null);
		}
	}
	
	/**
	 * Applies the same parsing to an APK file that is not installed, with no MD5 step; an archive
	 * the package manager cannot read gives null info and a null result.
	 */
	public static ApkInfoData getUnInstallSign(Context context,String filePath) {
		ApkInfoData mApkInfoData=null;
		PackageInfo newInfo = context.getPackageManager()
				.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
		if (newInfo != null && newInfo.signatures!=null&&newInfo.signatures.length>0) {
			 mApkInfoData = new ApkInfoData();
			 parseSignature(newInfo.signatures[0].toByteArray(),mApkInfoData);
		}
		return mApkInfoData;
	}

	public static boolean isSameSign(Context context, String filePath,String packageName) {
		ApkInfoData mApkInfoDataY;
		ApkInfoData mApkInfoDataN;
		boolean flag=false;
		mApkInfoDataY=getInstallEdSign(context,packageName);
		mApkInfoDataN=getUnInstallSign(context,filePath);
		// The keys are compared as strings, and the result is false whenever either side is
		// missing or the installed key could not be extracted.
		if(mApkInfoDataY!=null&&mApkInfoDataN!=null&&mApkInfoDataY.getStrPulbicKey()!=null)
			flag=(mApkInfoDataY.getStrPulbicKey().equals(mApkInfoDataN.getStrPulbicKey()));
		return flag;
	}
	public static boolean isCompareSign(Context context, String strSign,String packageName) {
		ApkInfoData mApkInfoDataY;
		boolean flag=false;
		mApkInfoDataY=getInstallEdSign(context,packageName);
		if(mApkInfoDataY!=null&&mApkInfoDataY.getStrPulbicKey()!=null)
			flag=(mApkInfoDataY.getStrPulbicKey().trim().equals(strSign.trim()));
		return flag;
	}
	public static  void parseSignature(Context context,PackageInfo info,File file) {
		Signature[] tmpsigs=info.signatures;
		if(tmpsigs!=null&&tmpsigs[0]!=null){
			byte[] signature =tmpsigs[0].toByteArray();
			try {
				StringBuilder build = new StringBuilder("");
				// The signed decimal value of each byte is concatenated, only for the log output
				// below.
				for (byte b : signature) {
					build.append(b);
				}
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				System.out.println("signatur"+signature.length);
				X509Certificate cert = (X509Certificate)certFactory .generateCertificate(new ByteArrayInputStream(signature));
				String pubKey = cert.getPublicKey().toString();
				String signNumber = cert.getSerialNumber().toString();
				System.out.println("pubKey===="+pubKey);
				System.out.println("signNumber===="+signNumber);
				System.out.println("-------------------------------------------------------");
				System.out.println("signature===="+build.toString());
				System.out.println("-------------------------------------------------------");
				// The modulus text runs from just after "modulus: ", nine characters, up to the
				// next line break after "modulus:".
				System.out.println("pulbickey===="+pubKey.substring(pubKey.indexOf("modulus: ")+9,pubKey.indexOf("\n",pubKey.indexOf("modulus:"))));
				try {
					FileWriter writer;
					// The file is opened in append mode, so each call adds one line holding the
					// app label followed by the modulus text.
					writer = new FileWriter(file,true);
					writer.write("\n"+info.applicationInfo.loadLabel(context.getPackageManager()).toString()+"pulbickey===="+pubKey.substring(pubKey.indexOf("modulus: ")+9,pubKey.indexOf("\n",pubKey.indexOf("modulus:"))));
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
	private static String byte2hex(byte[] b) {
        StringBuffer sb=new StringBuffer();
        String stmp = "";
        for(int n=0;n<b.length;n++) {
            // Masking with 0xFF makes negative bytes positive: -1 gives "ff" and 10 gives "a",
            // padded to "0a", and the upper-casing below yields "FF0A".
            stmp=Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length()==1)? "0"+stmp:stmp);
           
        }
        return sb.toString().toUpperCase();
    }
}

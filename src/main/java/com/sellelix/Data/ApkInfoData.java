/*
 * Carries check values for one APK: a package name, an MD5 key and a result string, plus a key,
 * number, signature and public key that are reached through getters and setters. Each accessor
 * only reads or writes its one field.
 */
package com.sellelix.Data;

public class ApkInfoData {
	private String strKey;
	public String strMD5Key;
	public String strKeyResult;
	private String strNumber;
	public String strPackageName;
	private String strSignature;
	private String strPulbicKey;
	public String getStrKey() {
		return strKey;
	}
	public void setStrKey(String strKey) {
		this.strKey = strKey;
	}
	public String getStrNumber() {
		return strNumber;
	}
	public void setStrNumber(String strNumber) {
		this.strNumber = strNumber;
	}
	public String getStrSignature() {
		return strSignature;
	}
	public void setStrSignature(String strSignature) {
		this.strSignature = strSignature;
	}
	public String getStrPulbicKey() {
		return strPulbicKey;
	}
	public void setStrPulbicKey(String strPulbicKey) {
		this.strPulbicKey = strPulbicKey;
	}

}

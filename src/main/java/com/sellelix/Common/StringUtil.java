/*
 * Decodes framed response bytes and formats strings. Jzip reads a one-byte header, then either
 * inflates the rest with unGlib or decodes it directly as UTF-8. encode escapes a string for XML
 * with numeric character references, getExtString pulls out a file extension, and
 * resultBitTranslate turns a byte count into a short size label.
 */
package com.sellelix.Common;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class StringUtil {
	// 0表示不压缩
	public static final byte HEADER_NORMAL = 00;
	// 1表示GLib压缩
	public static final byte HEADER_COMPRESSED = 01;

	/**
	 * glibbytes must hold at least one byte, or indexing throws. A header other than 0 or 1
	 * returns null. If inflating yields nothing, the whole array, header byte included, is decoded
	 * as UTF-8.
	 */
	public static String Jzip(byte[] glibbytes) {
		if (glibbytes[0] == HEADER_COMPRESSED) {
			byte[] resultBytes = unGlib(glibbytes, 1, glibbytes.length - 1);
			if (resultBytes == null || resultBytes.length <= 0) {
				try {
					return new String(glibbytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				try {
					return new String(resultBytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else if (glibbytes[0] == HEADER_NORMAL) {
			byte[] byteRemoveHeaderFlag = new byte[glibbytes.length - 1];
			System.arraycopy(glibbytes, 1, byteRemoveHeaderFlag, 0, byteRemoveHeaderFlag.length);
			try {
				return new String(byteRemoveHeaderFlag, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Inflates length bytes from offset in zlib format, reading up to 1024 bytes per call until
	 * inflate returns 0. inflate also returns 0 when it needs more input or a dictionary, so
	 * truncated input returns whatever was decoded so far. Malformed data returns null.
	 */
	public static byte[] unGlib(byte[] input, int offset, int length) {
		Inflater decompresser = new Inflater();
		decompresser.setInput(input, offset, length);
		byte[] buff = new byte[1024];
		byte[] reBytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int resultLength = decompresser.inflate(buff);// 解压缩
			while (resultLength > 0) {
				baos.write(buff, 0, resultLength);
				resultLength = decompresser.inflate(buff);
			}
			reBytes = baos.toByteArray();
		} catch (DataFormatException e) {
			// 数据格式错误时返回 null
		} finally {
			try {
				// end frees the Inflater's native memory and must run even when inflation fails.
				decompresser.end();
			} catch (Exception e) {
			}
			try {
				baos.close();
			} catch (Exception e) {
			}
		}
		return reBytes;
	}

	/**
	 * Escapes the five XML special characters. Characters 128-255 become two-digit hex padded with
	 * "00", e.g. 0xE9 gives "&#x00e9;". Characters from 256 up use their own hex, e.g. 0x4E2D
	 * gives "&#x4e2d;". Empty input returns a single space, and null throws.
	 */
	public static String encode(String value){
		char[] utfBytes = value.toCharArray();
		StringBuffer stringBuffer = new StringBuffer();

		for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
		    if (utfBytes[byteIndex] == '&') {
		        stringBuffer.append("&amp;");
		        continue;
		    } else if (utfBytes[byteIndex] == '<') {
		        stringBuffer.append("&lt;");
		        continue;
		    } else if (utfBytes[byteIndex] == '>') {
		        stringBuffer.append("&gt;");
		        continue;
		    } else if (utfBytes[byteIndex] == '"') {
		        stringBuffer.append("&quot;");
		        continue;
		    } else if (utfBytes[byteIndex] == '\'') {
		        stringBuffer.append("&apos;");
		        continue;
		    } else {
		        // A high surrogate followed by a low one yields a code point above 0xFFFF. Its hex
		        // has more than two digits, and the extra index step skips the low surrogate, so
		        // U+1F600 becomes "&#x1f600;".
		        int codePoint = Character.codePointAt(utfBytes, byteIndex);
		        String hexB = Integer.toHexString(codePoint);
		        if(hexB.length() == 2 && utfBytes[byteIndex]>127){
		            stringBuffer.append("&#x").append("00").append(hexB).append(";");
		        }else if(hexB.length()>2){
		            stringBuffer.append("&#x").append(hexB).append(";");
		            byteIndex += Character.charCount(codePoint) - 1;
		        }else{
		            // ASCII characters other than the five specials pass through unchanged, for
		            // example 'A' (hex 41) and a newline (hex a).
		            stringBuffer.append(utfBytes[byteIndex]);
		        }
		    }
		}
		if (stringBuffer.length() == 0) {
		    stringBuffer.append(" ");
		}
		return stringBuffer.toString();
	}
	
	/**
	 * 获取文件后缀
	 */
	public static String getExtString(String str){
		// Returns everything from the last dot on, dot included, so "a.tar.gz" gives ".gz". No dot
		// gives "", and null throws.
		int begin = str.lastIndexOf(".");
		if (begin < 0) {
			return "";
		}
		return str.substring(begin);
	}
	
	// 转换大小输出格式
	public static String resultBitTranslate(float result) {
	      String state = "0";
		// Values within 0.00001 of zero count as zero and give "0KB".
		if(result>-0.00001&&result<0.00001){    
			state = state+"KB"; 
		}else{
	    	     int boundMillionTranslate = 1024 * 1024;
	    	     int boundKilometerTranslate = 1024;
	    	     // The default-locale formatter sets the decimal separator and grouping, so output
	    	     // can differ between locales.
	    	     DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		    	 df.setMaximumFractionDigits(2);//设置要保留的小数位
			     // The bounds are strict. 1536 gives "1.5KB" and 3145728 gives "3MB", but exactly
			     // 1024 falls through to "1024.0bit", as does any negative value, so -5 gives
			     // "-5.0bit".
			     if (result > boundMillionTranslate) {
			    	    float valueTranslate = result / boundMillionTranslate;
					    state = String.valueOf(df.format(valueTranslate));
					    state += "MB";
				} else if (result > boundKilometerTranslate) {
					    float valueTranslate = result / boundKilometerTranslate;
					    state = String.valueOf(df.format(valueTranslate));
					    state += "KB";
				} else {
					    state = String.valueOf(result);
					    state += "bit";
				}
		}
	    return state;
	}
}

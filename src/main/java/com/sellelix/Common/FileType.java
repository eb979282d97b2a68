package com.sellelix.Common;

import java.io.File;

public class FileType {

	/**
	 * 从文件扩展名，获得intent的MIME Type，默认Type为*
	 */
	public static String getMIMEType(File file) {
		String type;
		String fileName = file.getName();
		String end = fileName.substring(
				fileName.lastIndexOf(".") + 1).toLowerCase();
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (!end.equals("apk")) {
			type += "/*";
		}
		return type;
	}
}

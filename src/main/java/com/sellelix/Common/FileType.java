/*
 * Gets a File's MIME type from its name alone, through Utility.getMIMEType.
 */
package com.sellelix.Common;

import java.io.File;

public class FileType {

	/**
	 * 从文件扩展名，获得intent的MIME Type，默认Type为*
	 */
	public static String getMIMEType(File file) {
		return com.sellelix.common.Utility.getMIMEType(file.getName());
	}
}

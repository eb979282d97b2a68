/*
 * Reads and writes byte files on external storage in two folders: cached images as .png files
 * under sellelix/.Picture and protocol data as .xml files under sellelix/Protocel. Each path
 * helper creates its folder when it is missing. The public readers and writers first check that
 * external storage is mounted and otherwise return null or false, and they also return null or
 * false when an I/O error occurs.
 */
package com.sellelix.Common;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil
{
	/**
	 * 判断SD卡是否存在
	 */
	public static boolean haveSDCard()
	{
		// True only in the MEDIA_MOUNTED state, so media that is read-only or shared counts as
		// absent.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取图片文件夹路径
	 *
	 * @return
	 */
	private static String getIconPath()
	{
		File sdcardPath = Environment.getExternalStorageDirectory();
		String iConPath = sdcardPath.getPath() + "/sellelix/.Picture/";

		File downFilePath = new File(iConPath);
		if (!downFilePath.exists())
		{
			downFilePath.mkdirs();
		}

		return iConPath;
	}

	/**
	 * 获取sdcard目录路径
	 *
	 * @return
	 */
	private static String getSdcardPath(String folderPath)
	{
		File sdcardPath = Environment.getExternalStorageDirectory();
		// folderPath is appended directly, so it must start with a separator, for example
		// "/sellelix/x" and not "sellelix/x".
		String path = sdcardPath.getPath() + folderPath;

		File downFilePath = new File(path);
		if (!downFilePath.exists())
		{
			downFilePath.mkdirs();
		}
		return path;
	}

	public static boolean saveBytesToFile(byte buffer[], String iconName)
	{

		// Names that are null or that start with an underscore are rejected before any file
		// access.
		if (iconName == null || iconName.indexOf("_") == 0)
			return false;

		boolean isSave = true;

		if (!haveSDCard())
			return false;

		File file = new File(getIconPath() + iconName + ".png");

		// The old file is deleted and a new one created, so the append-mode stream below writes
		// from the start of an empty file.
		if (file.exists())
			file.delete();
		try
		{
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file, true);
			fos.write(buffer);
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isSave = false;
		}
		return isSave;
	}

	public static byte[] getBytesFromFile(String name)
	{
		byte[] buffer = null;
		if (name == null)
			return null;
		if (!haveSDCard())
			return null;
		File file = new File(getIconPath() + name + ".png");
		if (!file.exists())
			return null;
		try
		{
			FileInputStream fis = new FileInputStream(file);
			// The buffer size comes from available(), which for a newly opened local file is the
			// number of bytes left to read; one read call then fills the buffer.
			int length = fis.available();
			buffer = new byte[length];
			fis.read(buffer);
			fis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return buffer;
	}

	private static String getProtocelPath()
	{
		File sdcardPath = Environment.getExternalStorageDirectory();
		String iConPath = sdcardPath.getPath() + "/sellelix/Protocel/";

		File downFilePath = new File(iConPath);
		if (!downFilePath.exists())
		{
			downFilePath.mkdirs();
		}

		return iConPath;
	}

	public static boolean saveProtocelToFile(byte buffer[], String protocelName)
	{
		boolean isSave = true;

		if (!haveSDCard())
			return false;

		// A null name produces a file literally named "null.xml", because this writer has no null
		// check.
		File file = new File(getProtocelPath() + protocelName + ".xml");

		try
		{
			if (file.exists())
				file.delete();
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file, true);
			fos.write(buffer);
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isSave = false;
		}
		return isSave;
	}

	public static boolean deleteFile(String path)
	{
		File file = new File(path);
		return file.delete();
	}
	
	public static boolean isFileExists(String path)
	{
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Returns an open stream that the caller owns and must close; a null return means the name is
	 * null, storage is not mounted, the file is missing or it could not be opened.
	 */
	public static InputStream getInputStreamFromFile(String protocelName)
	{
		InputStream is = null;
		if (protocelName == null)
			return null;
		if (!haveSDCard())
			return null;
		File file = new File(getProtocelPath() + protocelName + ".xml");
		if (!file.exists())
			return null;

			try {
				is = new FileInputStream(file);
			} catch (Exception e) {
			e.printStackTrace();
				is = null;
			}
		return is;
	}

	public static byte[] getProtocolFromFile(String protocelName)
	{
		byte[] buffer = null;
		if (protocelName == null)
			return null;
		if (!haveSDCard())
			return null;
		File file = new File(getProtocelPath() + protocelName + ".xml");
		if (!file.exists())
			return null;
		try
		{
			FileInputStream fis = new FileInputStream(file);
			int length = fis.available();
			buffer = new byte[length];
			fis.read(buffer);
			fis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			buffer = null;
		}
		return buffer;
	}

	public static boolean deleteProtocolFromFile(String protocolName)
	{
		if (protocolName == null)
			return false;
		if (!haveSDCard())
			return false;
		// Returns the result of File.delete, so a missing file also gives false.
		return deleteFile(getProtocelPath() + protocolName + ".xml");
	}
}

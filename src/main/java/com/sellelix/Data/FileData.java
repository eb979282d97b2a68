/*
 * Tracks one downloadable file: URL, name, extension, path, size, hash, MIME type, timing and
 * progress figures, plus a state code and an operation code. A new instance starts at
 * STATE_UNDOWNLOAD with OPERATION_STOP. The state codes run 0 to 6 from download through install.
 * It is Serializable, and PackageData and ManagerData inherit these fields.
 */
package com.sellelix.Data;

import java.io.Serializable;

public class FileData implements Serializable{
	// 内部状态
	public static final int STATE_UNDOWNLOAD = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DOWNLOADINGERROR = 2;
	public static final int STATE_DOWNLOADFINISHED = 3;
	public static final int STATE_INSTALLING = 4;
	public static final int STATE_INSTALLINGERROR = 5;
	public static final int STATE_INSTALLFINISHED = 6;
	// 内部操作
	public static final int OPERATION_STOP = 0;
	public static final int OPERATION_START = 1;
	public static final int OPERATION_PAUSE = 2;
	public static final int OPERATION_RETRY = 3;
	public static final int OPERATION_WAIT = 4;
	
	public long fileCreateTime;
	public long fileDownloadingTime;
	public long fileInstallTime;
	public long fileDownloadSize;
	public long fileDownloadingSpeed;
	public long fileDownloadingSize;
	public String fileUrl;
	public String fileName;
	public String fileExtName;
	public int fileSize;
	public String filePath;
	public int fileHashCode;
	public String fileMIME;
	public int fileState = STATE_UNDOWNLOAD;
	public int fileOperation = OPERATION_STOP;
}

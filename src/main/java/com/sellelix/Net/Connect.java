/*
 * Performs the app's HTTP work on Android: XML POST requests with retries, image fetches decoded
 * to size-limited bitmaps, and resumable file downloads fetched in ranged chunks. Each request
 * picks a direct or HTTP-proxy connection from the active network's type or APN name, read through
 * ConnectivityManager. Downloads run through AttemptReceiveFile, which prepares the target and
 * temp files in openFileConn, opens a ranged stream in openNetConn, then copies it in ReceiveFile
 * or ReceiveUpdateFile, repeating chunk by chunk until the total length is written. Progress and
 * status live in the shared DownListData and are posted to a UI handler; cancellation goes through
 * this object's NowState, the item's NowState of 5, or the static BitmapCancel flag.
 */
package com.sellelix.Net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Message;

import com.sellelix.Data.AtomData;
import com.sellelix.Data.DownListData;
import com.sellelix.interfaces.IDataChange;
import com.sellelix.ui.BaseActivity;
import com.sellelix.ui.HomePageActivity;
import com.sellelix.ui.SelfDownActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class Connect {
	private static final String tag = "Connect";
	/**
	 * Last active network seen by GetApn; it is overwritten on each call but never cleared when no
	 * network is available.
	 */
	private NetworkInfo mActiveNetworkInfo;
	/**
	 * Lowercased APN name, or "wifi", written by GetApn and matched by substring in
	 * getURLConnection; it stays null until an available network has been seen once.
	 */
	private String StrConnectApnType;

	private final String StrConnectApnType_3gnet = "3gnet";
	private final String StrConnectApnType_3gwap = "3gwap";
	private final String StrConnectApnType_uninet = "uninet";
	private final String StrConnectApnType_uniwap = "uniwap";
	private final String StrConnectApnType_cmnet = "cmnet";
	private final String StrConnectApnType_cmwap = "cmwap";
	private final String StrConnectApnType_ctnet = "ctnet";
	private final String StrConnectApnType_ctwap = "ctwap";
	private final String StrConnectApnType_wifi = "wifi";
	private final String StrConnectApnType_internet = "internet";
	private final String StrConnectApnType_TMobile = "epc.tmobile.com";
	
	private static final String strUseProxy_NetType = "3gwap,uniwap,cmwap,ctwap";
	private static final String strUnUseProxy_NetType = "3gnet,uninet,cmnet,wifi,ctnet,epc.tmobile.com";
	
	/**
	 * Shared across instances, written by isNetWorking and read by the one-argument
	 * getURLConnection, so isNetWorking must run before that overload or it returns null.
	 */
	private static String ConnectType;
	
	private static final boolean isDebug = true;
	/**
	 * One decode options object shared by every instance, reset field by field in GetNetBitmap
	 * before each use.
	 */
	private static BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Static stop flag for GetNet(String, Context): its read loops exit once this turns true;
	 * GetNetBitmap clears it before each fetch.
	 */
	public static boolean BitmapCancel = false;
	int requestIndex;
    HttpURLConnection httpCon;
	private static boolean isUseHttpClient = false;
    OutputStream os;
    InputStream is;
    FileOutputStream fos;
    File file;
    File fileTemp;
    /**
     * Bytes per ranged chunk; 204801 matches the inclusive Range header bytes=N-(N+204800) that
     * openNetConn sends, so ReceiveFile can tell when a whole chunk has arrived.
     */
    int singeLength; 
    /**
     * Set by ReceiveFile/ReceiveUpdateFile: true means the chunk ended and another range must be
     * requested, false means the file is complete.
     */
    boolean isRelink;
    int minByte;

	public Connect(int requestTag) {
		singeLength = 204801;
		minByte = 102400;
	}

	public Connect() {
		singeLength = 204801;
		minByte = 102400;
		// Uses the home page as the change listener only when it already exists; otherwise
		// m_dataChange stays null.
		if (HomePageActivity.HomePage != null) {
			m_dataChange = HomePageActivity.HomePage;
		}
	}
	
	public Connect(IDataChange dataChange) {
		singeLength = 204801;
		minByte = 102400;
		m_dataChange = dataChange;
	}

	/**
	 * The logging helpers d, i and e have empty bodies, so their calls build strings but produce
	 * no output.
	 */
	private static void d(String msg) {
	}

	private static void i(String msg) {
	}
	
	private static void e(String msg) {
	}

	public void Cancel() {
		// Stops TyrGetNet at its next check; it is never reset here, so later POSTs on the same
		// instance return null.
		NowState = CANCEL;
	}

	private HttpURLConnection getURLConnection(String url, Context content)
			throws Exception {
		// Refreshes StrConnectApnType from the current network before choosing how to connect.
		GetApn(content);
		HttpURLConnection connection;
		// A null APN type means no available network has been seen, and callers then get a null
		// connection.
		if (this.StrConnectApnType == null)
			connection = null;
		else if ((this.StrConnectApnType.indexOf("3gnet") != -1)
				|| (this.StrConnectApnType.indexOf("uninet") != -1)
				|| (this.StrConnectApnType.indexOf("cmnet") != -1)
				|| (this.StrConnectApnType.indexOf("wifi") != -1)
				|| (this.StrConnectApnType.indexOf("ctnet") != -1)
				|| (this.StrConnectApnType.indexOf("epc.tmobile.com") != -1)) {
			// Direct-access APN names and Wi-Fi open the URL with no proxy.
			connection = (HttpURLConnection) new URL(url).openConnection();
		} else if ((this.StrConnectApnType.indexOf("3gwap") != -1)
				|| (this.StrConnectApnType.indexOf("uniwap") != -1)
				|| (this.StrConnectApnType.indexOf("cmwap") != -1)
				|| (this.StrConnectApnType.indexOf("ctwap") != -1)
				|| (this.StrConnectApnType.indexOf("#777") != -1)) {
			// Proxy-style APN names go through the system's default proxy when one is configured,
			// and connect directly otherwise.
			if (Proxy.getDefaultHost() != null) {
				java.net.Proxy proxy = new java.net.Proxy(
						java.net.Proxy.Type.HTTP, new InetSocketAddress(
								Proxy.getDefaultHost(), Proxy
										.getDefaultPort()));
				connection = (HttpURLConnection) new URL(url).openConnection(proxy);
			} else {
				connection = (HttpURLConnection) new URL(url)
						.openConnection();
			}
		} else if (this.StrConnectApnType.indexOf("internet") != -1)
			connection = (HttpURLConnection) new URL(url).openConnection();
		else {
			connection = (HttpURLConnection) new URL(url).openConnection();
		}
		return (connection);
	}

	private void GetApn(Context conntxt) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) conntxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mActiveNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if ((mActiveNetworkInfo != null) && (mActiveNetworkInfo.isAvailable())) {
			// Wi-Fi is recognised by type name; for other networks the extra info (the APN name)
			// is lowercased and stored, or an empty string when absent.
			if (mActiveNetworkInfo.getTypeName().equals("WIFI")) {
				this.StrConnectApnType = "wifi";
				AtomData.smsce = "W";
			} else {
				String extraInfo = mActiveNetworkInfo.getExtraInfo();
				this.StrConnectApnType = extraInfo == null ? "" : extraInfo
						.toLowerCase();
				AtomData.smsce = "G";
			}
		}
	}

	public static String getConnectType() {
		return ConnectType;
	}

	public static void setConnectType(String connectType) {
		ConnectType = connectType;
	}

    /**
     * Reports whether an active, available network exists and, as side effects, refreshes the
     * static ConnectType and AtomData.smsce used by the one-argument getURLConnection.
     */
    public static boolean isNetWorking(Context context) {
		boolean result = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mActiveNetworkInfo = mConnectivityManager
				.getActiveNetworkInfo();
		if ((mActiveNetworkInfo != null) && (mActiveNetworkInfo.isAvailable())) {
			result = true;
			if (mActiveNetworkInfo.getTypeName().equals("WIFI")) {
				AtomData.smsce = "W";
				ConnectType = mActiveNetworkInfo.getTypeName().toLowerCase();
			} else {
				AtomData.smsce = "G";
				ConnectType = mActiveNetworkInfo.getExtraInfo().toLowerCase();
			}
		}
		return result;
	}
 
	/**
	 * Tries the POST up to three times and returns the first non-null body, or null if all three
	 * attempts fail.
	 */
	public byte[] GetNet(String CUrl, String PostValue, Context content) {
		byte reBuffer[] = null;
		byte reBF3[] = null;
		for (int i = 0; i < 3; i++) {
			reBF3 = TyrGetNet(CUrl, PostValue, content);
			if (reBF3 != null) {
				reBuffer = reBF3;
				break;
			}
			reBF3 = null;
		}
		return reBuffer;
	}

	/**
	 * Sends PostValue as a UTF-8 text/xml POST and returns the body only on HTTP 200; any
	 * exception, a zero content length, or cancellation yields null.
	 */
	private byte[] TyrGetNet(String CUrl, String PostValue, Context content) {
		byte reBuffer[] = null;
		try {
			if (NowState == CANCEL) {
			} else {
				httpCon = getURLConnection(CUrl, content);
				if (httpCon != null) {
					httpCon.setDoOutput(true);
					httpCon.setDoInput(true);
					httpCon.setConnectTimeout(30000);
					httpCon.setRequestMethod("POST");
					httpCon.setRequestProperty("Content-Type", "text/xml");
					os = httpCon.getOutputStream();
					os.write(PostValue.getBytes("UTF-8"));
					if (NowState == CANCEL) {
					} else if(httpCon.getResponseCode() == 200){
						int iLength = httpCon.getContentLength();
						if (iLength == 0) {
						} else if (iLength < 0) {
							httpCon.connect();
							is = httpCon.getInputStream();
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							byte chunk[] = new byte[2048];
							int n;
							while (NowState != CANCEL && (n = is.read(chunk)) != -1) {
								bos.write(chunk, 0, n);
							}
							if (NowState != CANCEL) {
								reBuffer = bos.toByteArray();
							}
						} else {
							// With a known length the body fills a fixed array and is returned
							// only once exactly iLength bytes are copied; for example a 5000-byte
							// body takes two full 2048-byte reads plus a 904-byte read.
							byte receiveData[] = new byte[iLength];
							httpCon.connect();
							is = httpCon.getInputStream();
							if (NowState == CANCEL) {
							} else {
								int iBufferLength = 2048;
								byte iBuffer[] = new byte[iBufferLength];
								int iCurReadLength = 0, readLength = 0;
								while (NowState != CANCEL) {
									readLength = is.read(iBuffer);
									// A read that would run past the declared length ends the loop
									// and leaves reBuffer null.
									if ((iCurReadLength + readLength) > iLength) {
										break;
									}
									if (readLength < 0) {
										// stream ended early: response is incomplete
										break;
									}
									System.arraycopy(iBuffer, 0, receiveData,
											iCurReadLength, readLength);
									iCurReadLength += readLength;
									if (iCurReadLength == iLength) {
										reBuffer = receiveData;
										break;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reBuffer = null;
		}
		return reBuffer;
	}

	/**
	 * Decodes an image in two passes: first only the bounds, then the pixels with a sample size
	 * that keeps the larger side near 800 pixels.
	 */
	public Bitmap GetNetBitmap(String pictureAdd, Context content) {
		BitmapCancel = false;
		Bitmap keyToMap2 = null;
		byte[] reBuerry = GetNet(pictureAdd, content);
		if (reBuerry != null) {
			options.inSampleSize = 1;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(reBuerry, 0, reBuerry.length, options);
			options.inSampleSize = computeSampleSize(options, 800);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			keyToMap2 = BitmapFactory.decodeByteArray(reBuerry, 0,
					reBuerry.length, options);
		}
		return keyToMap2;
	}

	/**
	 * Picks a power-free integer sample size: the larger of width/target and height/target,
	 * lowered by one when that would shrink a side above target below target. Example with target
	 * 800 and a 2000x1000 image: candidate is max(2, 1) = 2, width 2000/2 = 1000 keeps it, but
	 * height 1000/2 = 500 < 800 lowers it to 1.
	 */
	static int computeSampleSize(BitmapFactory.Options options, int target) {
		int w = options.outWidth;
		int h = options.outHeight;
		int candidateW = w / target;
		int candidateH = h / target;
		int candidate = Math.max(candidateW, candidateH);

		// Both sides smaller than target give 0, which is mapped to 1 (no downsampling).
		if (candidate == 0) {
			return 1;
		}
		if (candidate > 1) {
			if ((w > target) && (w / candidate) < target) {
				candidate -= 1;
			}
		}
		if (candidate > 1) {
			if ((h > target) && (h / candidate) < target) {
				candidate -= 1;
			}
		}
		return candidate;
	}

	/**
	 * GET download used for images; constructing the URL first returns null for a malformed
	 * address without opening any connection.
	 */
	public byte[] GetNet(String CUrl, Context content) {
		byte readBuffer[] = null;
		try {
			new URL(CUrl);
		} catch (MalformedURLException ee) {
			return readBuffer;
		}
		try {
			HttpURLConnection conn = getURLConnection(CUrl, content);
			conn.setDoInput(true);
			conn.setConnectTimeout(30000);
			int len = conn.getResponseCode();

			// Accepts 200, 206, 201 and 302 responses; any other code raises IOException, which is
			// caught below and turns into a null result.
			if ((len != HttpURLConnection.HTTP_OK)
					&& (len != HttpURLConnection.HTTP_PARTIAL)
					&& (len != HttpURLConnection.HTTP_CREATED)
					&& (len != 302)) {
				throw new IOException();
			}
			int length = conn.getContentLength();
			// Unknown length: reads to end of stream in 128-byte pieces, returning null if
			// BitmapCancel was set meanwhile.
			if (length < 0) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte chunk[] = new byte[128];
				int n;
				while (!BitmapCancel && (n = in.read(chunk)) != -1) {
					bos.write(chunk, 0, n);
				}
				return BitmapCancel ? null : bos.toByteArray();
			}
			readBuffer = new byte[length];
			InputStream inputstream = conn.getInputStream();
			byte readBuffer128[] = new byte[128];
			int current = 0, temp = 0;
			while (!BitmapCancel) {
				temp = inputstream.read(readBuffer128);
				// A read that would overflow the declared length returns null instead of a partial
				// array.
				if ((current + temp) > length)
					return null;
				System.arraycopy(readBuffer128, 0, readBuffer, current, temp);
				current += temp;
				if (current == length) {
					break;
				}
			}
		} catch (Exception localIOException) {
			readBuffer = null;
		}
		return (readBuffer);
	}

	public static void BitmapCancel() {
		BitmapCancel = true;
	}

	/**
	 * Releases the connection and streams left by TyrGetNet; the download path uses closed()
	 * instead.
	 */
	public void close() {
		try {
			if (httpCon != null)
				httpCon.disconnect();
			if (os != null)
				os.close();
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancel state of this instance for the POST path, compared with CANCEL (6); separate from the
	 * NowState field of DownListData.
	 */
	int NowState;
	private IDataChange m_dataChange = null;

	/**
	 * Runs a resumable download that reports progress to SelfDownActivity's handler via
	 * ReceiveUpdateFile; the context argument is not used and the flow matches the one-argument
	 * overload. The item's NowState is 1 while connecting, 2 while receiving and 3 when complete,
	 * 4 on failure; 5 ends the download early.
	 */
	public int AttemptReceiveFile(DownListData itemdown, Context content) {
		d("AttemptReceiveFile()");
		int cunt = 3;
		try {
			if (itemdown.NowState == 5) {
				return itemdown.NowState;
			}
			openFileConn(itemdown);
			if (itemdown.NowState == 5) {
				return itemdown.NowState;
			}
			itemdown.NowState = 1;
			// Each pass of this loop requests one range and copies it; ReceiveUpdateFile sets
			// isRelink to false only when the whole file has been written.
			isRelink = true;
			while (isRelink) {
				cunt = 3;
				// Up to three connection attempts per chunk; setting cunt to 0 after a success
				// ends the retry loop.
				while ((cunt--) > 0 && itemdown.NowState != 5) {
					try {
						d("times = " + cunt);
						openNetConn(itemdown);
						cunt = 0;
					}  catch (Exception e) {
						e.printStackTrace();
					}
				}
				// openNetConn can set state 4 when it gets no input stream, and state 5 can be set
				// from outside, so both end the download before any data is read.
				if (itemdown.NowState == 5 || itemdown.NowState == 4) {
					return itemdown.NowState;
				}
				itemdown.NowState = 2;
				ReceiveUpdateFile(itemdown);
				if (itemdown.NowState == 5 || itemdown.NowState == 4) {
					return itemdown.NowState;
				}
				if (!isRelink) {
					itemdown.NowState = 3;
					break;
				}
 
			}
		}  catch (Exception e) {
			e.printStackTrace();
			if (itemdown.NowState == 5) {
				return itemdown.NowState;
			} else {
				closed();
				itemdown.NowState = 4;
			}
		}		
		closed();
		return itemdown.NowState;
	}

	/**
	 * Chooses the destination and opens the output stream in append mode so an interrupted
	 * download resumes from the existing temp file.
	 */
	private void openFileConn(DownListData itemdown) throws Exception {
		d("openFileConn()-itemdown");
		itemdown.fileName = itemdown.rname;
		if (!itemdown.filePath.startsWith("/data/data/")) {
			file = new File(itemdown.filePath, itemdown.fileName + itemdown.fileExtensionName);
			int tempFileEqualNameCount = 0;
			// Unless overwriting is allowed, appends a counter until the name is free; for example
			// with "song.mp3" and "song1.mp3" present the file becomes "song2.mp3" and fileName
			// becomes "song2".
			while (file.exists() && !itemdown.isOverlayFile) {
				file = new File(itemdown.filePath, itemdown.fileName
						+ (++tempFileEqualNameCount) + itemdown.fileExtensionName);
			}

			if (tempFileEqualNameCount != 0) {
				itemdown.fileName += tempFileEqualNameCount;
			}
			fileTemp = new File(itemdown.filePath, itemdown.fileName + ".temp");
			File baseDir = new File(itemdown.filePath, "");
			// Both the final and the temp file must resolve inside filePath, so names carrying
			// path segments that leave the directory are rejected.
			if (!isInsideDir(baseDir, file) || !isInsideDir(baseDir, fileTemp)) {
				throw new IOException("invalid file name: " + itemdown.fileName);
			}
			// Starts from zero when the total length is unknown or the temp file is missing or
			// empty; otherwise DownLoadedIndex resumes at the temp file's current size.
			if (itemdown.DownLoadTotalLength == 0
					|| !fileTemp.exists()
					|| Integer.parseInt(String.valueOf(fileTemp.length())) == 0) {
				if (fileTemp.exists()) {
					fileTemp.delete();
				}
				if (itemdown.DownLoadedIndex != 0) {
					itemdown.DownLoadedIndex = 0;
				}
				fileTemp.createNewFile();
			} else {
				itemdown.DownLoadedIndex = Integer.parseInt(String.valueOf(fileTemp.length()));
			}
			fos = new FileOutputStream(fileTemp, true);
		} else {
			d("3333333333333333333"+itemdown.fileName+itemdown.fileExtensionName);
			// Paths under /data/data/ write straight to an app-private file via openFileOutput,
			// with no temp file and no rename.
			fos = HomePageActivity.HomePage.openFileOutput(itemdown.fileName
					+ itemdown.fileExtensionName, Context.MODE_WORLD_READABLE
					| Context.MODE_APPEND);
		}
		// Records the item in the database, when present, before any data is fetched.
		if (BaseActivity.db != null) {
			BaseActivity.db.set(itemdown.rpack, 0, itemdown);
		}
	}

	/**
	 * Compares canonical paths; the trailing separator keeps a sibling such as "/sdcard/dl2/x"
	 * from matching base "/sdcard/dl".
	 */
	private static boolean isInsideDir(File baseDir, File child) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return child.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Opens an open-ended ranged request from DownLoadedIndex to the end of the file; the total
	 * length is taken from Content-Length only on the first request.
	 */
	private void openNetConn(DownListData itemDown, Context content) throws Exception {
		HttpURLConnection conn = getURLConnection(itemDown.DownUrl, content);
		conn.setConnectTimeout(10000);
		conn.setRequestProperty("RANGE", "bytes=" + itemDown.DownLoadedIndex + "-");
		
		int len = conn.getResponseCode();
		if ((len != HttpURLConnection.HTTP_OK)
				&& (len != HttpURLConnection.HTTP_PARTIAL)
				&& (len != HttpURLConnection.HTTP_CREATED) && (len != 302)) {
			throw new IOException();
		}
		
		if (itemDown.DownLoadedIndex == 0) {
			itemDown.DownLoadTotalLength = conn.getContentLength();
		}
		// The header loop reads each key and value but keeps none of them.
		Map<String, List<String>> map = conn.getHeaderFields();
		for (int i = 0; i < map.size(); i++) {
			conn.getHeaderFieldKey(i);
			conn.getHeaderField(i);
		}
		conn.connect();
		is = conn.getInputStream();
		if (is == null) {
			itemDown.NowState = 4;
		}
	}

    /**
     * Copies the current range from is into fos in 1024-byte reads and posts progress messages
     * (what = 1, obj = the item) to the home page's download handler, first immediately and then
     * at most once per 200 ms.
     */
    public void ReceiveFile(DownListData itemdown) throws Exception {
    	d("ReceiveFile()");
    	e(itemdown.DownUrl);
		byte ReciveBuf[] = new byte[1024];
		Message m = new Message();
		Bundle b = new Bundle();
		int singalLength = 0, readlength = 0;
		m = Message.obtain();
		m.obj = itemdown;
		m.what = 1;
		m.setData(b);
		HomePageActivity.HomePage.downlistHandler.sendMessage(m);
		b.clear();
		long millis = System.currentTimeMillis();
		// lastIndex and millis mark the last progress report, so speed is bytes per millisecond
		// since then; for example 51200 bytes over 250 ms gives 204.
		int lastIndex = itemdown.DownLoadedIndex;
		while (itemdown.NowState != 5) {
			readlength = is.read(ReciveBuf);
			fos.write(ReciveBuf, 0, readlength);
			itemdown.DownLoadedIndex += readlength;
			singalLength += readlength;
			long millis1 = System.currentTimeMillis()-millis;
			int lenght = itemdown.DownLoadedIndex - lastIndex;
			if (millis1 > 200) {
				millis = System.currentTimeMillis();
				lastIndex = itemdown.DownLoadedIndex;
				itemdown.downloadSpeed = lenght/millis1;
				// Integer percentage; for example 250000 of 500000 bytes gives 250000 / 5000 = 50.
				itemdown.DownPercentage = itemdown.DownLoadedIndex
						/ (itemdown.DownLoadTotalLength / 100);
				m = Message.obtain();
				m.obj = itemdown;
				m.what = 1;
				m.setData(b);
				HomePageActivity.HomePage.downlistHandler.sendMessage(m);
				b.clear();
			}
			// On completion an existing target is deleted and the temp file is renamed over it; a
			// failed rename marks the item 4 even though all bytes arrived.
			if (itemdown.DownLoadedIndex == itemdown.DownLoadTotalLength) {
					isRelink = false;
					itemdown.DownPercentage = 100;
					if (itemdown.filePath.startsWith("/data/data/")) {
						itemdown.NowState = 3;
					} else {
						if (itemdown.isOverlayFile || file.exists()) {
							file.delete();
						}
						if (fileTemp.renameTo(file)) {
							itemdown.NowState = 3;
						} else {
							itemdown.NowState = 4;
						}
					}
					break;
			} else if(singalLength == singeLength) {
				isRelink = true;
				break;
			}
			if (itemdown.DownLoadedIndex > itemdown.DownLoadTotalLength) {
				itemdown.NowState = 4;
				break;
			}
		}
		fos.flush();
	}

	/**
	 * Same copy loop as ReceiveFile, but reports to SelfDownActivity's handler and throttles
	 * progress messages to one per 100 ms.
	 */
	public void ReceiveUpdateFile(DownListData itemdown) throws Exception {
		d("ReceiveFile()");
		e(itemdown.DownUrl);
		byte ReciveBuf[] = new byte[1024];
		Message m = new Message();
		Bundle b = new Bundle();
		int singalLength = 0, readlength = 0;
		m = Message.obtain();
		m.obj = itemdown;
		m.what = 1;
		m.setData(b);
		SelfDownActivity.m_self.downlistHandler.sendMessage(m);
		b.clear();
		long millis = System.currentTimeMillis();
		int lastIndex = itemdown.DownLoadedIndex;
		while (itemdown.NowState != 5) {
			readlength = is.read(ReciveBuf);
			fos.write(ReciveBuf, 0, readlength);
			itemdown.DownLoadedIndex += readlength;
			singalLength += readlength;
			long millis1 = System.currentTimeMillis()-millis;
			int lenght = itemdown.DownLoadedIndex - lastIndex;
			if (millis1 > 100) {
				millis = System.currentTimeMillis();
				lastIndex = itemdown.DownLoadedIndex;
				itemdown.downloadSpeed = lenght/millis1;
				itemdown.DownPercentage = itemdown.DownLoadedIndex
						/ (itemdown.DownLoadTotalLength / 100);
				m = Message.obtain();
				m.obj = itemdown;
				m.what = 1;
				m.setData(b);
				SelfDownActivity.m_self.downlistHandler.sendMessage(m);
				b.clear();
			}
			if (itemdown.DownLoadedIndex == itemdown.DownLoadTotalLength) {
					isRelink = false;
					itemdown.DownPercentage = 100;
					if (itemdown.filePath.startsWith("/data/data/")) {
						itemdown.NowState = 3;
					} else {
						if (itemdown.isOverlayFile || file.exists()) {
							file.delete();
						}
						if (fileTemp.renameTo(file)) {
							itemdown.NowState = 3;
						} else {
							itemdown.NowState = 4;
						}
					}
					break;
			} else if(singalLength == singeLength) {
				isRelink = true;
				break;
			}
			if (itemdown.DownLoadedIndex > itemdown.DownLoadTotalLength) {
				itemdown.NowState = 4;
				break;
			}
		}
		fos.flush();
	}

	/**
	 * Closes the file stream and then the network stream; any exception is swallowed.
	 */
	private void closed() {
		try {
			fos.close();
			is.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Value of NowState that Cancel sets and TyrGetNet checks.
	 */
	public final int CANCEL = 6;

	/**
	 * Runs a resumable download whose progress goes to the home page's handler through
	 * ReceiveFile, using the same states and retry loop as the two-argument overload.
	 */
	public int AttemptReceiveFile(DownListData itemdown) {
		d("AttemptReceiveFile()");
		int cunt = 3;
		try {
			if (itemdown.NowState == 5) {
				return itemdown.NowState;
			}
			openFileConn(itemdown);
			if (itemdown.NowState == 5) {
				return itemdown.NowState;
			}
			itemdown.NowState = 1;
			isRelink = true;
			while (isRelink) {
				cunt = 3;
				while ((cunt--) > 0 && itemdown.NowState != 5) {
					try {
						d("times = " + cunt);
						openNetConn(itemdown);
						cunt = 0;
					}  catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (itemdown.NowState == 5 || itemdown.NowState == 4) {
					return itemdown.NowState;
				}
				itemdown.NowState = 2;
				ReceiveFile(itemdown);
				if (itemdown.NowState == 5 || itemdown.NowState == 4) {
					return itemdown.NowState;
				}
				if (!isRelink) {
					itemdown.NowState = 3;
					break;
				}
 
			}
		}  catch (Exception e) {
			e.printStackTrace();
			if (itemdown.NowState == 5) {
				return itemdown.NowState;
			} else {
				closed();
				itemdown.NowState = 4;
			}
		}		
		closed();
		return itemdown.NowState;
	}
	
	/**
	 * Any static connect type containing "wap" is routed through a proxy.
	 */
	private static boolean isUseProxy() {
		return getConnectType().indexOf("wap") != -1;
	}
	
	/**
	 * Chooses direct or proxied access from the static ConnectType, which isNetWorking must have
	 * set; a null ConnectType yields a null connection.
	 */
	private HttpURLConnection getURLConnection(String urlString)
			throws Exception {
		d("getURLConnection()-url:" + urlString);
		HttpURLConnection urlConnection = null;
		    d("ConnectType = "+ConnectType);
		if (null == ConnectType) {
			urlConnection = null;
		} else {
			/** 通过判断网络是否为wap */
			if (isUseProxy()) {
				d("isUseProxy == true");
				urlConnection = (HttpURLConnection) new URL(urlString)
						.openConnection(getProxy());
			} else { 
				d("isUseProxy == false");
				urlConnection = (HttpURLConnection) new URL(urlString)
						.openConnection();
			}
 
		}
		return urlConnection;
	}
	
	/**
	 * Uses the system default proxy host and port, and a fixed fallback HTTP proxy on port 80 when
	 * either is unavailable.
	 */
	private java.net.Proxy getProxy() {
		d("getProxy()");
		String strDefaultHost = Proxy.getDefaultHost();
		int iDefaultPort = Proxy.getDefaultPort();
		java.net.Proxy proxy = null;
		if(strDefaultHost==null || iDefaultPort==-1){
			proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
		} else{
			proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(strDefaultHost, iDefaultPort));
		}
		return proxy;
	}
	
	/**
	 * Requests the next chunk with an inclusive range of 204801 bytes; for example DownLoadedIndex
	 * 0 sends bytes=0-204800, and the next request after one full chunk starts at 204801.
	 */
	private void openNetConn(DownListData itemDown) throws Exception {
		d("openNetConn()-DownListData");
		
		if(isUseHttpClient) {
			new DefaultHttpClient();
		} else {
			String contentType;
			// Repeats the request while the answer is a WML page; the input stream is opened only
			// once a different content type arrives.
			do {
				// Refreshes ConnectType from the item's context so getURLConnection can decide on
				// the proxy.
				isNetWorking(itemDown.context);
			    HttpURLConnection conn = getURLConnection(itemDown.DownUrl);
			    conn.setConnectTimeout(10000);
			    conn.setRequestProperty("RANGE", "bytes=" + itemDown.DownLoadedIndex
			    		+ "-" + (itemDown.DownLoadedIndex + 204800));
			    i(itemDown.rid+"    RANGE: " + "bytes=" + itemDown.DownLoadedIndex
			    		+ "-" + (itemDown.DownLoadedIndex + 204800));
			    int responseCode = conn.getResponseCode();
			    i(itemDown.rid+"    responseCode: " + responseCode);
			    contentType = conn.getContentType();
			    i(itemDown.rid+"    type: " + contentType);
			    if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != HttpURLConnection.HTTP_PARTIAL)
						&& (responseCode != HttpURLConnection.HTTP_CREATED) && (responseCode != 302)) {
					throw new IOException();
				}
			    if(!isWMLPage(contentType)){
					// The total length is learned only on the first request, when DownLoadedIndex
					// is 0.
					if (itemDown.DownLoadedIndex == 0) {
						itemDown.DownLoadTotalLength = getTotalLength(conn);
					}
					i(itemDown.rid+" singeLength: " + singeLength+"  DownLoadTotalLength: "+itemDown.DownLoadTotalLength);
					conn.connect();
					is = conn.getInputStream();
					if (is == null) {
						itemDown.NowState = 4;
						i(itemDown.rid+" 99999999999999   is == null ");
					}
			    }
			} while(isWMLPage(contentType));
			
		}
	}
	
	private int getSingeLength(HttpURLConnection conn) {
		int len = 0;
		Map<String, List<String>> map = conn.getHeaderFields();
		try {
			for (int i = 0; i < map.size(); i++) {
				String field = conn.getHeaderField(i);
				i(field);
				if (field != null && field.indexOf("bytes") != -1 && field.indexOf("-") != -1
						&& field.indexOf("/") != -1) {
					String temp = field.substring(field.indexOf("/") + 1);
					len = Integer.parseInt(temp);
				}
			}
		} catch (Exception e) {
			e("getHeaderFields error!");
		}
		return len;
	}
    
	/**
	 * Reads the file size from the part after "/" in Content-Range, for example "bytes
	 * 0-204800/1048576" gives 1048576. Without that header it starts from Content-Length and lets
	 * any header containing "bytes", "-" and "/" override it; a parse error leaves the value
	 * reached so far.
	 */
	private int getTotalLength(HttpURLConnection conn) {
		int len = 0;
		Map<String, List<String>> map = conn.getHeaderFields();
		try {
			String field = conn.getHeaderField("Content-Range");
			e("key = "+field);
			if(field == null) {
				len = conn.getContentLength();
				for (int i = 0; i < map.size(); i++) {
					field = conn.getHeaderField(i);
					i(field);
					if (field != null && field.indexOf("bytes") != -1 && field.indexOf("-") != -1
							&& field.indexOf("/") != -1) {
						String temp = field.substring(field.indexOf("/") + 1);
						len = Integer.parseInt(temp);
					}
				}	
			} else {
				String temp = field.substring(field.indexOf("/") + 1);
				len = Integer.parseInt(temp);
			}
		} catch (Exception e) {
			e("getHeaderFields error!");
		}
		return len;
	}
	
	/**
	 * True only for a content type beginning with text/vnd.wap.wml, ignoring case; null is false.
	 */
	private boolean isWMLPage(String contenType) {
		d("isWMLPage()");
		return contenType != null 
				&& contenType.toLowerCase().startsWith("text/vnd.wap.wml");
	}
}

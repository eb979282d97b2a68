/*
 * Runs HTTP requests over HttpURLConnection in three forms: a UTF-8 POST body (GotoConn), a GET
 * that follows 302 redirects (GotoConnFile), and a ranged stream for resuming a download into a
 * FileData (the two openCon overloads). GotoConn and GotoConnFile share the instance's connection
 * and NowState. NowState moves through OPEN, SEND and RECEIVE to OK or an error code, and is
 * returned as element 0 of a two-element array; element 1 holds the bytes only on OK. onCancelled
 * sets CANCEL, which those two methods check between steps. On failure the methods recurse: the
 * first exception on an instance toggles the proxy route, and a result with no body is repeated
 * once under the retry flag. Whether a proxy is used comes from NetworkUtil's cached network type,
 * so NetworkUtil should be queried with a Context before construction.
 */
package com.sellelix.Network;

import android.util.Log;
import android.webkit.URLUtil;

import com.sellelix.Data.FileData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUrlConnect
{
	private static final String tag = "HttpUrlConnect";
	OutputStream os;
	/**
	 * Connection of the latest request. Each call replaces it, and ReceiveBodyAsByte reads it, so
	 * one instance should run one request at a time.
	 */
	HttpURLConnection httpCon;
	/**
	 * When true, connections open through the HTTP proxy from getProxy; the first exception flips
	 * it so the other route is tried.
	 */
	private boolean isPr = false;
	/**
	 * Codes stored in NowState and returned as element 0 of result arrays. FAIL is an exception
	 * while no network is active, ERROR is a bad status or an exception with a network, and JUMP
	 * is a 302.
	 */
	public static final int OPEN = 1, SEND = 2, RECEIVE = 3, OK = 4, ERROR = 5, CANCEL = 6, FAIL = 7, JUMP = 8;;
	/**
	 * Starts at 0, which matches no constant. GotoConn and GotoConnFile test it for CANCEL before
	 * each step and then return only the state.
	 */
	private int NowState;
	/**
	 * Set after the first exception, so the proxy toggle-and-recurse happens only once for the
	 * life of the instance; nothing sets it back to false.
	 */
	private boolean istrycon;
	/**
	 * Allows one repeat when a request yields no usable body. It is cleared before that repeat and
	 * set again when the proxy route is toggled.
	 */
	boolean retry = true;

	/**
	 * A network type containing "wap" uses the proxy unless it also contains "uniwap". For
	 * example, "xwap" goes through the proxy, while "uniwap" and "wifi" connect directly. The type
	 * is NetworkUtil's cached value, which is "" until one of its Context methods has run.
	 */
	public HttpUrlConnect()
	{
		if (NetworkUtil.getNetworkType().indexOf("wap") != -1)
		{
			isPr = true;
			if (NetworkUtil.getNetworkType().indexOf("uniwap") != -1)
			{
				isPr = false;
			}
		}
	}

	/**
	 * Only marks the state and does not close the connection, so the cancel takes effect at the
	 * next check in GotoConn, GotoConnFile or the read loop.
	 */
	public void onCancelled()
	{
		NowState = CANCEL;
	}

	public boolean isCanceled()
	{
		return NowState == CANCEL;
	}

	/**
	 * Sends the body as UTF-8 and returns {state, bytes}. The body is written before
	 * ReceiveBodyAsByte because the output stream must be finished before the response is read. A
	 * null body throws inside the try and, after the proxy retry, ends as ERROR or FAIL.
	 */
	public Object[] GotoConn(String url, String body) 
	{
		Object[] os = null;
		try
		{
			if (NowState != CANCEL)
			{
				NowState = OPEN;
				requireConnection(url);
				if (NowState != CANCEL)
				{
					NowState = SEND;
					sendBody(body.getBytes("UTF-8"));
					if (NowState != CANCEL)
					{
						NowState = RECEIVE;
						byte[] bytes = ReceiveBodyAsByte();
						if (NowState != CANCEL)
						{
							// Null comes from a WML page (the state stays RECEIVE), a 302 (JUMP)
							// or another non-200 status (ERROR). After one repeat, that state is
							// returned without bytes.
							if (bytes == null)
							{
								if (retry)
								{
									retry = false;
									os = GotoConn(url, body);
								}
								else
								{
									os = new Object[2];
									os[0] = new Integer(NowState);
								}
							}
							else
							{
								NowState = OK;
								os = new Object[2];
								os[0] = new Integer(NowState);
								os[1] = bytes;
							}
						}
						else
						{
							os = new Object[2];
							os[0] = new Integer(NowState);
						}
					}
					else
					{
						os = new Object[2];
						os[0] = new Integer(NowState);
					}
				}
				else
				{
					os = new Object[2];
					os[0] = new Integer(NowState);
				}
			}
			else
			{
				os = new Object[2];
				os[0] = new Integer(NowState);
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			// A second exception is classified using NetworkUtil's cached type: "" means no
			// network (FAIL), anything else is ERROR.
			if (istrycon)
			{
				if (NetworkUtil.getNetworkType().equals(""))
				{
					NowState = FAIL;
					os = new Object[2];
					os[0] = new Integer(NowState);
				}
				else
				{
					NowState = ERROR;
					os = new Object[2];
					os[0] = new Integer(NowState);
				}
			}
			else
			{
				// retry once with the proxy setting toggled
				isPr = !isPr;
				istrycon = true;
				retry = true;
				os = GotoConn(url, body);
			}
		}
		return os;
	}

	private void requireConnection(String url) throws Exception
	{
		httpCon = getHttpURLConnection(url);
		setRequestHead(httpCon);
	}

	private void sendBody(byte[] body) throws Exception
	{
		OutputStream os = httpCon.getOutputStream();
		os.write(body);
		os.flush();
		os.close();
	}

	/**
	 * Returns null for a WML content type (checked before the status), a 302 (sets JUMP) or any
	 * other status but 200 (sets ERROR). Otherwise it reads the body in 1024-byte chunks until
	 * Content-Length bytes arrive, the stream ends or a cancel is seen.
	 */
	public byte[] ReceiveBodyAsByte() throws IOException
	{
		byte[] receiveData = null;
		httpCon.connect();
		String type = httpCon.getContentType();
		if (!isWMLPage(type))
		{
			int state = 0;
			state = httpCon.getResponseCode();
			if (state == HttpURLConnection.HTTP_MOVED_TEMP)
			{
				NowState = JUMP;
			}
			else if (state != HttpURLConnection.HTTP_OK)
			{
				NowState = ERROR;
			}
			else
			{
				InputStream is = httpCon.getInputStream();
				int length = httpCon.getContentLength();
				ByteArrayOutputStream receiveStream = new ByteArrayOutputStream();
				int n = 0;
				int index = 0;
				byte[] receiveBuffer = new byte[1024];
				// A length of -1 (unknown) reads until end of stream. For example, with length
				// 2500 the loop reads 1024, then 1024, then min(1024, 2500 − 2048) = 452.
				while (NowState != CANCEL && (length < 0 || index < length))
				{
					int toRead = length < 0 ? receiveBuffer.length : Math.min(receiveBuffer.length, length - index);
					n = is.read(receiveBuffer, 0, toRead);
					if (n == -1)
					{
						break;
					}
					receiveStream.write(receiveBuffer, 0, n);
					index += n;
				}
				// After a mid-read cancel the partial bytes are still returned; the callers check
				// NowState and discard them.
				receiveData = receiveStream.toByteArray();
			}
		}
		return receiveData;
	}

	private HttpURLConnection getHttpURLConnection(String url) throws MalformedURLException, IOException
	{
		HttpURLConnection http;
		if (isPr)
		{
			http = (HttpURLConnection) new URL(url).openConnection(getProxy());
		}
		else
		{
			http = (HttpURLConnection) new URL(url).openConnection();
		}
		return http;
	}

	/**
	 * Uses the system default proxy host and port. If either is unset, it falls back to a fixed
	 * address on port 80.
	 */
	private Proxy getProxy()
	{
		String strDefaultHost = android.net.Proxy.getDefaultHost();
		int iDefaultPort = android.net.Proxy.getDefaultPort();
		Proxy proxy;
		if (strDefaultHost == null || iDefaultPort == -1)
		{
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
		}
		else
		{
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(strDefaultHost, iDefaultPort));
		}
		return proxy;
	}

	/**
	 * Must run before sendBody, because request method and properties cannot change once the
	 * output stream is opened. Identity encoding keeps Content-Length equal to the raw bytes the
	 * read loop counts. The request is a POST with text/xml, no caching and a 15-second connect
	 * timeout.
	 */
	private void setRequestHead(HttpURLConnection httpCon) throws ProtocolException
	{
		HttpClient ff = new DefaultHttpClient();
		ff.getConnectionManager().shutdown();
		httpCon.disconnect();
		httpCon.setDoOutput(true);
		httpCon.setDoInput(true);
		httpCon.setUseCaches(false);
		httpCon.setConnectTimeout(15 * 1000);
		httpCon.setRequestMethod("POST");
		httpCon.setRequestProperty("Content-Type", "text/xml");
		httpCon.setRequestProperty("Accept-Encoding", "identity");
	}

	/**
	 * Uses the default GET method and returns {state, bytes} like GotoConn. A 302 recurses on the
	 * Location header, and a 302 with no Location gives ERROR.
	 */
	public Object[] GotoConnFile(String url)
	{
		Object[] os = null;

		try
		{
			if (NowState != CANCEL)
			{
				NowState = OPEN;
				httpCon = getHttpURLConnection(url);
				httpCon.setDoInput(true);
				httpCon.setRequestProperty("Connection", "Kepp-Alive");
				httpCon.setConnectTimeout(15 * 1000);
				if (NowState != CANCEL)
				{
					NowState = RECEIVE;
					byte[] bytes = ReceiveBodyAsByte();
					if (NowState != CANCEL)
					{
						// JUMP must be tested before the null check, since ReceiveBodyAsByte also
						// returns null for a 302.
						if (NowState == JUMP)
						{
							String location = httpCon.getHeaderField("Location");
							if (location == null)
							{
								NowState = ERROR;
								os = new Object[2];
								os[0] = new Integer(NowState);
							}
							else
							{
								os = GotoConnFile(location);
							}
						}
						else if (bytes == null)
						{
							if (retry)
							{
								retry = false;
								os = GotoConnFile(url);
							}
							else
							{
								os = new Object[2];
								os[0] = new Integer(NowState);
							}
						}
						else
						{
							NowState = OK;
							os = new Object[2];
							os[0] = new Integer(NowState);
							os[1] = bytes;
						}
					}
					else
					{
						os = new Object[2];
						os[0] = new Integer(NowState);
					}
				}
				else
				{
					os = new Object[2];
					os[0] = new Integer(NowState);
				}
			}
			else
			{
				os = new Object[2];
				os[0] = new Integer(NowState);
			}
		}
		catch (Exception e1)
		{
			// The first exception toggles the proxy and recurses. Later ones give FAIL when no
			// network type is cached and ERROR otherwise.
			if (istrycon)
			{
				if (NetworkUtil.getNetworkType().equals(""))
				{
					NowState = FAIL;
					os = new Object[2];
					os[0] = new Integer(NowState);
				}
				else
				{
					e1.printStackTrace();
					NowState = ERROR;
					os = new Object[2];
					os[0] = new Integer(NowState);
				}
			}
			else
			{
				isPr = !isPr;
				istrycon = true;
				retry = true;
				os = GotoConnFile(url);
			}
		}
		return os;
	}

	/**
	 * Opens a stream from fileData.fileDownloadSize to the end of the file. It records the outcome
	 * in fileData.fileState: 1 when a stream is returned, 2 otherwise. Null fileData or a
	 * non-http(s) url returns null without touching fileState. The caller owns the returned
	 * stream.
	 */
	public InputStream openCon(FileData fileData)
	{
		if (fileData == null)
		{
			return null;
		}
		InputStream inStream = null;
		String httpurlFile = fileData.fileUrl;
		if (!URLUtil.isNetworkUrl(httpurlFile))
		{
			Log.d("XX", "[" + this.getClass().getSimpleName() + "]url is wrong: " + httpurlFile);
			return null;
		}
		try
		{
			httpCon = getHttpURLConnection(httpurlFile);
			httpCon.setDoInput(true);
			httpCon.setConnectTimeout(30 * 1000);
			// For example, a fileDownloadSize of 4096 sends "bytes=4096-", asking for everything
			// from byte 4096 on, which a 206 reply supplies.
			httpCon.setRequestProperty("RANGE", "bytes=" + fileData.fileDownloadSize + "-");
			int state = httpCon.getResponseCode();
			// The redirect target is written into fileData.fileUrl before recursing, so later
			// resumes start from it.
			if (state == HttpURLConnection.HTTP_MOVED_TEMP)
			{
				String location = httpCon.getHeaderField("Location");
				if (location == null)
				{
					fileData.fileState = 2;
					return null;
				}
				fileData.fileUrl = location;
				inStream = openCon(fileData);
				return inStream;
			}
			else if (state != HttpURLConnection.HTTP_OK && state != HttpURLConnection.HTTP_PARTIAL)
			{
				// When retry is already used up, inStream stays null and fileState becomes 2
				// below.
				if (retry)
				{
					retry = false;
					inStream = openCon(fileData);
					return inStream;
				}
			}
			else
			{
				int filesize = httpCon.getContentLength();
				// A server that ignores the range sends the whole file again (200): start over.
				if (state == HttpURLConnection.HTTP_OK) fileData.fileDownloadSize = 0L;
				// The total size is recorded only on a fresh start. With a 206 reply,
				// Content-Length counts only the remaining bytes, so it would understate the file.
				if (fileData.fileDownloadSize == 0L)
				{
					fileData.fileSize = filesize;
				}
				httpCon.connect();
				inStream = httpCon.getInputStream();
			}
		}
		catch (Exception e1)
		{
			// The first exception toggles the proxy and recurses; later ones fall through with a
			// null stream, which sets fileState 2.
			if (!istrycon)
			{
				isPr = !isPr;
				istrycon = true;
				retry = true;
				inStream = openCon(fileData);
				return inStream;
			}
			else
				e1.printStackTrace();
		}

		if (inStream == null)
		{
			fileData.fileState = 2;
		}
		else
		{
			fileData.fileState = 1;
		}
		return inStream;
	}

	/**
	 * Like openCon(FileData) but requests only a slice. It also accepts 201, returns no stream for
	 * a WML content type, and takes the total size from Content-Range via getTotalLength.
	 */
	public InputStream openCon(FileData fileData, int needDownloadSize)
	{
		if (fileData == null)
		{
			return null;
		}
		InputStream inStream = null;
		String httpurlFile = fileData.fileUrl;
		if (!URLUtil.isNetworkUrl(httpurlFile))
		{
			return null;
		}
		try
		{
			httpCon = getHttpURLConnection(httpurlFile);
			httpCon.setDoInput(true);
			httpCon.setConnectTimeout(30 * 1000);
			// HTTP ranges are inclusive. For example, fileDownloadSize 1000 and needDownloadSize
			// 500 send "bytes=1000-1500", which covers 501 bytes.
			httpCon.setRequestProperty("RANGE", "bytes=" + fileData.fileDownloadSize + "-" + (fileData.fileDownloadSize + needDownloadSize));
			int state = httpCon.getResponseCode();
			if (state == HttpURLConnection.HTTP_MOVED_TEMP)
			{
				String location = httpCon.getHeaderField("Location");
				if (location == null)
				{
					fileData.fileState = 2;
					return null;
				}
				fileData.fileUrl = location;
				inStream = openCon(fileData, needDownloadSize);
				return inStream;
			}
			else if (state != HttpURLConnection.HTTP_OK && state != HttpURLConnection.HTTP_PARTIAL && state != HttpURLConnection.HTTP_CREATED && state != HttpURLConnection.HTTP_MOVED_TEMP)
			{
				if (retry)
				{
					retry = false;
					inStream = openCon(fileData, needDownloadSize);
					return inStream;
				}
			}
			else if (!isWMLPage(httpCon.getContentType()))
			{
				httpCon.getContentLength();
				if (state == HttpURLConnection.HTTP_OK) fileData.fileDownloadSize = 0L;
				if (fileData.fileDownloadSize == 0L)
				{
					// Content-Length of a ranged reply is only the slice, so the full size is read
					// from the number after "/" in Content-Range.
					fileData.fileSize = getTotalLength(httpCon);
				}
				httpCon.connect();
				inStream = httpCon.getInputStream();
			}
		}
		catch (Exception e1)
		{
			if (!istrycon)
			{
				isPr = !isPr;
				istrycon = true;
				retry = true;
				inStream = openCon(fileData, needDownloadSize);
				return inStream;
			}
			else
				e1.printStackTrace();
		}

		if (inStream == null)
		{
			fileData.fileState = 2;
		}
		else
		{
			fileData.fileState = 1;
		}
		return inStream;
	}

	// Content-Range: bytes 155648-126152303/126152304
	private int getTotalLength(HttpURLConnection conn)
	{
		// Returns the number after "/" in Content-Range, or 0 when no matching header exists. If
		// the named header is absent, it scans every header value by index and keeps the last one
		// containing "bytes", "-" and "/". For example, "bytes 0-99/5000" gives 5000. A
		// non-numeric or oversized total throws NumberFormatException, which openCon's catch
		// handles like a connection failure.
		int totalLength = 0;
		String contentLength = conn.getHeaderField("Content-Range");
		if (contentLength == null)
		{
			Map<String, List<String>> headers = conn.getHeaderFields();
			if (headers == null)
			{
				return totalLength;
			}
			for (int i = 0; i < headers.size(); i++)
			{
				contentLength = conn.getHeaderField(i);
				if (contentLength != null && contentLength.indexOf("bytes") != -1 && contentLength.indexOf("-") != -1 && contentLength.indexOf("/") != -1)
				{
					contentLength = contentLength.substring(contentLength.indexOf("/") + 1);
					totalLength = Integer.parseInt(contentLength);
				}
			}
			
		}
		else
		{
			contentLength = contentLength.substring(contentLength.indexOf("/") + 1);
			totalLength = Integer.parseInt(contentLength);
		}

		return totalLength;
	}

	private boolean isWMLPage(String contenType)
	{
		// The test ignores case and matches by prefix, so a type with a charset suffix still
		// counts. A null type is not WML.
		if (contenType != null && contenType.toLowerCase().startsWith("text/vnd.wap.wml"))
		{
			return true;
		}
		return false;
	}
}

/*
 * Loads a bitmap for a URL on a worker thread, first from an on-disk cache and, if allowed, from
 * the network, and returns it through Callback. loadImage turns the URL into an MD5 hex name that
 * FileUtil uses as the cache file name. On a cache miss it downloads through HttpUrlConnect, saves
 * the bytes and posts the result to a Handler, so receiveImage runs on the thread that called
 * loadImage.
 */
package com.sellelix.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.sellelix.Network.HttpUrlConnect;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AsyncImageLoader
{
	Context				mContext;
	/**
	 * Holds the connection only while a download runs, so onCancelled can reach it; it is set back
	 * to null afterwards.
	 */
	public HttpUrlConnect	huc;
	public interface Callback
	{
		public void receiveImage(Bitmap bitmap);
	}
	public AsyncImageLoader(Context context)
	{
		mContext = context;
	}

	public void loadImage(final String url, final String fileName, final Callback mCallback, final boolean noCacheGetPicture)
	{
		// The no-argument Handler binds to the calling thread's Looper, so loadImage must be
		// called from a thread that has one, such as the UI thread.
		final Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				mCallback.receiveImage((Bitmap) msg.obj);
			}
		};
		new Thread()
		{
			@Override
			public void run()
			{
				MessageDigest md5 = null;
				try
				{
					md5 = MessageDigest.getInstance("MD5");
				}
				catch (NoSuchAlgorithmException e)
				{
					e.printStackTrace();
				}

				Bitmap obj = null;
				System.out.println("url==" + url);
				if (url == null || url.trim().equals(""))
				{
					// A blank URL ends the thread without posting a message, so the callback is
					// never called.
					return;
				}
				byte rb[];
				md5.update(url.getBytes());
				String newName = byte2hex(md5.digest());
				rb = FileUtil.getBytesFromFile(newName);
				if (rb != null)
				{
					obj = BitmapUtil.Bytes2Bimap(rb);
				}
				else if (noCacheGetPicture)
				{
					huc = new HttpUrlConnect();
					if (url == null || url.trim().equals(""))
					{
						return;
					}
					Object[] objs = huc.GotoConnFile(url);
					// 4: file download succeeded
					if ((Integer) objs[0] == 4)
					{
						rb = (byte[]) objs[1];
						obj = BitmapUtil.Bytes2Bimap(rb);
						FileUtil.saveBytesToFile(rb, newName);
					}
					huc = null;
				}
				// Reached after a cache hit, a miss without download, or a failed download alike;
				// in the last two cases receiveImage gets null.
				Message message = handler.obtainMessage();
				message.obj = obj;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * bytes字节数组转换成十六进制字符串的形式
	 */
	private String byte2hex(byte[] b)
	{

		StringBuffer sb = new StringBuffer();
		String stmp = "";

		for (int n = 0; n < b.length; n++)
		{
			// 整数转成十六进制表示

			stmp = (Integer.toHexString(b[n] & 0XFF));

			// Masking with 0xFF keeps negative bytes positive (-1 gives ff, not ffffffff), and a
			// single digit is padded (0x0A gives 0a), so each byte yields two characters.
			if (stmp.length() == 1){
				sb.append("0").append(stmp);
			}
			else{
				sb.append(stmp);
			}


		}

		return sb.toString().toUpperCase();// 转成大写

	}
	public void onCancelled()
	{
		if (huc != null)
			huc.onCancelled();
	}
}

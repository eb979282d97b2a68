/*
 * Runs one background network or download job per thread, chosen by an integer type code given at
 * construction. run() calls back into whichever screen owns that job, through that screen's static
 * instance, and passes this thread so the screen can call GotoNetGetConn or DownLoadFile.
 * Responses carry a one-byte header that marks them as plain or zlib-compressed, and Jzip and
 * unGlib turn them back into text. Each network call stores its connection in con so that Cancel
 * can stop it. When run() ends it clears its state and sets the death flag.
 */
package com.sellelix;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.sellelix.Data.DownListData;
import com.sellelix.Net.Connect;
import com.sellelix.common.Utility_DownLoad;
import com.sellelix.interfaces.IDataChange;
import com.sellelix.ui.AdvActivity;
import com.sellelix.ui.BaseActivity;
import com.sellelix.ui.CardActivity;
import com.sellelix.ui.CommentPageActivity;
import com.sellelix.ui.HomePageActivity;
import com.sellelix.ui.MenuFeedbackActivity;
import com.sellelix.ui.RsDetailPageActivity;
import com.sellelix.ui.SelfDownActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ProcessThread extends Thread{
	public static final boolean isDebug = true;
	/**
	 * Value of the first byte of a packet: the rest is plain UTF-8 text.
	 */
	public static final byte HEADER_NORMAL = 0x00;/* 普通 */
	/**
	 * Value of the first byte of a packet: the rest is a zlib stream that unGlib inflates.
	 */
	public static final byte HEADER_COMPRESSED = 0x01;/* 压缩 */
	
	// 功能种类
	public static final int ProcessThreadType_Login = 1;/* 登录 */
	public static final int ProcessThreadType_ContentList = ProcessThreadType_Login + 1;/* 列表 */
	public static final int ProcessThreadType_Details = ProcessThreadType_Login + 2;/* 详情 */
	public static final int ProcessThreadType_GetRcommand = ProcessThreadType_Login + 3;/* 获取评论 */
	public static final int ProcessThreadType_PostRcommand = ProcessThreadType_Login + 4;/* 发表评论 */
	public static final int ProcessThreadType_SearchList = ProcessThreadType_Login + 5;/* 查询 */

	public static final int ProcessThreadType_UserRequestMessage = ProcessThreadType_Login + 6;// 邮件反馈
	public static final int ProcessThreadType_LeveUp = ProcessThreadType_Login + 7;
	public static final int ProcessThreadType_LoginOut =  ProcessThreadType_Login + 8;/* 注销 */
	public static final int ProcessThreadType_Softdown =  ProcessThreadType_Login + 9;/* 列表下载 */
	public static final int ProcessThreadType_Download =  ProcessThreadType_Login + 10;/* 下载 */
	public static final int ProcessThreadType_SelfDownload =  ProcessThreadType_Login + 11;/* 软件管理下载 */
	public static final int ProcessThreadType_Pay =  ProcessThreadType_Login + 13;/* 计费点 */
	public static final int ProcessThreadType_Pay2 = ProcessThreadType_Login + 14;/* 计费点 */
	public static final int ProcessThreadType_Account = ProcessThreadType_Login + 15;/* 账户中心 */
	public static final int ProcessThreadType_Card = ProcessThreadType_Login + 16;/* 充值卡 */
	public static final int ProcessThreadType_Sms = ProcessThreadType_Login + 17;/* 短信 */
	public static final int ProcessThreadType_AdvList = ProcessThreadType_Login + 18;/* 闪屏*/
	public static final int ProcessThreadType_HomeListPay = ProcessThreadType_Login + 19;/* 计费点 */
	public static final int ProcessThreadType_WidLoop = ProcessThreadType_Login + 20;/* 心跳 */
	public static final int ProcessThreadType_SoftStartdown =  ProcessThreadType_Login + 21;/* 列表下载 */
	public static final int ProcessThreadType_GetMsg =  ProcessThreadType_Login + 22;/* 小弹框消息 */

	public static final int ProcessThreadType_WidLoop2 = ProcessThreadType_Login + 23;/* 心跳 */
	
	/**
	 * Shared by every thread, so the small message popup is requested only until one request
	 * succeeds.
	 */
	public static boolean getMessage = true;
	
	/**
	 * Set only by the list constructor. run() reads it only in its second switch, which covers the
	 * download types.
	 */
	DownListData downlist;
	public int ProcessThreadType;

	/**
	 * Set to true by Cancel, and set again at the end of run() so that callers polling isDeath see
	 * the job as finished.
	 */
	private boolean isdeath;

	public boolean isDeath() {
		return isdeath;
	}

	public ProcessThread(int ProcessThreadType) {
		this.ProcessThreadType = ProcessThreadType;
	}

	public ProcessThread(DownListData list, int ProcessThreadType) {
		downlist = list;
		this.ProcessThreadType = ProcessThreadType;
	}

	// 压缩
	public void Zip(byte[] content) {
		Deflater compresser = new Deflater();// 压缩类
		compresser.setInput(content);
		// The output buffer is at least 16384 bytes, or the input length if that is larger. A
		// 100-byte input gets 16384 bytes, and a 20000-byte input gets 20000.
		byte[] contentCompressed = new byte[content.length > 16384 ? content.length : 16384];
		int cSize = 0;
		compresser.finish();
		cSize = compresser.deflate(contentCompressed);

		// The result is one byte longer than the deflated data: index 0 holds the compressed
		// header, and the deflated bytes start at index 1.
		byte[] contentFinal = new byte[cSize + 1];
		System.arraycopy(contentCompressed, 0, contentFinal, 1, cSize);
		contentFinal[0] = HEADER_COMPRESSED;
		}

	// 解压
	public String Jzip(byte[] bytes) {
		// The first byte chooses the decoding. Any header other than the two known values falls
		// through and returns null.
		if (bytes[0] == HEADER_COMPRESSED) {
			// The header byte is skipped, so inflation starts at offset 1 and covers length - 1
			// bytes.
			byte[] unGlibBytes = unGlib(bytes, 1, bytes.length - 1);
			if (unGlibBytes != null && unGlibBytes.length > 0) {
				try {
					return new String(unGlibBytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					if (isDebug)
					e.printStackTrace();
				}
			} else {
				try {
					return new String(bytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					if (isDebug)
					e.printStackTrace();
				}
			}
		} else if (bytes[0] == HEADER_NORMAL) {
			// For a plain packet, everything after the header is copied out and decoded as UTF-8.
			// A 5-byte packet gives 4 bytes of text.
			byte[] normalBytes = new byte[bytes.length - 1];
			System.arraycopy(bytes, 1, normalBytes, 0, normalBytes.length);
			try {
				return new String(normalBytes, "UTF-8");
			} catch (Exception e) {
				if (isDebug)
				e.printStackTrace();
			}
		}
		return null;
	}
	public byte[] unGlib(byte[] bytes, int offset, int length) {
		// Create an extractor object and feed the compressed data to it
		Inflater decompresser = new Inflater();
		decompresser.setInput(bytes, offset, length);
		byte[] result = null;
		// Get the output in the form of a byte array
		byte[] buff = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Inflates in 1024-byte chunks until inflate returns 0. That happens at the end of the
			// stream, or when more input or a preset dictionary would be needed.
			int tmpLength = decompresser.inflate(buff);
			while (tmpLength > 0) {
				baos.write(buff, 0, tmpLength);
				tmpLength = decompresser.inflate(buff);
			}
			result = baos.toByteArray();
		} catch (DataFormatException e) {
			// Corrupt zlib data gives null, not a partial result.
			result = null;
		} finally {
			try {
				// end() frees the Inflater's native memory whether or not inflation succeeded.
				decompresser.end();
			} catch (Exception e) {
			}
			try {
				baos.close();
			} catch (Exception e) {
			}

		}

		return result;
	}

	/**
	 * The connection in use by the current request or download. Cancel uses it, and run() clears
	 * it when the job ends.
	 */
	private Connect con;

	public ProcessThread() {
	}

	// Networking ***********************************************************************************************************
	public InputStream GotoNetGetConn(String body, Context content) {
		try{
		// The context must also implement IDataChange. If the cast throws, the shared base
		// activity is used as the listener instead.
		con = new Connect((IDataChange) content);
		}catch (Exception e) {
			con = new Connect(BaseActivity.baseactivity);
		}
		String url = "https://mmiprd.appmarket.example/KmarketInvoker/action.do";
		if (isDebug) {
			System.out.println("Request================");
			System.out.println(body);
		}
		byte[] receive = con.GetNet(url, body, content);
		try {
			// The connection is closed before decoding, since the whole response is already in
			// memory.
			con.close();
		} catch (Exception e) {
			if (isDebug)
				e.printStackTrace();
		}

		InputStream inputStream = null;

		if (receive == null) {

			if (isDebug) {
				System.out
						.println("================receive = null===============");
			}
			inputStream = null;
		} else {
			String sss = Jzip(receive);
			if (isDebug) {
				System.out.println("Response================");
				System.out.println(sss);
				System.out.println("===============================");
			}
			// Returns null when nothing was received or Jzip returned null. Otherwise the decoded
			// text is re-encoded with the platform default charset and wrapped for the caller's
			// parser.
			inputStream = sss == null ? null : new ByteArrayInputStream(sss.getBytes());
		}
		return inputStream;
	}

	/**
	 * A blocking download for the self-managed download screen. The connection's final NowState is
	 * mapped to a FileState, and the item is then handed to that screen's handler with what = 2.
	 */
	public void DownLoadFile(DownListData itemdown, Context context) {
		// 尝试

		con = new Connect((IDataChange) context);

		con.AttemptReceiveFile(itemdown, context);
		
		switch (itemdown.NowState) {
		case DownListData.Downpause:
			itemdown.FileState = DownListData.CANCEL;
			break;
		case DownListData.Downfailed:
			itemdown.FileState = DownListData.ERROR;// 失败
			break;
		case DownListData.CANCEL:
			itemdown.FileState = DownListData.OK;
			break;
		}

		Message msg = new Message();
		Bundle b = new Bundle();
		msg = Message.obtain();
		b.putString("DataChanged", "true");
		msg.obj = itemdown;
		msg.what = 2;
		msg.setData(b);
		SelfDownActivity.m_self.downlistHandler.sendMessage(msg);
		b.clear();
	}

	/**
	 * A blocking download for the home screen's list, reported to the home page handler with what
	 * = 1.
	 */
	public void DownLoadFile(DownListData data) {

		// 尝试
		con = new Connect();
		con.AttemptReceiveFile(data);

		switch (data.NowState) {
		case DownListData.Downpause:
			data.FileState = DownListData.CANCEL;
			// A final copy is needed so the anonymous Runnable can capture it.
			final DownListData data1 = (DownListData)data;
			// When paused, a new Softdown thread for the same item is scheduled on the home page
			// handler.
			HomePageActivity.hander.post(new Runnable(){
				@Override
				public void run()
				{
					Utility_DownLoad.CreateDownThread(data1,ProcessThreadType_Softdown);
				}
				
			} );
			
			break;
		case DownListData.Downfailed:
			data.FileState = DownListData.ERROR;// 失败
			break;
		case DownListData.CANCEL:
			// A cancelled item becomes OK only if its FileState is not already 0.
			if (data.FileState != 0) {
				data.FileState = DownListData.OK;
			}
			break;
		}

		Message msg = new Message();
		Bundle b = new Bundle();
		msg = Message.obtain();
		b.putString("DataChanged", "true");
		msg.obj = data;
		msg.what = 1;
		msg.setData(b);
		HomePageActivity.HomePage.downlistHandler.sendMessage(msg);
		b.clear();
	}

	// Networking end *******************************************************************************************************

	public void Cancel(boolean isDeath) {
		this.isdeath = isDeath;
		if (con != null) {
			con.Cancel();
		}
	}

	// 线程函数
	public void run() {

		try {
			// A 10 ms pause before the job runs.
			Thread.sleep(10);
		} catch (InterruptedException e1) {
			if (isDebug)
				e1.printStackTrace();
		}
		// Each case calls the owning screen's static instance, which must already be set, or a
		// NullPointerException is thrown. Only the WidLoop cases check for null first.
		switch (ProcessThreadType) {
		case ProcessThreadType_Login:
			LoginActivity.loginactivity.Goto_Login(this);
			break;
		case ProcessThreadType_ContentList:
			HomePageActivity.HomePage.Goto_ContentList(this);
			break;
		case ProcessThreadType_Details:
			RsDetailPageActivity.rsdetailActivity.Goto_Rsdetail(this);
			break;
		case ProcessThreadType_GetRcommand:
			RsDetailPageActivity.rsdetailActivity.Goto_CommentList(this);
			break;
		case ProcessThreadType_PostRcommand:
			RsDetailPageActivity.rsdetailActivity.Goto_SendComment(this);
			break;
		case ProcessThreadType_SearchList:
			HomePageActivity.HomePage.Goto_SearchList(this);
			break;
		case ProcessThreadType_UserRequestMessage:
			MenuFeedbackActivity.menufeedbackActivity.Goto_SendFeedback(this);
			break;
		case ProcessThreadType_LoginOut:
			BaseActivity.baseactivity.GoExit(this);

			break;
		case ProcessThreadType_Pay:
			RsDetailPageActivity.rsdetailActivity.Goto_Pay(this);
			break;
		case ProcessThreadType_Pay2:
			CommentPageActivity.commentPageActivity.Goto_Pay(this);
			break;
		case ProcessThreadType_Account:
			HomePageActivity.HomePage.GotoAccountCenter(this);
			break;
		case ProcessThreadType_Card:
			CardActivity.cardActivity.Goto_Submit_Card(this);
			break;
		case ProcessThreadType_Sms:
			HomePageActivity.HomePage.Goto_Submit_Sms(this);
			break;
		case ProcessThreadType_AdvList:
			AdvActivity.Adv.Goto_AdvtList(this);
			break;
		case ProcessThreadType_HomeListPay:
			HomePageActivity.HomePage.Goto_Pay(this);
			break;
		case ProcessThreadType_WidLoop:
			if (BaseActivity.baseactivity != null) {
				BaseActivity.baseactivity.Goto_WidLoop(this);
			}
			break;
		case ProcessThreadType_WidLoop2:
			if (BaseActivity.baseactivity != null) {
				BaseActivity.baseactivity.Goto_WidLoop2(this);
			}
			break;
		case ProcessThreadType_GetMsg:
			if(getMessage){
			// The label and message events run, and the shared flag is cleared, only when the
			// request reports success. A failed request leaves the flag set so the next GetMsg
			// thread tries again.
			if(HomePageActivity.HomePage.Goto_RequestMsg(this))
			{
				HomePageActivity.HomePage.runLabelEvent();
				HomePageActivity.HomePage.runMessageEvent();
				getMessage = false;
			}
		}
			break;
		}
		// Download jobs run only when a list item was given to the constructor. Types that neither
		// switch lists do nothing.
		if (downlist != null) {
			switch (ProcessThreadType) {
			case ProcessThreadType_Download:
				Utility_DownLoad.startDownload(downlist);
				break;
			case ProcessThreadType_Softdown:
				HomePageActivity.HomePage.Goto_SoftDown(downlist, this);
				break;
			case ProcessThreadType_SelfDownload:
				SelfDownActivity.m_self.DownloadFile(downlist, this);
				break;
			case ProcessThreadType_SoftStartdown:
				HomePageActivity.HomePage.Goto_SoftStartDown(downlist, this);
				break;
			}
		}
		// Both fields are dropped so the finished thread holds no item or connection, and isDeath
		// now reports true.
		downlist = null;
		con = null;
		isdeath = true;

		System.gc();
	}

}

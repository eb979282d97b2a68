/*
 * Self-update screen that downloads a new package of the app and installs it. It switches between
 * the downloading, success, update-prompt and failure layouts according to the number in
 * m_layoutType. onCreate reads layout_prompt_message and shows that layout; for layout 1 it calls
 * doInite, which loads the saved state and index and hands m_downData to
 * Utility_DownLoad.CreateDownThread. Threads report through receiveMessage into downlistHandler,
 * which updates progress, resumes unfinished transfers, or shows success or failure. Button
 * actions in okEvent and cancelEvent depend on the current m_layoutType, and every key press is
 * swallowed.
 */
package com.sellelix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelix.Data.DownListData;
import com.sellelix.Data.UpDate;
import com.sellelix.ProcessThread;
import com.sellelix.R;
import com.sellelix.common.Utility;
import com.sellelix.common.Utility_DownLoad;

import java.io.File;

/**
 * 自我升级对话
 * 
 *处理强制更新功能
 *
 *
  */
public class SelfDownActivity extends BaseActivity implements View.OnClickListener
{
	private TextView m_prompTextView;
	private TextView m_perscentTextView;
	private TextView m_SoftNameTextView;
	private ProgressBar m_progressaBar;
	private Button m_cancelButton;
	private Button m_okButton;
		
	/**
	 * Current screen: 1 downloading, 2 downloaded, 3 optional update prompt, 4 forced update
	 * prompt, 13 no network, 14 server unreachable. okEvent and cancelEvent branch on this value,
	 * so callers set it alongside each switchLayout call.
	 */
	private int m_layoutType=1;
	private DownListData m_downData;
	/**
	 * Newest instance. The handler and the failure layout use it as the Context.
	 */
	public static SelfDownActivity m_self;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	     
	    Window win = getWindow();
	    // requestFeature has to run before setContentView, or Android throws.
	    win.requestFeature(Window.FEATURE_LEFT_ICON);//左边显示
		
	    m_self=this;
	    
	    setContentView(R.layout.selfdown_activity);
	    setTitle(getResources().getString(R.string.prompt));
	    //用来控制窗口哪个地方显示自定义的提示图标
	    win.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_more);
	    
		//初始化
		m_layoutType = getIntent().getIntExtra("layout_prompt_message", 1);
        //显示控制
        switchLayout(m_layoutType);
        
        //初始化东西
	    if (m_layoutType == 1 || m_layoutType == 1)
	    	doInite();
	}
	
	public Handler downlistHandler = new Handler()
	{
        @Override
        public void handleMessage(Message msg) 
        {
	          // msg.obj is the DownListData of the download that sent the message. This code runs
	          // on the main thread.
	          DownListData downdata = (DownListData)msg.obj;
	               switch(msg.what)
	               {
	                   case 1: 
	                                           {
	                                                // The progress index is saved before the views are
	                                                // updated. Any exception in either step is ignored,
	                                                // so a bad progress message cannot break the
	                                                // handler.
	                                                try
	                                                {
	                                                	//这个不能屏蔽
	                                                	Utility.insertIndexDownLoadSelf(m_self, downdata.DownLoadedIndex);
	                                                	
	                                                	m_perscentTextView.setText(downdata.DownProgress);
	                                               	    m_progressaBar.setProgress(downdata.DownPercentage);
	                                                }catch(Exception ex)
	                                                {
	                                                }
	                                               
	                                               break;
	                                           }
	                   case 2: 
	                                           {
	                                        	   
	                                        	   // FileState 4 switches to the failure layout and
	                                        	   // returns early. doInitView_NetConFailed then
	                                        	   // settles on 13 or 14 depending on whether a network
	                                        	   // is connected.
	                                        	   if( downdata.FileState==4 )
	                                        	   {
	                                        		   m_layoutType = 13;
                                   		           switchLayout(m_layoutType);
                                   		           
                                   		           return ;
	                                        	   }
	                                               
	                                               // Below 100% means the transfer stopped early, so
	                                               // the index is saved and a new thread resumes with
	                                               // the same data. At 100% with NowState 3, the lock
	                                               // is released and the success layout is shown; other
	                                               // states change nothing.
	                                               if(downdata.DownPercentage<100)
	                                               {
	                                                   
	                                            	   //这个不能屏蔽
                                               		   Utility.insertIndexDownLoadSelf(m_self, downdata.DownLoadedIndex);
                                               		   
	                                            	   Utility_DownLoad.CreateDownThread(downdata,12);
	                                               }
	                                               else if(downdata.NowState == 3)
	                                               {
	                                            	    //解锁
	                                            	    Utility.successDownLoadSelf(m_self);
	                                                	
	                                            	  if (m_layoutType!=2)
                                                    	   m_layoutType = 2;     
                                            	  
                                            	      switchLayout(2);
	                                               }
	                                            
	                                               break;
	                                           }
	                  }
	            
	            super.handleMessage(msg);
         }
	};
	  
	
	//向网络发请求
	private void startDownLoading(int DownLoadedSize)
	{
			// Shows the downloading layout, takes the lock through startDownLoadSelf, and
			// reconciles the file on disk with DownLoadedSize before starting a thread.
			if(m_layoutType!=1)
			{
				m_layoutType = 1;    
				switchLayout(m_layoutType);
			}
		
			if(m_downData == null)
				initDownItem();
  
		    Utility.startDownLoadSelf(this);//加锁
		    
			//判定制定目录是否存在指定文件
            
		    File file=new File(m_downData.filePath+m_downData.rname+m_downData.fileExtensionName);
			 if(file.exists())
				{			
					// -1 means start over, so an existing file is renamed to rname + "_old" +
					// extension. Any other index keeps the file and saves that index. If the file
					// is missing, the saved index is reset to -1 and the download starts from the
					// beginning.
					if(DownLoadedSize == -1)
					{
                        //改名
						file.renameTo(new File(m_downData.filePath+m_downData.rname+"_old"+m_downData.fileExtensionName));
					}
					else {
						Utility.insertIndexDownLoadSelf(this, m_downData.DownLoadedIndex);
					}
				}
				else 
				{
					if(DownLoadedSize != -1)
					{
						Utility.insertIndexDownLoadSelf(this,-1);
					}
					//重新下载
					m_downData.DownLoadedIndex=-1;
				}
           
			 m_downData.context=this;
			 
             Utility_DownLoad.CreateDownThread(m_downData,12);  //启动下载
	}
	/**
	 * 启动一个异步线程处理下载
	 * 
	 */
	private void doInite()
	{
		
	  //得到下载参数
	   initDownItem();
	   
	   // Saved states 0 and 1 resume from the saved index. State -1 and any other value close the
	   // screen without downloading.
	   int State=Utility.getStateDownLoadSelf(this);
		//判定现在状态
		switch(State)
		{
			case -1:
			{
				finish();
				
				return;
			}
			case 0:
			case 1:
			{
				//最新的下载
				m_downData.DownLoadedIndex = Utility.getIndexDownLoadSelf(this);
				
				//下载
                startDownLoading(m_downData.DownLoadedIndex);
			}
			break;
			
			default:
			{
				finish();
				
				return;
			}
		}
	}
	
	/**
	 * 下载参数
	 * 
	 */
	 private void initDownItem()
	 {
		    //参数
		   if(m_downData == null)
		   m_downData = new DownListData();
		   
			   // The name is fixed, so every run writes the same file, which is what lets
			   // startDownLoading find a partial download.
			   m_downData.rname="SellelixAppStore";
		   
			if(UpDate.url!=null)
			{
			   // A fresh URL from UpDate is persisted, so a later run without one falls back to
			   // getUpdateUrl.
			   Utility.setUpdateUrl(this, UpDate.url);
			   
			   m_downData.DownUrl = UpDate.url;
			}
			else
			m_downData.DownUrl = Utility.getUpdateUrl(this);
			 
			// The file path is only set once the extension is known
			if( Utility.setFileExtension(m_downData))
			{
				Utility.setFilePath(m_downData);
			}
	 }
	
	public void receiveMessage(Message msg)
    {
	    // Forwards a worker thread's message to the main-thread handler.
	    downlistHandler.sendMessage(msg);
	}
	

	public void DownloadFile(DownListData downdata,ProcessThread findThread)
	{
			// Requests with NowState 5 are skipped. Otherwise the extension and the path must both
			// be set before findThread downloads.
			if ( downdata.NowState==5)
				return;
			
			if(downdata.DownUrl.startsWith("http://") || downdata.DownUrl.startsWith("https://"))
			{
			}
			
			//下载后保存的文件扩展名
			if (Utility.setFileExtension(downdata) && Utility.setFilePath(downdata))
			{
				findThread.DownLoadFile(downdata,this);
			}
    }
	
	public void SelfInstall()
	{
		// Installs the downloaded file when it exists, by viewing it with the MIME type derived
		// from its extension. Otherwise it restarts the download from scratch with -1.
		if(m_downData == null)
			initDownItem();
		
		String filePathString = m_downData.filePath+m_downData.rname+m_downData.fileExtensionName;	
		
		  File file =new File(m_downData.filePath+m_downData.rname+m_downData.fileExtensionName);
		  if(file.exists())
		  {
			Uri path = Uri.fromFile(file);
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setDataAndType(path, Utility.getMIMEType(m_downData.fileExtensionName));
	        startActivity(intent);
		  }
		  else {
			  //向网络发请求
			  startDownLoading(-1);
		}
	}
	
	/**
	 * 截取处理按键事件
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Returns true for every key, consuming Back and the rest, so the screen closes only
	    // through its buttons.
	    return true;
	}
	
	/**
	 * 显示控制
	 * 
	 */
	private void switchLayout(int viewID)
	{
		// Each case calls setContentView, which replaces the views and re-fetches the button
		// references. Cases 13 and 14 share one layout. Unknown ids leave the screen as it is, and
		// m_layoutType is never changed here.
		switch(viewID)
		{       
		  case 3:
		  {
			    doInitView_Update();			   
		  }
		  break;
		  case 4:
		  {
			    doInitView_Force_Update();			   
		  }
		  break;
          case 13:
		  case 14: //显示报错
		  {
			    doInitView_NetConFailed();			   
		  }
		  break;
		  case 2:
		  {
			    doInitView_Downloaed_Success();			   
		  }
		  break;		  
          case 1:
		  {
			 doInitView_DownLoading();
		  }
		  break;
		}
		
		return;
	}
	
	//升级
	public void doInitView_Update()
	{
		setTitle(R.string.update_no_force);//发现新版本
		setContentView(R.layout.selfdown_success_activity);
		
		m_cancelButton = (Button)findViewById(R.id.buttonCancel);
		m_cancelButton.setOnClickListener(this);
		m_okButton = (Button)findViewById(R.id.buttonOk);
		m_okButton.setText(getResources().getString(R.string.update));
		m_okButton.setOnClickListener(this);
		
		m_prompTextView = (TextView)findViewById(R.id.textviewPomptMessage);
		m_prompTextView.setText(UpDate.instruction);
	}
	
	//强制升级
	public void doInitView_Force_Update()
	{
		setTitle(R.string.update_force);//发现新版本
		setContentView(R.layout.selfdown_success_activity);
		
		m_cancelButton = (Button)findViewById(R.id.buttonCancel);
		m_cancelButton.setOnClickListener(this);
		m_okButton = (Button)findViewById(R.id.buttonOk);
		m_okButton.setText(getResources().getString(R.string.update));
		m_okButton.setOnClickListener(this);
		
		m_prompTextView = (TextView)findViewById(R.id.textviewPomptMessage);
		m_prompTextView.setText(UpDate.instruction);
	}
	
	/**
	 * 显示下载中，设置控件
	 * 
	 */
	private void doInitView_DownLoading()
	{
		setTitle(R.string.prompt);
		setContentView(R.layout.selfdown_activity);
		
		m_progressaBar=(ProgressBar)findViewById(R.id.downprogress);
		m_progressaBar.setProgress(0);
		
		m_SoftNameTextView = (TextView)findViewById(R.id.TextViewSoftName);
		
		m_SoftNameTextView.setText(getResources().getString(R.string.app_name));
		
		m_perscentTextView = (TextView)findViewById(R.id.TextViewPercent);
		// Placeholder text until the first progress message replaces it with DownProgress.
		m_perscentTextView.setText("0%100");
	}
		
	/**
	 * 下载完成显示控制！
	 * 
	 */
	private void doInitView_Downloaed_Success()
	{
		setTitle(R.string.downed_success);//下载成功
		setContentView(R.layout.selfdown_success_activity);
		
		m_cancelButton = (Button)findViewById(R.id.buttonCancel);
		m_cancelButton.setOnClickListener(this);
		m_okButton = (Button)findViewById(R.id.buttonOk);
		m_okButton.setOnClickListener(this);
	}
	
	/**
     * 显示连接失败，设置控件内容
     */
	private void doInitView_NetConFailed()
	{
		setTitle(R.string.connect_faile_title);
		setContentView(R.layout.selfdown_success_activity);
		
		m_prompTextView = (TextView)findViewById(R.id.textviewPomptMessage);
		
		m_cancelButton = (Button)findViewById(R.id.buttonCancel);
		
		m_cancelButton.setText(R.string.alert_dialog_cancel);
		
		m_okButton = (Button)findViewById(R.id.buttonOk);
		m_okButton.setOnClickListener(this);
		m_cancelButton.setOnClickListener(this);
		
		//是否连接网络
		if( Utility.isNetConnect(m_self) == true)
		{
			m_layoutType = 14;
			m_prompTextView.setText(getResources().getString(R.string.connect_service_failed));
			
			m_okButton.setText(R.string.retry);
		}
		else 
		{
			m_layoutType = 13;
			m_prompTextView.setText(getResources().getString(R.string.connect_net_failed));
			
			m_okButton.setText(R.string.setting_connec);
		}
	}
	
	/**
	 * 处理确定事件
	 * 
	 */
	public void onClick(View v)
	{
		switch (v.getId()){
		case R.id.buttonOk:
			okEvent();
			break;
		case R.id.buttonCancel:
			cancelEvent();
			break;
		}
			
	}
	
	private void okEvent()
	{
		// 13 opens the wireless settings, waits one second, then restarts the download. 14 retries
		// the download directly. 2 installs. 3 and 4 take the lock, start the download, and then
		// call AllfinishExit.
		switch (m_layoutType)
		{
			case 13:
			{
				Intent wifiSettingsIntent = new Intent("android.settings.WIRELESS_SETTINGS");
			    startActivity(wifiSettingsIntent);

			    Utility.sleep(1000);  //延迟一秒进入处理
			    
			    m_layoutType = 1;
			    
			    switchLayout(m_layoutType);
			    
			    doInite();
			
			}
			break;
			case 14:
			{
				m_layoutType = 1;
			    
				switchLayout(m_layoutType);
				
				doInite(); 
				
			}
			break;
		    case 2:
			{
          	   SelfInstall();
			}
			break;
		    case 4:
		    case 3:
			{
		    	//下载
		    	m_layoutType = 1;
			    
				switchLayout(m_layoutType);
				
				Utility.startDownLoadSelf(this);//加锁
				
				doInite(); 
				
				AllfinishExit();
			}
			break;
		}
	}
	
	private void cancelEvent()
	{
		// 13, 2, 4 and 14 end the whole app through exitSystem. 3, the optional update, only
		// closes this screen. Layout 1 has no cancel handling.
		switch (m_layoutType)
		{
			case 13:
				case 2:
				case 4:{
					exitSystem();
		}
		break;
		case 14:
			exitSystem();
			break;
		case 3:
			finish();
			break;
		}
	}
	
	 /**
	  * Finishes the other screens, the home page if it is alive, and this activity, and then
	  * System.exit(0) ends the process.
	  */
	 private void exitSystem(){
	        
		 AllfinishExit();
		 
		 if(HomePageActivity.HomePage!=null)
			 HomePageActivity.HomePage.finish();
		 
		 finish();
		 
		 System.exit(0);
	 }
}

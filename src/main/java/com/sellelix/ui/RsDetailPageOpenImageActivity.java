/*
 * Full-screen image pager for the resource that RsDetailPageActivity has open. It reads the
 * bitmaps and URL list from that activity's static pagedata_details and the resource from its
 * static rd. onCreate gives up if HomePageActivity.HomePage is gone. Otherwise it fills
 * rd2_openimage with one ImageView per picture URL and rd_bottom with one dot per page. Missing
 * bitmaps show a placeholder and start a background load through Utility.SetListDataIcon. Results
 * arrive at receiveMessage, pass to UIhandler as message 5, and redraw every page from rbpicList.
 * The views are static so that the static changePoint can reach them.
 */
package com.sellelix.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellelix.Data.PageData_homeData;
import com.sellelix.Data.ResData;
import com.sellelix.R;
import com.sellelix.common.Utility;

public class RsDetailPageOpenImageActivity extends BaseActivity
{
	/**
	 * Overwritten by each new instance in initViewsValue, as are the static views, so these always
	 * point at the newest screen.
	 */
	public static RsDetailPageOpenImageActivity mActivity;
	//主页图片
	private static FrameLayoutUI rd2_openimage;
	private static LinearLayout rd_bottom;

	private Bitmap defaultImage;
	public static ResData rd;
	
	private ImageView rd_title_back;
	private ImageView rd_title_share;

	public void onCreate(Bundle savedInstanceState) 
	{
		 super.onCreate(savedInstanceState);
		 
		 // When no home page instance exists, isfirst is reset to 0 and the activity closes
		 // without building any views.
		 if(HomePageActivity.HomePage==null)
	    	{
			 PageData_homeData.isfirst=0;
			 finish();
	    	}
		 else 
		 {
		   set2HorizontalScreen();
		   
		   setContentView(R.layout.rsdetail2_openimage);
		   
		   findViews();
		   	  	   
		   initViewsValue();
		   
		   initViewsEvent();
		 }
	}
	
	private void findViews() 
	{
		rd_title_back = (ImageView)findViewById(R.id.rd_title_back);	
		rd_title_share = (ImageView)findViewById(R.id.rd_title_share);	
		
		rd2_openimage = (FrameLayoutUI)findViewById(R.id.rd2_openimage);	
		rd_bottom = (LinearLayout)findViewById(R.id.rd_bottom);	
		
	}

	private void initViewsValue() 
	{
		 mActivity=this;
		 		 
		 defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.rsdetailimage);
		 
		 rd = RsDetailPageActivity.rd;
		 
		 if(rd==null)
		 {
			 finish();
		 }
		 
		 if(RsDetailPageActivity.pagedata_details.rbpicListUrl==null || RsDetailPageActivity.pagedata_details.rbpicListUrl.length==0)
		 {
			 finish();
		 }
		 
		 // Becomes true if at least one bitmap is still null; only then is a background load
		 // started further down.
		 boolean bool_getpic=false;
		 
		 ImageView iv;
		 
		 //主页图片
		 if(RsDetailPageActivity.pagedata_details.rbpicListUrl!=null && RsDetailPageActivity.pagedata_details.rbpicListUrl.length>0)
		 {
			rd2_openimage.removeAllViews();
			 
			// There is one page per URL. rbpicList is indexed in step with rbpicListUrl, so it
			// must be at least as long.
			int count= RsDetailPageActivity.pagedata_details.rbpicListUrl.length;
			
			for (int i=0;i<count;i++)
			{
				iv = new ImageView(this);
				
				if(RsDetailPageActivity.pagedata_details.rbpicList[i]!=null)
				{
					iv.setImageBitmap(RsDetailPageActivity.pagedata_details.rbpicList[i]);
				}
				else
				{
					iv.setImageBitmap(defaultImage);
					
					 bool_getpic=true;
				}
				
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				rd2_openimage.addView(iv,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			}	
			
			// The imageindex extra picks the page shown first. It defaults to 0, the first
			// picture.
			rd2_openimage.setDefaultScreen(getIntent().getIntExtra("imageindex", 0));
			
			//底部圆圈
			rd_bottom.removeAllViews();
			
			// Dots are counted from the pages actually added. With 3 URLs there are 3 dots, and
			// dot 0 starts highlighted.
			count= rd2_openimage.getChildCount();
			
			LinearLayout.LayoutParams lp_bottom=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			
			lp_bottom.leftMargin=0;
			lp_bottom.rightMargin=0;
			
			for (int i=0;i<count;i++)
			{
				iv = new ImageView(this);
				
				iv.setImageResource(R.drawable.rd2_image_middle1);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);	
				
				rd_bottom.addView(iv, lp_bottom);
			}	
			
			if(count>0)
			{
				(((ImageView)rd_bottom.getChildAt(0))).setImageResource(R.drawable.rd2_image_middle2);	
			}
			
		}
		 
		//圆圈初始化
		changePoint();
		
		//---------------------下载图片------------------
		Utility.cancelListDataIcon();
		
		// A load is requested only when a placeholder was used. Its results return through
		// receiveMessage.
		if(bool_getpic)
		{
			Utility.SetListDataIcon(6, this, rd);
		}
		
		return;
		
	}

	private void initViewsEvent()
	{		
		rd_title_back.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		rd_title_share.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v)
			{
				// The share message embeds rd.rname, and rd.rurls is passed along with it.
				Utility.share(mActivity,"Hi，我正在用"+ RsDetailPageOpenImageActivity.rd.rname   +"，很不错，推荐你也看看！",RsDetailPageOpenImageActivity.rd.rurls);
			}
		});
		
	}
	
	/**
	 * Every dot is first reset to the plain image, then the dot at mCurrentScreen is highlighted.
	 * For example, with 4 dots and mCurrentScreen 2, dots 0, 1 and 3 get middle1 and dot 2 gets
	 * middle2. Both static views must already have been found.
	 */
	public static void changePoint()
	{
		int count=rd_bottom.getChildCount();
		
		for (int i=0;i<count;i++)
		{
			(((ImageView)rd_bottom.getChildAt(i))).setImageResource(R.drawable.rd2_image_middle1);
			
			if(i==rd2_openimage.mCurrentScreen)
			{
				(((ImageView)rd_bottom.getChildAt(i))).setImageResource(R.drawable.rd2_image_middle2);
			}
		}
		
	}
	
	//=========================资源相关=========================
	
	//主UI效果画图部分
	public Handler UIhandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{ 
			super.handleMessage(msg);
			
			switch(msg.what)
			{
				// Message 5 re-reads every page's bitmap. A page whose bitmap is still null keeps
				// its current image. The child index doubles as the rbpicList index.
				case 5:
					
					//主页图片
					if(rd2_openimage != null && rd2_openimage.getChildCount()>0)
					{
						 int count= rd2_openimage.getChildCount();
						 
						 ImageView iv;
					     
						 for (int i=0;i<count;i++)
						 {
							 iv= (ImageView)rd2_openimage.getChildAt(i);
						    
							 if(RsDetailPageActivity.pagedata_details.rbpicList!=null && RsDetailPageActivity.pagedata_details.rbpicList[i]!=null)
							 {
								 iv.setImageBitmap(RsDetailPageActivity.pagedata_details.rbpicList[i]);
							 }
							 iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
						 }
					
					}
				
					break;
			}
		}
	 };
	 
	 /**
	  * Download threads call this method. sendMessage moves the work onto the thread the handler
	  * was created on, which is the main thread, since the field is initialised while the activity
	  * is constructed.
	  */
	 @Override
	 public void receiveMessage(Message msg)
	 { 
		//处理下载线程消息
		UIhandler.sendMessage(msg);
		
		return;
	 }
	 
	 
	 
	 @Override
	 protected void onPause() 
	 {
	     super.onPause();
	 }
	 
	 @Override
	 protected void onResume() 
	 {		
		 super.onResume();
	 }
	 
}

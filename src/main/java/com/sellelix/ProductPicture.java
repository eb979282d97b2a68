/*
 * Shows a full-screen, swipeable gallery of product screenshots whose URLs, starting index and
 * share text come from the launching intent, with a dot indicator kept on the current page. init
 * fills the gallery with placeholders and starts loading. setScreenIcon fetches the selected
 * screenshot first. Each finished download calls it again to request the next unrequested one, so
 * downloads run one after another until none are left. The back button closes the screen and the
 * share button hands the share text to AppStoreUtil.
 */
package com.sellelix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.AsyncImageLoader;
import com.sellelix.Data.AdvData;
import com.sellelix.Data.SettingData;
import com.sellelix.UI.CustomGallery;
import com.sellelix.UI.ImageSelecter;

import java.util.ArrayList;

/**
 * 产品的图片预览界面
 */
public class ProductPicture extends Activity
{
	/***标示选择的图片序号***/
	public static final String SELECT = "Select";
	/***组件所有截图***/
	public static final String PICTURE_URL = "picture_url";
	/***分享的内容*/
	public static final String PRODUCT_SHARECONTENT = "product_sharecontent";
	/**
	 * Asked to cancel its work in onDestroy.
	 */
	AsyncImageLoader loader ;
	
	ImageButton revert;
	ImageButton share;
    ImageSelecter mSelecter;
    CustomGallery mGallery;
    String[] urls;
    int iSelect;
    String shareContent;
	final String tag = "ProductPicture";
	ArrayList<AdvData> list = new ArrayList<AdvData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.product_picture);
		//init image and text
		init();
	}
	private void init()
	{
		loader = new AsyncImageLoader(this);

		revert =(ImageButton) findViewById(R.id.p_p_revert);
		share = (ImageButton) findViewById(R.id.p_p_share);
		
		revert.setOnClickListener(mOnClickListener);
		share.setOnClickListener(mOnClickListener);
	    
		mSelecter = (ImageSelecter)findViewById(R.id.p_p_selecter);
		mGallery = (CustomGallery)findViewById(R.id.p_p_screenshots);
		
		// Defaults to 0 and must be a valid index into urls, since it indexes both list and the
		// gallery children.
		iSelect = getIntent().getIntExtra(SELECT, 0);
		
		// Must not be null, because its length sizes the indicator and the gallery.
		urls = getIntent().getStringArrayExtra(PICTURE_URL);
		
		//获取程序分享的内容
		shareContent = getIntent().getStringExtra(PRODUCT_SHARECONTENT);
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.picture_index_n);
		Bitmap bms = BitmapFactory.decodeResource(getResources(), R.drawable.picture_index_s);
		mSelecter.setImageBitmap(bm, bms);
		mSelecter.setSpacing(10);
		mSelecter.setChildCount(urls.length);
		mSelecter.setSelect(iSelect);
		
		for (String url:urls)
		{
			AdvData data = new AdvData();
			data.strIconUrl = url;
			list.add(data);
		}

		// Adds one placeholder per entry, so gallery child i matches list entry i, which the load
		// callbacks rely on.
		for (int i=0;i<list.size();i++)
		{
			//默认截图占位
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.default_srceenshot_big);
			img.setBackgroundResource(R.drawable.gallery_item_background);
			mGallery.addView(img);
		}
	    
		mGallery.setCurrentScreen(iSelect);
	    mGallery .setOnScreenChangedListener(mOnScreenChangedListener);
	    
		//获取截屏
		setScreenIcon();
	}
	/**
	 * Moves the indicator dot whenever the user swipes to another page.
	 */
	CustomGallery.OnScreenChangedListener mOnScreenChangedListener =  new CustomGallery.OnScreenChangedListener()
	{
		
		@Override
		public void OnScreenChanged(int nChildCount, int nScreenIndex)
		{
			mSelecter.setSelect(nScreenIndex);
		}
	};
	
	@Override
	protected void onDestroy()
	{
		loader.onCancelled();
		super.onDestroy();
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.p_p_revert:
				ProductPicture.this.finish();
				break;
			case R.id.p_p_share:				
				AppStoreUtil.shareApp(getApplicationContext(), shareContent);			
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * 先加载当前选中的截图，之后逐张加载其余未请求的截图
	 */
	private void setScreenIcon()
	{
		if(isFinishing())return;
		// With the screenshot setting off, nothing loads and the placeholders stay.
		if(!SettingData.setting_screenshots) return;

		int count = list.size();
		// With 3 URLs and iSelect 1, the first call loads entry 1, and the callbacks then load 0
		// and 2. After that every entry is requested and the chain stops.
		if(list.get(iSelect).bRequestIcon)
		{
			for (int i=0;i<count;i++)
			{
				final int index = i;
				final AdvData data = list.get(i);
				if(!data.bRequestIcon)
				{
					// Marked before loading, so a later call never requests the same entry twice.
					data.bRequestIcon = true ;
					
					loader.loadImage(data.strIconUrl, null, new AsyncImageLoader.Callback()
					{
						@Override
						public void receiveImage(Bitmap icon)
						{
							data.bIcon = icon ;
							ImageView img = (ImageView) mGallery.getChildAt(index);
							img.setImageBitmap(icon);
							
							// Moves the chain on to the next unrequested screenshot.
							setScreenIcon();
						}
					},SettingData.setting_screenshots);
					
					// Starts only one request per call, which keeps the downloads sequential.
					break;
				}
			}
		}
		else {
			
			list.get(iSelect).bRequestIcon = true ;
			loader.loadImage(list.get(iSelect).strIconUrl, null,new AsyncImageLoader.Callback()
			{
				@Override
				public void receiveImage(Bitmap icon)
				{
					list.get(iSelect).bIcon = icon ;
					ImageView img = (ImageView) mGallery.getChildAt(iSelect);
					img.setImageBitmap(icon);
					setScreenIcon();
				}
			},SettingData.setting_screenshots);
		}
	}
}

/*
 * A paged list screen that loads entries for one category, either from the network or from a
 * bundled asset file, and shows them with icons fetched lazily. Each instance pushes a CtabData
 * onto the static stack PageData_adv.listData, holding its id, type, page counters, results, list
 * view and scroll position. The back key or cancel button pops that entry again. Goto_AdvtList
 * does the fetch and parse and posts every view change through hander. setAdvList then builds a
 * fresh adapter from currentData and restores the saved position, and refreshListIcon fills icons
 * for the visible rows once scrolling stops.
 */
package com.sellelix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.AppManager;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.CtabData;
import com.sellelix.Data.PageData_adv;
import com.sellelix.Data.PageData_homeData;
import com.sellelix.Data.ResData;
import com.sellelix.DataAdapter.ContentList;
import com.sellelix.Parser.Request_xml;
import com.sellelix.Parser.Responce_Parse;
import com.sellelix.ProcessThread;
import com.sellelix.R;
import com.sellelix.common.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AdvActivity  extends BaseActivity{

	/**
	 * Set in onCreate to the most recently created instance; the static toast helper and dialog
	 * case 3 use it as their Context.
	 */
	public static AdvActivity Adv;
	LinearLayout lin ;
	/**
	 * Y coordinate of the last ACTION_DOWN on the list, used to tell a tap from a drag of more
	 * than 20 pixels.
	 */
	float f;
	/**
	 * When true, the list comes from the asset file serlist.txt and the page counter is left
	 * untouched.
	 */
	boolean isAssets = false;

	Handler hander = new Handler();
	public static ContentList listAdapter ;
	public list listvew;
	LinearLayout tv;
	/**
	 * True while the list is being dragged or flung; refreshListIcon does nothing while it is set.
	 */
	boolean mBusy = false;
	
public static final String REQUEST_ID = "requestId";
public static final String REQUEST_TYPE = "requestType";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the home screen the page stack is not built and the activity closes at once.
		if (HomePageActivity.HomePage == null) {
			PageData_homeData.isfirst = 0;
			this.finish();
		}else{
			Adv = this;
			setContentView(R.layout.advlistlayout);
			PageData_adv.currentData = new CtabData();
			PageData_adv.currentData.cid = this.getIntent().getStringExtra(REQUEST_ID);
			PageData_adv.currentData.StrType = this.getIntent().getStringExtra(REQUEST_TYPE);
			// Each nested AdvActivity adds one entry, so the stack depth equals the number of open
			// list screens; popPage removes the top one.
			if (PageData_adv.listData == null) {
				PageData_adv.listData=new ArrayList<CtabData>();
			}
			PageData_adv.listData.add(PageData_adv.currentData);
			
			initView();
			requestData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The entry is popped before super handles the key, so the previous screen's data is
		// already current when it resumes.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			popPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pops this screen's entry off the page stack. The new top then becomes currentData, and
	 * onResume rebuilds the list from it.
	 */
	private void popPage() {
		if (PageData_adv.listData.size()>0) {
			PageData_adv.listData.remove(PageData_adv.listData.size()-1);
		}
		if (PageData_adv.listData.size()>0) {
			PageData_adv.currentData = PageData_adv.listData.get(PageData_adv.listData.size()-1);
			listvew = (list)PageData_adv.currentData.listView;
		}
	}


	void initView(){
	TextView title_name = (TextView)findViewById(R.id.adv_title_name);
	String name = this.getIntent().getStringExtra("name");
	// A missing or empty "name" extra falls back to the built-in default title.
	if (name==null||name.equals("")) {
		name = "示例应用";
	}
	title_name.setText(name);
	Button cancle = (Button)findViewById(R.id.adv_cancle);
	cancle.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			popPage();
			AdvActivity.this.finish();
		}
	});
	
	// The loading panel stays visible and both the list and the empty view stay hidden until
	// Goto_AdvtList posts its results.
	lin = (LinearLayout) findViewById(R.id.dillog);
	lin.setVisibility(View.VISIBLE);
	tv = (LinearLayout) findViewById(R.id.advlistnocontent);
	tv.setVisibility(View.GONE);
	listvew =  (list)findViewById(R.id.advlistview);
	listvew.setVisibility(View.GONE);
 
	// Saved in the stack entry so popPage can point listvew back at the previous screen's list
	// view.
	PageData_adv.currentData.listView = listvew;
	listvew.setOnScrollListener(new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mBusy = false;
				// Icons are loaded only when scrolling stops, so a fling does not fetch an image
				// for every row it passes.
				refreshListIcon(view, PageData_adv.currentData.ResList);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mBusy = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mBusy = true;
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	});
		listvew.setOnBottomListener(new list.OnBottomListener() {
			@Override
			public void OnBottom() {
				// More pages are requested only while the loaded page count is below the total, so
				// reaching the bottom on the last page does nothing.
				if (PageData_adv.currentData.cpage < PageData_adv.currentData.ctpage) {
					listAdapter.addNextPageList();
					requestData();
				}
				
			}
		});
	}

	@Override
	protected void onRestart() {
		if (listAdapter != null) {
			 listAdapter.notifyDataSetChanged();
		}
		super.onRestart();
	}
	@Override
	protected void onResume() {
		// After a child screen is popped, currentData already refers to this screen's entry, so
		// the list is rebuilt from its saved results and position.
		setAdvList(PageData_adv.currentData);
		super.onResume();
	}

	private static String strInfo="";
	private static long startTime;
	private static String alert_Message;
	public static void onCreateGetNetPageDialog(String info) {
		String str = info;
		long showTime = System.currentTimeMillis();
		// A toast appears only if the text differs from the last one or more than 3000 ms have
		// passed. For example, the same text at 0 ms and 2000 ms shows once, and again at 3500 ms.
		if ((!strInfo.equals(str)) || ((showTime - startTime) > 3000)) {
			strInfo = str;
			startTime = showTime;
			Toast.makeText(Adv, str, Toast.LENGTH_SHORT).show();
		}
	}
	
   void requestData(){
			Utility.CreateTextThread(this, 19);
   }


/**
 * Written to run off the UI thread: it sleeps, does blocking I/O and reaches the views only
 * through hander.post. It returns at once if the thread reports it is dead.
 */
public void Goto_AdvtList(ProcessThread pt){
		InputStream in =null;
		if (!pt.isDeath()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if(isAssets){
				try {
					in = getAssets().open("serlist.txt");
				} catch (IOException e1) {
				}
			}else{
				String act = "reslist";
				// A non-empty type, as set for "sort" entries, switches the request to the sort
				// listing.
				if (PageData_adv.currentData.StrType!=null&&!PageData_adv.currentData.StrType.equals("")) {
					act = "sortlist";
				}
				in = threadText.GotoNetGetConn(Request_xml.GetString_Advlist(act,PageData_adv.currentData.cid, String.valueOf(++PageData_adv.currentData.cpage)), this);
				if (in == null) {
					PageData_adv.currentData.cpage--;
				}
			}
			
			hander.post(new Runnable() {
				@Override
				public void run() {
					lin.setVisibility(View.GONE);
				}
			});
			if (in!=null) {
				// The reply is parsed first, so its own state decides: "1" shows the list, "-1"
				// offers the server failure dialog, and "0" changes nothing.
				Responce_Parse.Parse_SerList(in,PageData_adv.currentData);
				if (AtomData.state.equals("1")) {
					AppManager.setResButtonStateForList(PageData_adv.currentData.ResList);
					if (PageData_adv.currentData.ResList != null) {
						hander.post(new Runnable()
						{
							public void run() 
							{
								// On the last page of a list with more than 5 pages a "lastpage"
								// entry is appended; with ctpage 6, loading page 6 adds it.
								if (PageData_adv.currentData.cpage==PageData_adv.currentData.ctpage&&PageData_adv.currentData.ctpage > 5) {
									ResData res = new ResData();
									res.rtype = "lastpage";
									PageData_adv.currentData.ResList = Responce_Parse.Add_ResDatalist(PageData_adv.currentData.ResList,res);
								}
								// The list's index plus one and its offset are stored in
								// currentData, and setAdvList then passes them to
								// setSelectionFromTop so the rebuilt adapter keeps the scroll
								// position.
								listvew.setSelectionFromTop(listvew.GetIndex(), listvew.getHeight());
								PageData_adv.currentData.ListViewOffsize = listvew.GetOffset();
								PageData_adv.currentData.ListViewSelect = listvew.GetIndex()+1; 
								setAdvList(PageData_adv.currentData);
							}
						});
					}
	
				}else if (AtomData.state.equals("0")) {
				}
				else if (AtomData.state.equals("-1")) {
					if (!isAssets) {
						// The failed page is not counted. The asset path never raised the counter,
						// so it is not lowered.
						PageData_adv.currentData.cpage--;
					}
					hander.post(new Runnable() {
								public void run() {
									if (AdvActivity.Adv == null || AdvActivity.Adv.isFinishing())
										return;
									showDialog(3);
								}
							});
				}
			}
			// Runs whatever the outcome, so a null result list leaves the empty view showing.
			hander.post(new Runnable() {
				@Override
				public void run() {
					setListContent(PageData_adv.currentData);
				}
			});
		}
	}

/**
 * A new ContentList is built each call and replaces the static listAdapter used by setmanagerclor
 * and the bottom listener. A null entry or result list only clears the adapter.
 */
private void setAdvList(final CtabData catdata){
	List<ResData> rssList = new ArrayList<ResData>();
	if (catdata!=null&&catdata.ResList!=null) {

		AppManager.setResButtonStateForList(catdata.ResList);
		try {
			for (int i = 0; i < catdata.ResList.length; i++) {
				// only preload icons around the current selection
				if (i>=catdata.ListViewSelect-15 &&i< catdata.ListViewSelect+15) {
					if (catdata.ResList[i].isDefaultIcon) {
						Utility.GetIcon(catdata.ResList[i]);
					}
				}
				rssList.add(catdata.ResList[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		listAdapter = new ContentList(this,rssList);
		listvew.setAdapter(listAdapter);

		listvew.setSelectionFromTop(catdata.ListViewSelect, catdata.ListViewOffsize);
		listvew.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
				try { 
					// The tapped position is stored first so the detail screen opened below can
					// find the chosen entry through the shared data.
					catdata.ResListSelect = arg2;
					// Dispatches by rtype: "res" opens the detail screen, "pic" opens rurl in a
					// viewer, and "sort" opens a nested AdvActivity, whose non-empty type makes it
					// request "sortlist". Other types, such as the "lastpage" marker, do nothing.
					if (catdata.ResList[arg2].rtype.equals("res")) {
						Intent intent = new Intent(); 
						intent.setClass(Adv, RsDetailPageActivity.class); 
						Bundle bundle = new Bundle(); 
						bundle.putInt(RsDetailPageActivity.Extra_RsdetailPageKey, 4); 
						intent.putExtras(bundle); 
						startActivity(intent); 
					}else if (catdata.ResList[arg2].rtype.equals("pic")) {
						Uri uri = Uri.parse(catdata.ResList[arg2].rurl);  
						Intent intent = new Intent("android.intent.action.VIEW",uri);
						try {
							startActivity(intent);
						} catch (Exception e) {
						}
					}else if(catdata.ResList[arg2].rtype.equals("sort"))
					{
						Intent intent = new Intent(HomePageActivity.HomePage,AdvActivity.class);
						intent.putExtra(REQUEST_ID, catdata.ResList[arg2].rid);
						intent.putExtra("name", catdata.ResList[arg2].rname);
						intent.putExtra(REQUEST_TYPE, "sort");
						try {
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) { 
					e.printStackTrace();
				}	
			}
		});
	
	// A row highlight is cleared when the finger lifts or moves more than 20 pixels either way.
	// Returning false lets the list still handle the touch for scrolling and clicks.
	listvew.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setf(event.getY());
				break;
			case MotionEvent.ACTION_UP:
				setmanagerclor();
				break;
			case MotionEvent.ACTION_MOVE:
				if ((event.getY()-Getf())>20
						|| (Getf()-event.getY())>20) {
					setmanagerclor();
				}
				break;
			}
			return false;
		}
	});	
		
	}else{
		listvew.setAdapter(null);
	}

	listvew.isGoNeting = true;
	// Message 6 makes mHandler refresh icons for the rows currently on screen once the adapter
	// change has been handled.
	Message msg = mHandler.obtainMessage();
	msg.what = 6;
	mHandler.sendMessage(msg);
	Utility.cancelListDataIcon();
	Utility.SetListDataIcon(4,Adv);
}

public void setf(float ff){
	f=ff;
}

public float Getf(){
	return f;
}
/**
 * Depends on listAdapter having been created by setAdvList.
 */
public static void setmanagerclor(){
	listAdapter.clearListViewColor();
}

/**
 * Chooses between the list and the empty view using only whether the result array is null.
 */
private void setListContent(CtabData catdata){
		if (catdata.ResList != null) {
			tv.setVisibility(View.GONE);
			listvew.setVisibility(View.VISIBLE);
		} else { 
			tv.setVisibility(View.VISIBLE);
			listvew.setVisibility(View.GONE);
		}
}

/**
 * Only the id is set, so the opened screen uses the "reslist" request and the default title.
 */
protected Intent browseIntent(String path) {
	Intent result = new Intent();
	result.setClass(this, AdvActivity.class);
	result.putExtra(REQUEST_ID, path);
	return result;
}

public static Intent browseIntent(Context context, String path) {
	Intent result = new Intent();
	result.setClass(context, AdvActivity.class);
	result.putExtra(REQUEST_ID, path);
	return result;
}

Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg); 
		switch (msg.what) {
		// Message 5 carries a ResData and triggers a refresh only when that object is present.
		case 5:
			ResData resd = (ResData)msg.obj;
			if (resd != null) {
				refreshListIcon(listvew,PageData_adv.currentData.ResList);
			}
			break;
		// Falls through into default, which only breaks.
		case 6:
			if (listvew != null) {
				refreshListIcon(listvew,PageData_adv.currentData.ResList);
			}
		default:
			break;
		}
	}
};

@Override
public void receiveMessage(Message msg) {
	mHandler.sendMessage(msg);
}

/**
 * Maps each visible child i to reslist[first + i]. For "res" and "sort" rows it loads through
 * Utility.getListIcon into that row's image view; for other rows it loads by position through
 * getListIcon2adv and may show a second image. Any exception stops the pass and is only printed.
 */
protected void refreshListIcon(AbsListView view, ResData[] reslist) {
	try {
		if (!mBusy && reslist != null) {
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			for(int i = 0; i < count; i++) {
				ResData rd = reslist[first + i];
				if (rd.rtype.equals("res") || rd.rtype.equals("sort")) {
					// The first pass for a row always tries; after that a row is retried only
					// while it still shows the default icon, has been seen before and has an icon
					// request pending.
					if (((rd.isDefaultIcon && rd.isSetIcon && rd.riconRequested) || rd.firstRefresh)) {
						if (Utility.getListIcon(this, reslist[first + i])) {
							if (rd.ricon != null) {
								ImageView iv = null;
								if (rd.rtype.equals("res")) {
									iv = (ImageView)view.getChildAt(i).findViewById(R.id.listimage1);
								}
								else if(rd.rtype.equals("sort")) 
								{
									iv = (ImageView)view.getChildAt(i).findViewById(R.id.sortlistimage1);
								}
								
								iv.setImageBitmap(rd.ricon);
								rd.isDefaultIcon = false;
							}
						}
						// Cleared whether or not an icon was found, so later passes need the retry
						// flags instead.
						rd.firstRefresh = false;
					}
					rd.isSetIcon = true;
				}else {
					if (((rd.isDefaultIcon && rd.isSetIcon && rd.riconRequested) || rd.firstRefresh)) {
						if (Utility.getListIcon2adv(this, (first + i))) {
							if (rd.ricon != null) {
								// linked entries show a second image
								if (rd.rfee != null && (rd.rfee.equalsIgnoreCase("link") || rd.rfee.equalsIgnoreCase("rsdetail") || rd.rfee.equalsIgnoreCase("reslist"))) {
									view.getChildAt(i).findViewById(R.id.listview2layout).setVisibility(View.VISIBLE);
									ImageView iv2 = (ImageView)view.getChildAt(i).findViewById(R.id.mainimage2);
									iv2.setImageBitmap(rd.ricon2);
									iv2.setAdjustViewBounds(true);
								}else {
									view.getChildAt(i).findViewById(R.id.listview2layout).setVisibility(View.GONE);
								}
								
								ImageView iv = (ImageView)view.getChildAt(i).findViewById(R.id.mainimage1);
								iv.setImageBitmap(rd.ricon);
								iv.setAdjustViewBounds(true);
								rd.isDefaultIcon = false;
							}
						}
						rd.firstRefresh = false;
					}
					rd.isSetIcon = true;
				}
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

@Override
protected void onPrepareDialog(int id, Dialog dialog) {
	// Removing the dialog here means the next showDialog with this id builds a new one through
	// onCreateDialog instead of reusing a cached one.
	removeDialog(id);
	super.onPrepareDialog(id, dialog);
}

@Override
protected Dialog onCreateDialog(int id) {
	AlertDialog dialog = null;
	switch (id) {
	// Shows the static alert_Message with a single OK button.
	case 1:
		dialog = new AlertDialog.Builder(this).setMessage(alert_Message)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		break;

	// Connection failure prompt; the positive button opens the system wireless settings.
	case 2:
		dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.prompt)
				.setMessage(R.string.connec_failed)
				.setPositiveButton(R.string.setting_connec,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
							}

						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();

		break;
	// Server failure prompt, shown from Goto_AdvtList when the parsed state is "-1".
	case 3:
		dialog = new AlertDialog.Builder(Adv).setTitle(R.string.prompt)
				.setMessage(R.string.server_failed)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								Utility.CreateTextThread(Adv, 2);
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
								}
								return false;
							}
						}).create();

		dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.prompt)
				.setMessage(R.string.server_failed)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();

		break;
	default:
		break;
	}
	return dialog;
}
}

/*
 * Drives a two-tab product search screen. The "keys" tab shows a paged grid of suggested keywords
 * taken from PageData.sword, and flinging recolours the grid and moves between its pages. The
 * "list" tab shows server results, fetched page by page through ProtocolTask and appended to a
 * ProductsAdapter. Any submit (button, IME action or keyword tap) stores the query in key and
 * actfrom, resets page to 0, clears the adapter, switches to the list tab and requests page 1.
 * Scrolling to the bottom fetches the next page while page differs from tpage. Icons load one at a
 * time for visible rows, and bitmaps far from the viewport are recycled when scrolling stops.
 */
package com.sellelix;

import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.sellelix.Adapter.ProductsAdapter;
import com.sellelix.Adapter.ProductsAdapter.retry;
import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.AsyncImageLoader;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.ProductData;
import com.sellelix.Data.SettingData;
import com.sellelix.Interface.MainInterface;
import com.sellelix.Network.NetworkUtil;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own radio-button listener, gesture listener, PageData refresh target
 * (MainInterface) and the adapter's retry callback.
 */
public class ProductsSearch extends TabActivity implements OnCheckedChangeListener, OnGestureListener, MainInterface, retry {
	private final String tag = "ProductsSearch";
	ImageButton imbt_back;
	/**
	 * Replaced in init by an array of 12 or 18 views, depending on screen width.
	 */
	TextView[] keys = new TextView[12];
	EditText search_edit;
	Button search_submit, search_moreKeys;
	ImageView search_remove;
	LinearLayout keyLayout5, keyLayout6;
	ListView listView;
	GestureDetector mGestureDetector;
	View mGestureView, loadingView, loadfailedView;
	TextView loadfailed_info;
	/**
	 * After init, holds every keyword except the first, which is put into the search box instead.
	 */
	String[] key_words;
	AsyncImageLoader loader;
	ProductsAdapter listAdapter;
	/**
	 * isRequesting is true from task start until a ProtocolTask callback arrives, and keeps scroll
	 * paging from starting a second fetch.
	 */
	boolean isRequesting, isBottom;

	private TabHost mHost;
	private Timer timerGuideImage;
	private Handler mHandlerGuide;
	/**
	 * Index of the keyword page on screen; setKeysValues wraps it to 0 past the last page and to
	 * the last page below 0.
	 */
	int keyPage = 0;
	/**
	 * Query sent with every request; it stays null until a submit succeeds, and
	 * requestProductsData calls key.trim(), so a request needs a prior submit.
	 */
	String key = null;
	private RadioButton subtab1, subtab2;
	/**
	 * Set to "UA" for typed queries and "CA" for tapped keywords, and passed to Request.Search.
	 */
	String actfrom = "";

	/**
	 * Number of rows kept above and below the visible window when clearListIcon recycles bitmaps.
	 */
	private static int RANGENULL = 30;

	/**
	 * init must run before setKeyColor and setKeysValues, because it builds keys and sets length,
	 * which both use; the MainInterface registration is undone in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_search);
		mGestureDetector = new GestureDetector(this);
		PageData.addMainInterface(this);
		init();
		setKeyColor();
		setKeysValues(0);
	}

	@Override
	protected void onDestroy() {
		PageData.removeMainInterface(this);
		super.onDestroy();
	}

	/**
	 * Clears the requested flag on rows whose icon never arrived so the visible ones are fetched
	 * again, then reapplies the list line setting.
	 */
	@Override
	protected void onResume() {
		setListRequestIcon();// 加载视野内的,图标
		listAdapter.changeListLine(SettingData.setting_listview);
		super.onResume();
	}

	/**
	 * Flag 3 rechecks install and download status for every adapter row, flag 1 only for the given
	 * package; any other flag is ignored.
	 */
	public void refresh(int flag, String packagename) {
		switch (flag) {
		case 3:
			AppStoreUtil.checkProductStatus(listAdapter);
			break;
		case 1:
			AppStoreUtil.checkProductStatus(listAdapter, packagename);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the views, wires the listeners, builds the keyword grid for the screen width, adds
	 * the two tabs, and shows the one-time gesture guide when PageData.sguide is set.
	 */
	public void init() {
		key_words = PageData.sword.split(",");
		loader = new AsyncImageLoader(this);
		imbt_back = (ImageButton) findViewById(R.id.search_revert);
		imbt_back.setOnClickListener(mOnClickListener);
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_edit.addTextChangedListener(mTextWatcher);
		search_submit = (Button) findViewById(R.id.search_submit);
		search_submit.setOnClickListener(mOnClickListener);
		search_remove = (ImageView) findViewById(R.id.search_edit_remove);
		search_remove.setOnClickListener(mOnClickListener);
		if (key_words[0] != null) {
			search_edit.setText(key_words[0]);
			search_edit.clearFocus();
		}
		// Drops the first keyword, which is already in the search box: "a,b,c" leaves key_words as
		// ["b","c"].
		String[] key_word = new String[key_words.length - 1];
		for (int i = 1; i < key_words.length; i++) {
			key_word[i - 1] = key_words[i];
		}
		key_words = key_word;

		subtab1 = (RadioButton) this.findViewById(R.id.search_subtab1);
		subtab2 = (RadioButton) this.findViewById(R.id.search_subtab2);
		subtab1.toggle();
		subtab1.setText(R.string.search_subtab_keys);
		subtab2.setText(R.string.detail_subtab_list);
		loadingView = findViewById(R.id.search_loading);
		loadfailedView = findViewById(R.id.search_loadfailed);
		loadfailed_info = (TextView) findViewById(R.id.loadfailed_info);
		loadfailed_info.setText(getString(R.string.nosearchcontent_tip));
		subtab1.setOnCheckedChangeListener(this);
		subtab2.setOnCheckedChangeListener(this);

		keyLayout5 = (LinearLayout) findViewById(R.id.s_keylayout5);
		keyLayout6 = (LinearLayout) findViewById(R.id.s_keylayout6);

		// Screens at least 480 wide get 18 keyword views, the two extra rows and an 18-entry
		// colour table; narrower screens keep 12 views and hide those rows.
		if (AtomData.iScreenWitch >= 480) {
			keys = new TextView[18];
			keyLayout5.setVisibility(View.VISIBLE);
			keyLayout6.setVisibility(View.VISIBLE);
			this.keys[0] = (TextView) findViewById(R.id.s_key1);
			this.keys[1] = (TextView) findViewById(R.id.s_key2);
			this.keys[2] = (TextView) findViewById(R.id.s_key3);
			this.keys[3] = (TextView) findViewById(R.id.s_key4);
			this.keys[4] = (TextView) findViewById(R.id.s_key5);
			this.keys[5] = (TextView) findViewById(R.id.s_key6);
			this.keys[6] = (TextView) findViewById(R.id.s_key7);
			this.keys[7] = (TextView) findViewById(R.id.s_key8);
			this.keys[8] = (TextView) findViewById(R.id.s_key9);
			this.keys[9] = (TextView) findViewById(R.id.s_key10);
			this.keys[10] = (TextView) findViewById(R.id.s_key11);
			this.keys[11] = (TextView) findViewById(R.id.s_key12);
			this.keys[12] = (TextView) findViewById(R.id.s_key13);
			this.keys[13] = (TextView) findViewById(R.id.s_key14);
			this.keys[14] = (TextView) findViewById(R.id.s_key15);
			this.keys[15] = (TextView) findViewById(R.id.s_key16);
			this.keys[16] = (TextView) findViewById(R.id.s_key17);
			this.keys[17] = (TextView) findViewById(R.id.s_key18);
			colors = new int[] { -59392, -16733953, -130595, -37888, -13854974,
					-16683051, -16426489, -6202109, -6770694, -6880073, -1198080,
					-16663051, -16426489, -6202109, -6770694, -6880073, -1198080, -16663051 };
			// length is the keyword page size used by setKeysValues and GetRandom, so it must
			// match keys.length.
			length = 18;
		} else {
			this.keys = new TextView[12];
			length = 12;
			keyLayout5.setVisibility(View.GONE);
			keyLayout6.setVisibility(View.GONE);
			this.keys[0] = (TextView) findViewById(R.id.s_key1);
			this.keys[1] = (TextView) findViewById(R.id.s_key2);
			this.keys[2] = (TextView) findViewById(R.id.s_key3);
			this.keys[3] = (TextView) findViewById(R.id.s_key4);
			this.keys[4] = (TextView) findViewById(R.id.s_key5);
			this.keys[5] = (TextView) findViewById(R.id.s_key6);
			this.keys[6] = (TextView) findViewById(R.id.s_key7);
			this.keys[7] = (TextView) findViewById(R.id.s_key8);
			this.keys[8] = (TextView) findViewById(R.id.s_key9);
			this.keys[9] = (TextView) findViewById(R.id.s_key10);
			this.keys[10] = (TextView) findViewById(R.id.s_key11);
			this.keys[11] = (TextView) findViewById(R.id.s_key12);
		}

		mGestureView = findViewById(R.id.search_content_view1);
		mGestureView.setOnTouchListener(mOnTouchListener);

		for (TextView key : keys) {
			key.setOnTouchListener(mOnTouchListener);
		}

		// A long-clickable view consumes the down event, so it keeps receiving the move and up
		// events that the GestureDetector needs to see a fling.
		mGestureView.setLongClickable(true);

		for (TextView key : keys) {
			key.setOnClickListener(mOnClickListener);
		}

		search_moreKeys = (Button) findViewById(R.id.s_morekeys);
		search_moreKeys.setOnClickListener(mOnClickListener);

		listView = (ListView) findViewById(R.id.search_list);
		listAdapter = new ProductsAdapter(this, this);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(mOnScrollListener);
		listView.setOnItemClickListener(mOnItemClickListener);

		// The tabs are only switched by the two radio buttons, through onCheckedChanged, using the
		// tags "keys" and "list".
		this.mHost = this.getTabHost();
		TabHost mTabHost = this.mHost;
		mTabHost.addTab(mHost.newTabSpec("keys").setIndicator(getString(R.string.search_subtab_keys)).setContent(R.id.search_content_view1));
		mTabHost.addTab(mHost.newTabSpec("list").setIndicator(getString(R.string.detail_subtab_list)).setContent(R.id.search_content_view2));

		if (PageData.sguide) {
			timerGuideImage = new Timer();
			// After 3000 ms the timer posts message 256, and the handler removes the overlay on
			// the thread that created it.
			timerGuideImage.schedule(new TimerTask() {
				public void run() {
					Message msg = mHandlerGuide.obtainMessage(256);
					msg.sendToTarget();
				}
			}, 3000);
			final WindowManager mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			// A full-screen translucent application window laid over the activity to show the
			// gesture hint.
			final WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
			final ImageView guide = new ImageView(this);
			guide.setBackgroundResource(R.color.search_guide_bg);// 背景
			guide.setImageResource(R.drawable.sguide_icon);// 手势图片
			guide.setScaleType(ScaleType.CENTER);
			// Assigned after the timer is scheduled but long before its 3000 ms delay ends, so
			// run() finds it set.
			mHandlerGuide = new Handler() {
				public void handleMessage(Message message) {
					switch (message.what) {
					case 256:
						mWindowManager.removeView(guide);
						// Clearing the flag and saving it to the "config2" preferences keeps the
						// guide from showing again.
						PageData.sguide = false;
						SharedPreferences settings2 = getSharedPreferences("config2", 0);
						SharedPreferences.Editor dataEditor = settings2.edit();
						dataEditor.putBoolean("sguide", PageData.sguide);
						dataEditor.commit();
						break;
					default:
						break;
					}
				}
			};
			// Tapping the overlay dismisses it at once and cancels the timer, so the handler never
			// tries to remove it a second time.
			guide.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (timerGuideImage != null) {
						timerGuideImage.cancel();
					}
					mWindowManager.removeView(v);
					PageData.sguide = false;
					SharedPreferences settings2 = getSharedPreferences("config2", 0);
					SharedPreferences.Editor dataEditor = settings2.edit();
					dataEditor.putBoolean("sguide", PageData.sguide);
					dataEditor.commit();
				}
			});
			mWindowManager.addView(guide, mLayoutParams);
		}

		search_edit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME "next" action submits, and only while isSubmitAvailable; returning
				// false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_NEXT && isSubmitAvailable) {
					key = search_edit.getText().toString();
					actfrom = "UA";
					if (key != null && !key.equals("")) {
						imbt_back.setVisibility(View.VISIBLE);
						subtab2.toggle();
						// hide keybord
						page = 0;
						listAdapter.clear();
						InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(search_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						requestProductsData(true);
					}
				}
				return false;
			}
		});

	}

	/**
	 * Shows page p of key_words, and blanks slots past the end. With 25 words and length 12, page
	 * 2 holds only word 24 (range 25 % 12 = 1). A request for page 3 resets to 0, and p < 0 jumps
	 * to page 2. With 24 words, the last page is 1.
	 */
	private void setKeysValues(int p) {
		if (p < 0) {
			// A negative page wraps to the last page; the max keeps an empty keyword list at page
			// 0.
			keyPage = Math.max(0, key_words.length % length == 0 ? key_words.length / length - 1 : (key_words.length / length));
		}
		// Past the last page, wraps to 0; when the count divides evenly, page count/length is
		// already past the end.
		if (p > key_words.length / length || (key_words.length % length == 0 && p == (key_words.length / length))) {
			keyPage = 0;
		}
		int range = length;
		// Only the last partial page shows fewer than length words; an empty list gives range 0,
		// which blanks every slot.
		if ((key_words.length / length) == keyPage) {
			range = key_words.length % length;
		}
		for (int i = 0; i < keys.length; i++) {
			if (i < range) {
				keys[i].setText(key_words[keyPage * length + i]);
				keys[i].setTextSize(getsize(key_words[keyPage * length + i]));
			} else {
				keys[i].setText("");
			}
		}
	}

	/**
	 * Builds a 3000 ms overshoot slide from offset (local1, local2) back to the view's own
	 * position.
	 */
	private Animation CreateAnamal(int local1, int local2) {

		Animation TempAnamal = new TranslateAnimation(local1, 0, local2, 0);
		TempAnamal.setDuration(3000);
		TempAnamal.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator));
		return TempAnamal;
	}

	// colour
	private int[] colors = { -59392, -16733953, -130595, -37888, -13854974,
			-16683051, -16426489, -6202109, -6770694, -6880073, -1198080,
			-16663051 };
	// text size
	private int[] textsizes = { 13, 15, 19, 25, 33 };
	private int length = 12;

	/**
	 * Gives each keyword view one colour from the shuffled list made by GetRandom.
	 */
	private void setKeyColor() {
		ArrayList<Object> intt = GetRandom();
		for (int i = 0; i < keys.length; i++) {
			keys[i].setTextColor((Integer) intt.get(i));
		}
	}

	/**
	 * Draws colours at random without replacement from colors, so each 12-colour page is a
	 * permutation. At index 11 the first remaining entry is taken and not removed, so on 18-view
	 * screens that colour can recur on a later slot.
	 */
	private ArrayList<Object> GetRandom() {
		ArrayList<Object> ints = new ArrayList<Object>();
		ArrayList<Object> intt = new ArrayList<Object>();
		for (int j = 0; j < colors.length; j++) {
			ints.add(colors[j]);
		}
		int randomer = 0;
		for (int i = 0; i < length; i++) {
			if (i == 11) {
				intt.add(ints.get(0));
			} else {
				// Each draw picks from the length - i entries still left; for the first 11 draws
				// this equals the size of ints.
				randomer = (int) (Math.random() * (length - i));
				intt.add(ints.get(randomer));
				ints.remove(randomer);
			}
		}
		return intt;
	}

	/**
	 * Cleared nowhere in the shown code except by its own checks; each ProtocolTask callback sets
	 * it true, and setListChanged loads icons only while it is true.
	 */
	boolean isSubmitAvailable = true;

	/**
	 * Every branch that starts a search ends in the shared block below; any view without its own
	 * case is a keyword TextView.
	 */
	OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			String key = null;
			switch (v.getId()) {
			case R.id.search_revert:
				// The back button hides itself and returns to the keyword tab.
				v.setVisibility(View.GONE);
				subtab1.toggle();
				break;
			case R.id.search_edit:
				return;
			case R.id.search_submit:
				if (isSubmitAvailable) {
					key = search_edit.getText().toString();
					actfrom = "UA";
				} else {
					return;
				}
				break;
			case R.id.search_edit_remove:
				search_edit.setText("");
				return;
			// Moves to the next keyword page; setKeysValues wraps back to 0 after the last page.
			case R.id.s_morekeys:
				keyPage++;
				setKeysValues(keyPage);
				return;
			default:
				// Copies the tapped keyword into the box with the cursor at its end; an empty slot
				// gives an empty key, so no search runs.
				key = ((TextView) v).getText().toString();
				search_edit.setText(key);
				search_edit.setSelection(key.length());
				actfrom = "CA";
				break;
			}
			// Resets paging and clears old results before requesting, so the first response is
			// shown as page 1 with the full-screen loading view.
			if (key != null && !key.equals("")) {
				ProductsSearch.this.key = key;
				imbt_back.setVisibility(View.VISIBLE);
				subtab2.toggle();
				page = 0;
				listAdapter.clear();
				// hide keybord
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				requestProductsData(true);
			}
		}
	};

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		// Hides the clear icon when the change starts at offset 0 and inserts nothing, as with
		// setText(""); any other change shows it.
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			search_remove.setVisibility((start + after == 0 ? View.GONE : View.VISIBLE));
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * When AppStoreUtil.ListOnClick returns true for the tapped row, another page request is made.
	 */
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ProductData pd = listAdapter.getItem(position);
			if (AppStoreUtil.ListOnClick(parent.getContext(), pd)) {
				requestProductsData(true);
			}
		}
	};

	/**
	 * Shorter keywords get larger text: 2 chars gives 33, 3 gives 25, 4 gives 19, 5 gives 15, and
	 * 1 char or 6 and more give 13.
	 */
	private float getsize(String keytemp) {
		float tsize = 0;
		switch (keytemp.length()) {
		case 5:
			tsize = textsizes[1];
			break;
		case 4:
			tsize = textsizes[2];
			break;
		case 3:
			tsize = textsizes[3];
			break;
		case 2:
			tsize = textsizes[4];
			break;
		default:
			tsize = textsizes[0];
		}
		return tsize;
	}

	/**
	 * Acts only on the button being checked, so the matching uncheck of the other radio button is
	 * ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.search_subtab1:
				mHost.setCurrentTabByTag("keys");
				break;
			case R.id.search_subtab2:
				mHost.setCurrentTabByTag("list");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Allows one fetch per arrival at the bottom; it is reset once the list scrolls away from the
	 * end.
	 */
	boolean isFirstBottom = true;

	OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Recycles far-off bitmaps first, then starts loading icons for the rows now
				// visible.
				clearListIcon(listView);
				setListChanged(listView);
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The bottom counts as reached when the last row is visible and the list is not empty;
			// page != tpage means the server reported more pages, e.g. page 2 of 5 fetches page 3.
			isBottom = (firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0);
			if (isBottom == false) {
				isFirstBottom = true;
			}
			if (isFirstBottom && isBottom && !isRequesting) {
				isFirstBottom = false;
				if (page != tpage) {
					requestProductsData(false);
				}
			}
		}
	};

	/**
	 * Resets bRequestIcon on rows, and on the right halves of layout type 6 rows, whose bitmap is
	 * missing while icon download is on, so setListChanged will request them again.
	 */
	private void setListRequestIcon() {
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ProductData data = listAdapter.getItem(i);
			if (data.bIcon == null && SettingData.setting_downloadicon) {
				if (data.bRequestIcon) {
					data.bRequestIcon = false;
				}
			}
			if (data.iLayoutType == 6) {
				if (data.rightProductData != null) {
					if (data.rightProductData.bIcon == null && SettingData.setting_downloadicon) {
						if (data.rightProductData.bRequestIcon) {
							data.rightProductData.bRequestIcon = false;
						}
					}
				}
			}
		}
		setListChanged(listView);
	}

	/**
	 * Starts at most one icon download per call: it finds the first visible row, or right half,
	 * with no bitmap and not yet requested, and returns. Each callback stores the bitmap, marks it
	 * requested, refreshes the list and calls this again, so icons load one after another. When
	 * the loader is busy (huc not null) it returns without loading.
	 */
	private void setListChanged(AbsListView view) {
		System.out.println("setListChanged()");
		if (isSubmitAvailable) {
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			// Before the list has laid out child views, it still checks the first position so the
			// first page gets an icon.
			if (count == 0 && listAdapter.getCount() > 0) {
				count = 1;
			}
			for (int i = 0; i < count; i++) {
				final ProductData data = listAdapter.getItem(first + i);
				if (data != null && data.bIcon == null && !data.bRequestIcon) {
					if (loader.huc == null) {
						loader.loadImage(data.strIconUrl, data.strIconUrl, new AsyncImageLoader.Callback() {
							@Override
							public void receiveImage(Bitmap bitmap) {
								data.bIcon = bitmap;
								data.bRequestIcon = true;
								listAdapter.notifyDataSetChanged();
								setListChanged(listView);
							}
						}, SettingData.setting_downloadicon);
					}
					return;
				}
				if (data != null && data.iLayoutType == 6) {
					if (data.rightProductData != null && data.rightProductData.bIcon == null && !data.rightProductData.bRequestIcon && !this.isFinishing()) {
						if (loader.huc == null) {
							// The right half's image is keyed by strId + "_" + iLayoutType instead
							// of by its URL.
							loader.loadImage(data.rightProductData.strIconUrl, data.rightProductData.strId + "_" + data.rightProductData.iLayoutType,
									new AsyncImageLoader.Callback() {
										@Override
										public void receiveImage(Bitmap bitmap) {
											data.rightProductData.bIcon = bitmap;
											data.rightProductData.bRequestIcon = true;
											listAdapter.notifyDataSetChanged();
											setListChanged(listView);
										}
									}, SettingData.setting_downloadicon);
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Recycles bitmaps outside the window [first - 30, first + count + 30], clamped to the list:
	 * with first 50, count 8 and 200 rows, rows 20 to 88 keep their icons. Rows of layout type 1
	 * are skipped. A right half is freed only in the branch where its row's own bitmap was freed.
	 */
	private void clearListIcon(AbsListView view) {
		try {
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			int listcount = view.getCount();
			int rangeUpNull, rangeDownNull;
			if ((first - RANGENULL) <= 0) {
				rangeUpNull = 0;
			} else {
				rangeUpNull = (first - RANGENULL);
			}
			if ((first + count + RANGENULL) >= (listcount - 1)) {
				rangeDownNull = listcount - 1;
			} else {
				rangeDownNull = (first + count + RANGENULL);
			}
			for (int i = 0; i < listcount; i++) {
				if (i < rangeUpNull || i > rangeDownNull) {
					ProductData pd = listAdapter.getItem(i);
					if (pd.bIcon != null && !pd.bIcon.isRecycled()) {
						if (pd.iLayoutType != 1) {
							pd.bIcon.recycle();
							pd.bIcon = null;
							pd.bRequestIcon = false;
							if (pd.iLayoutType == 6) {
								if (pd.rightProductData != null) {
									if (pd.rightProductData.bIcon != null && !pd.rightProductData.bIcon.isRecycled()) {
										pd.rightProductData.bIcon.recycle();
										pd.rightProductData.bIcon = null;
										pd.rightProductData.bRequestIcon = false;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	ProtocolTask task;

	/**
	 * Looks at the view type of the last adapter row. setLastItem(3) marks a fetch in progress and
	 * setLastItem(4) a failure, so a last row of type 3 or 4 stops here, and type 5 does nothing.
	 * A type 4 row offline only shows the network dialog, and only when isPopDialog is set.
	 */
	private void requestProductsData(boolean isPopDialog) {
		if (!isSubmitAvailable) {
			isSubmitAvailable = false;
		}
		int type = -1;
		if (listAdapter.getCount() > 0)
			type = listAdapter.getItemViewType(listAdapter.getCount() - 1);
		if (type == 5) {

		} else {
			if (!NetworkUtil.isNetWorking(this) && type == 4) {
				if (isPopDialog) {
					AppStoreUtil.handleNetworkDialog(this, 1);
				}
			} else {
				if (type == 4 || type == 3)
					return;
				// Adds the in-progress row before the task starts, so scroll and item clicks
				// cannot start a second request.
				listAdapter.setLastItem(3);
				if (page == 0) {
					loadingView.setVisibility(View.VISIBLE);
					loadfailedView.setVisibility(View.GONE);
				}
				if (task != null)
					task.onCancelled();
				isRequesting = true;
				task = new ProtocolTask();
				task.setListener(taskListener);
				// page is incremented before building the request, so a fresh search asks for "1";
				// the failure callbacks decrement it again.
				task.execute(new String[] { "search", Request.Search(String.valueOf(++page), " ", key.trim(), actfrom) });
			}
		}
	}

	/**
	 * page is the last page loaded and tpage the total the server reported; both are overwritten
	 * from each parsed response.
	 */
	int page = 0, tpage = 1;
	ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {

		@Override
		public void onNetworkingFailed() {
			isSubmitAvailable = true;
			if (page == 1) {
				loadingView.setVisibility(View.GONE);
				loadfailed_info.setText(getString(R.string.networkfailed_tip));
				loadfailedView.setVisibility(View.VISIBLE);
			}
			listAdapter.setLastItem(4);
			isRequesting = false;
			page--;
		}

		@Override
		public void onNetworkingError() {
			isSubmitAvailable = true;
			if (page == 1) {
				loadingView.setVisibility(View.GONE);
				loadfailed_info.setText(getString(R.string.networkfailed_tip));
				loadfailedView.setVisibility(View.VISIBLE);
			}
			listAdapter.setLastItem(4);
			isRequesting = false;
			page--;
		}

		@SuppressWarnings("unchecked")
		public void onPostExecute(InputStream objReturn) {
			isSubmitAvailable = true;
			Object[] objs = Parse.ResList(objReturn, null);
			page = (Integer) objs[1];
			tpage = (Integer) objs[0];
			ArrayList<ProductData> list = (ArrayList<ProductData>) objs[2];
			if (list.size() > 0) {
				listAdapter.add(list);
				if (page == 1) {
					loadingView.setVisibility(View.GONE);
					loadfailedView.setVisibility(View.GONE);
					setListChanged(listView);
				}
			} else {
				if (listAdapter.getCount() == 0) {
					loadingView.setVisibility(View.GONE);
					loadfailed_info.setText(getString(R.string.nosearchcontent_tip));
					loadfailedView.setVisibility(View.VISIBLE);
				}
			}

			isRequesting = false;
		}
	};

	// 状态更新
	private void setListButtonStatus(ArrayList<ProductData> list) {
		// Refreshes install and download status only for rows of layout type 0, then redraws the
		// list.
		for (ProductData temp : list) {
			if (temp.iLayoutType == 0) {
				temp.iAppStatus = ManagerUtil.checkPackageDataState(temp.strPackageName, temp.iVersionCode);
				temp.iFileStatus = ManagerUtil.checkDownloadDataState(temp.strPackageName);
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * The other gesture callbacks return false and do nothing; only onFling is acted on.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Keyword views and the keyword tab both forward touches here, so a fling anywhere on the grid
	 * pages the keywords.
	 */
	OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * Flings slower than 500 horizontally are ignored. Faster ones recolour the grid, and a
	 * leftward fling (negative velocity) shows the next page while a rightward one shows the
	 * previous page, wrapping at both ends.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		System.out.println("velocityX" + velocityX);
		if (Math.abs(velocityX) < 500) {
			// 速度的阈值
		} else {
			setKeyColor();
			if (velocityX < 0) {
				keyPage++;
				setKeysValues(keyPage);
			} else {
				keyPage--;
				setKeysValues(keyPage);
			}
		}
		return false;
	}

	/**
	 * The single placeholder item makes the menu key reach onMenuOpened.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the app's own popup (type 1) with gravity 81, which is Gravity.BOTTOM |
	 * Gravity.CENTER_HORIZONTAL; returning false keeps the system menu from opening.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		AppStoreUtil.onPopupWindowOpened(1, this.getLayoutInflater(), this, findViewById(R.id.search_main), 81, 0, 0);
		return false;
	}

	/**
	 * Back always gets consumed: from the results it returns to the keyword tab, otherwise it
	 * opens the centred popup (type 2) instead of leaving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (imbt_back.getVisibility() == View.VISIBLE) {
				imbt_back.setVisibility(View.GONE);
				subtab1.toggle();
			} else {
				AppStoreUtil.onPopupWindowOpened(2, this.getLayoutInflater(), this, findViewById(R.id.search_main), Gravity.CENTER, 0, 0);
			}
			handled = true;
			break;
		}
		return (handled ? true : super.onKeyDown(keyCode, event));
	}

	/**
	 * Called from the adapter's retry row. Unlike requestProductsData it skips the type 3, 4 and 5
	 * checks, so it retries a failed page whenever the network is up and otherwise always shows
	 * the network dialog.
	 */
	@Override
	public void retrylist() {
		if (!isSubmitAvailable) {
			isSubmitAvailable = false;
		}
		int type = -1;
		if (listAdapter.getCount() > 0)
			type = listAdapter.getItemViewType(listAdapter.getCount() - 1);
		if (!NetworkUtil.isNetWorking(this) && type == 4) {// 点击是加载失败
			AppStoreUtil.handleNetworkDialog(this, 1);
		} else {
			listAdapter.setLastItem(3);
			if (page == 0) {
				loadingView.setVisibility(View.VISIBLE);
				loadfailedView.setVisibility(View.GONE);
			}
			if (task != null)
				task.onCancelled();
			isRequesting = true;
			task = new ProtocolTask();
			task.setListener(taskListener);
			task.execute(new String[] { "search", Request.Search(String.valueOf(++page), " ", key.trim(), actfrom) });
		}
	}
}

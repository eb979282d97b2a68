/*
 * Shows one custom-styled dialog whose kind comes from the integer "type" extra. The kinds are
 * network or protocol failure, a pushed message, a signature conflict, a boot prompt, an
 * app-update prompt, download progress and update failure. onCreate runs init to read the extras
 * and build the Dialog and its views, then calls showDialog(type), which reaches onCreateDialog to
 * set texts, buttons and listeners; setAdapter then lays out the icon, title and divider lines.
 * For the update path, UpdataDownload hands a ManagerData to an UpdateAsyncTask, and a Timer polls
 * its fileState each second and posts to mHandler, which updates the bar on the UI thread or
 * installs or reports failure. Update flags in PageData are shared with other screens, and
 * registering with PageData lets refresh close this screen from elsewhere.
 */
package com.sellelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Common.ApplicationUtil;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Common.MessageUtil;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.MessageData;
import com.sellelix.Data.PageData;
import com.sellelix.Interface.MainInterface;
import com.sellelix.Network.NetworkUtil;
import com.sellelix.Task.UpdateAsyncTask;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements MainInterface so PageData can reach refresh while this activity is registered between
 * onCreate and onDestroy.
 */
public class DialogActivity extends Activity implements MainInterface {
	private final static String tag = "DialogActivity";

	/**
	 * Dialog kind from the TYPE extra, 0 when absent; the progress case resets it to 0, so
	 * onDestroy and the back key no longer treat the screen as its starting kind.
	 */
	int type;
	public final static String TYPE = "type";

	int d_icon;
	public final static String ICON = "icon";

	String d_title;
	public final static String TITLE = "title";

	String d_content;
	public final static String CONTENT = "content";

	/**
	 * Message kind from the "type_msg" extra; each POP_ value is handled exactly like its SYS_
	 * twin in mOnOkListener and initMessageDialog.
	 */
	String d_type;
	String d_url;
	String d_value;
	String d_param;
	String d_statisticparam;
	/**
	 * These values double as showDialog ids, each picking one case in onCreateDialog; id 0 just
	 * returns the bare dialog.
	 */
	public final static int TYPE_NETWORKFAILED = 1;
	public final static int TYPE_NETWORKFAILED_EXIT = 2;
	public final static int TYPE_PROTOCOLFAILED = 3;

	public final static int TYPE_HANDLEMSA = 4;
	public final static int TYPE_UPDATEPROMPT = 5;
	public final static int TYPE_UPDATEPROGRESS = 6;
	public final static int TYPE_BOOT_STARTING = 7;
	public final static int TYPE_UPDATEFAILED_NET = 8;
	public final static int TYPE_UPDATEFAILED_ERROR = 9;
	public final static int TYPE_UA = 10;
	public final static int TYPE_SIGN = 11;
	String d_buttonName;
	public final static String URL = "url";
	Context mContext;
	Dialog mDialog;
	LayoutInflater inflater;

	ImageView icon;
	TextView title;
	TextView line_top;
	TextView content;
	ProgressBar update_bar;
	TextView line_bottom;
	Button button1;
	Button button2;

	/**
	 * The download task and the one-second poller of the update path; UpdataDownCancel needs both
	 * to have been created.
	 */
	UpdateAsyncTask task;
	Timer mTimer;

	/*
	 * 点击确定按钮
	 */
	OnClickListener mOnOkListener = new OnClickListener() {

		public void onClick(View v) {
			// Link messages take their URL from the "value" extra, overwriting what init read from
			// "url"; a null or blank value opens nothing, and a failing startActivity is caught
			// and printed so the dialog still closes.
			if ("POP_LINK".equals(d_type) || "SYS_LINK".equals(d_type)) {
				d_url = d_value;
				if (d_url != null && !d_url.trim().equals("")) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(d_url));
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();

					}
				}

			} else if ("POP_RESDETAIL".equals(d_type) || "SYS_RESDETAIL".equals(d_type)) {
				// When the main tab is showing, the product detail opens directly; otherwise
				// MainTabActivity is started with the original MessageData under "msg", presumably
				// so it can act on the message once it is up.
				if (MessageUtil.isMainTabShow) {
					Intent inten = new Intent(DialogActivity.this, ProductDetail.class);
					inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					inten.putExtra("product_id", d_param);
					inten.putExtra("statisticparam", d_statisticparam);
					startActivity(inten);
				} else {
					Intent inten = new Intent(DialogActivity.this, MainTabActivity.class);
					inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MessageData msg = (MessageData) getIntent().getSerializableExtra("msg");
					inten.putExtra("msg", msg);
					startActivity(inten);
				}

			} else if ("POP_RESLIST".equals(d_type) || "SYS_RESLIST".equals(d_type)) {
				if (MessageUtil.isMainTabShow) {

					Intent inten = new Intent(DialogActivity.this, ProductsList.class);
					inten.putExtra("action", "serlist");
					inten.putExtra("tabId", d_value);
					inten.putExtra("title", d_param);
					startActivity(inten);
				} else {
					Intent inten = new Intent(DialogActivity.this, MainTabActivity.class);
					inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MessageData msg = (MessageData) getIntent().getSerializableExtra("msg");
					inten.putExtra("msg", msg);
					startActivity(inten);
				}

			} else if ("POP_TXT".equals(d_type) || "SYS_TXT".equals(d_type)) {
				// text messages need no action besides closing
			} else if ("POP_OPENAPP".equals(d_type) || "SYS_OPENAPP".equals(d_type)) {
				// Installed apps are launched in both branches; a missing app is queued as a fresh
				// download (isUpdateData false) when the main tab is up, or else passed to
				// MainTabActivity as the "msg" extra.
				if (MessageUtil.isMainTabShow) {
					if (AppStoreUtil.isInstallApp(DialogActivity.this, ((MessageData) getIntent().getSerializableExtra("msg")).res.strPackageName)) {
						AppStoreUtil.startApp(DialogActivity.this, (MessageData) getIntent().getSerializableExtra("msg"));
					} else {
						Toast.makeText(DialogActivity.this, "无法打开该应用，已为您加载到下载列表", 0).show();
						ManagerData md = ManagerUtil.getManagerData(((MessageData) getIntent().getSerializableExtra("msg")).res);
						md.isUpdateData = false;
						ManagerUtil.addDownload(md, null);
					}

				} else {
					if (AppStoreUtil.isInstallApp(DialogActivity.this, ((MessageData) getIntent().getSerializableExtra("msg")).res.strPackageName)) {
						AppStoreUtil.startApp(DialogActivity.this, (MessageData) getIntent().getSerializableExtra("msg"));
					} else {
						Intent inten = new Intent(DialogActivity.this, MainTabActivity.class);
						inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MessageData msg = (MessageData) getIntent().getSerializableExtra("msg");
						inten.putExtra("msg", msg);
						startActivity(inten);
					}

				}
			}
			// Every message kind falls through to here, so one click on the OK button always
			// closes the dialog and the activity.
			mDialog.dismiss();
			DialogActivity.this.finish();
		}
	};
	/*
	 * 点击取消按钮
	 */
	OnClickListener onCancleListener = new OnClickListener() {// 取消按钮监听
		public void onClick(View v) {
			mDialog.dismiss();
			DialogActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes first, and init must run before showDialog because onCreateDialog
		// uses the views and fields that init fills.
		PageData.addMainInterface(this);
		inflater = LayoutInflater.from(this);
		mContext = this;
		init();
		showDialog(type);

	}

	@Override
	protected void onDestroy() {
		PageData.removeMainInterface(this);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Closing a non-forced update prompt by any route records that the update was declined and
		// lets MessageUtil go on with pending messages; after the progress case has reset type
		// this no longer fires.
		if (type == TYPE_UPDATEPROMPT && !PageData.updateForce) {
			PageData.isCancleUpdate = true;
			MessageUtil.handleMessage(mContext);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		 System.out.println("DialogActivityonResume");
		super.onResume();
	}

	/**
	 * Called through PageData with a code: 0 closes only the two network-failure kinds, 4 closes
	 * any kind, and other codes are ignored.
	 */
	public void refresh(int type, String packageName) {
		if (type == 0 && (this.type == TYPE_NETWORKFAILED || this.type == TYPE_NETWORKFAILED_EXIT)) {
			finish();
		} else if (type == 4) {
			finish();
		}
	}

	public void init() {
		// Missing int extras read as 0, so an absent ICON leaves the layout's own image in
		// setAdapter.
		type = getIntent().getIntExtra(TYPE, 0);
		d_icon = getIntent().getIntExtra(ICON, 0);
		d_title = getIntent().getStringExtra(TITLE);
		d_content = getIntent().getStringExtra(CONTENT);

		d_type = getIntent().getStringExtra("type_msg");
		d_url = getIntent().getStringExtra("url");
		d_value = getIntent().getStringExtra("value");
		d_param = getIntent().getStringExtra("param");
		d_buttonName = getIntent().getStringExtra("buttonName");
		d_statisticparam = getIntent().getStringExtra("statisticparam");

		mDialog = new Dialog(this, R.style.CustomDialog);
		mDialog.setContentView(R.layout.dialog);
		mDialog.setOnKeyListener(mOnKeyListener);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// The dialog spans the full display width and barely dims what lies behind it.
		lp.dimAmount = 0.05f;
		lp.width = (int) display.getWidth();
		mDialog.getWindow().setAttributes(lp);

		icon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
		title = (TextView) mDialog.findViewById(R.id.dialog_title);
		line_top = (TextView) mDialog.findViewById(R.id.dialog_line_top);
		content = (TextView) mDialog.findViewById(R.id.dialog_content);
		update_bar = (ProgressBar) mDialog.findViewById(R.id.dialog_progressbar);
		line_bottom = (TextView) mDialog.findViewById(R.id.dialog_line_bottom);
		button1 = (Button) mDialog.findViewById(R.id.dialog_positive);
		button2 = (Button) mDialog.findViewById(R.id.dialog_negative);

	}

	/**
	 * Must run after d_title, d_content and the button visibilities are set, since the divider
	 * lines depend on them. The icon is always made visible first, so the top line is shown; the
	 * bottom line hides only when both buttons are hidden.
	 */
	void setAdapter() {
		if (d_icon != 0) {
			icon.setImageResource(d_icon);
		}
		icon.setVisibility(View.VISIBLE);
		if (d_title == null || d_title.trim().equals("")) {

			title.setVisibility(View.GONE);
		} else {
			title.setText(d_title);
		}
		content.setText(d_content);
		if (icon.getVisibility() != View.VISIBLE && title.getVisibility() != View.VISIBLE) {
			line_top.setVisibility(View.GONE);
		} else {
			line_top.setVisibility(View.VISIBLE);
		}
		if (button1.getVisibility() != View.VISIBLE && button2.getVisibility() != View.VISIBLE) {
			line_bottom.setVisibility(View.GONE);
		} else {
			line_bottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every case reconfigures and returns the same mDialog; for any nonzero id the bar shows and
	 * the text turns green only for the progress kind. Ids not listed fall back to the Activity
	 * default.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id != 0) {
			update_bar.setVisibility((id == TYPE_UPDATEPROGRESS ? View.VISIBLE : View.GONE));
			content.setTextColor((id == TYPE_UPDATEPROGRESS ? 0xff61da1d : 0xff333333));
		}
		switch (id) {
		case 0:
			return mDialog;
		case TYPE_NETWORKFAILED:
		case TYPE_NETWORKFAILED_EXIT:
			d_title = "连接失败";
			d_content = "应用程序需要网络接入。启动移动网络或WLAN下载数据。";
			// OK finishes and opens the system settings screen; Cancel also exits the app store in
			// the EXIT variant.
			button1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					DialogActivity.this.finish();
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					DialogActivity.this.startActivityForResult(intent, 1);
				}
			});
			button2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					if (id == TYPE_NETWORKFAILED_EXIT) {
						AppStoreUtil.exitAppStore(mContext);
					}
					DialogActivity.this.finish();
				}
			});
			button1.setText("确定");
			button2.setText("取消");
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			setAdapter();
			return mDialog;
		case TYPE_PROTOCOLFAILED:
			d_title = "连接失败";
			// The message text is the one kept in AtomData.content, and the only button exits the
			// app store.
			d_content = AtomData.content;
			button1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					AppStoreUtil.exitAppStore(mContext);
					DialogActivity.this.finish();
				}
			});
			button1.setText("确定");

			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.GONE);
			setAdapter();
			return mDialog;
		case TYPE_HANDLEMSA:
			this.initMessageDialog();
			return mDialog;
		case TYPE_SIGN:
			d_title = "更新提示";
			// Uses the "appname" and "packname" extras; OK uninstalls the old package only when
			// update data exists for it, marking that data with isdlg first.
			String name = getIntent().getStringExtra("appname");
			final String packname = getIntent().getStringExtra("packname");
			d_content = "你好，" + name + "版本签名不一致，需卸载旧版后更新，同时会删除您旧版的数据，您是否需要进行此项操作？";
			button1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					DialogActivity.this.finish();
					ManagerData data = ManagerUtil.getUpdataData(packname);
					if (data != null) {
						data.isdlg = true;
						ManagerUtil.unInstallforUodate(packname);
					}

				}
			});
			button2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Declining tells every registered screen, with code 2 and the package name.
					PageData.refreshMainInterface(2, packname);
					mDialog.dismiss();
					DialogActivity.this.finish();
				}
			});
			button1.setText("确定");
			button2.setText("取消");
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			setAdapter();
			return mDialog;
		case TYPE_UPDATEPROMPT:
			// Title and text stay as read from the extras; when the update is forced, the back key
			// is blocked and Cancel exits the app store.
			PageData.updateProgress = 1;
			if (PageData.updateForce) {
				this.setCancelable(false);
			}

			button1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Accepting marks the update as forced, so the dialog cannot be backed out of
					// from here on.
					PageData.updateForce = true;
					try {
						DialogActivity.this.showDialog(TYPE_UPDATEPROGRESS);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			button2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (PageData.updateForce) {
						AppStoreUtil.exitAppStore(mContext);
					}
					mDialog.dismiss();
					DialogActivity.this.finish();
				}
			});

			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);

			setAdapter();
			return mDialog;
		case TYPE_UPDATEPROGRESS:
			// Blocks the back key, sets updateProgress to 2 and starts the download. Without
			// network no task starts, the net-failure dialog is requested and the OK button stays
			// visible.
			update_bar.setVisibility(View.VISIBLE);
			setCancelable(false);
			PageData.updateProgress = 2;
			d_title = "下载中";
			d_content = "下载进度：" + progress + "/100";
			button2.setText("取消");
			button2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					UpdataDownCancel();
					AppStoreUtil.exitAppStore(mContext);
				}
			});
			boolean new_id = UpdataDownload();
			if (new_id) {
				runTimerStart();
			} else {
				showDialog(TYPE_UPDATEFAILED_NET);
			}
			button1.setVisibility(new_id ? View.GONE : View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			setAdapter();
			type = 0;
			return mDialog;
		case TYPE_BOOT_STARTING:
			d_title = "提示";
			d_content = getString(R.string.alert_bootprop);
			button1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					DialogActivity.this.finish();
					ApplicationUtil.runProgram(getApplicationContext(), "com.sellelix");
				}
			});
			button2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					DialogActivity.this.finish();
				}
			});
			button1.setText("确定");
			button2.setText("取消");
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			setAdapter();
			return mDialog;
		case TYPE_UPDATEFAILED_NET:
		case TYPE_UPDATEFAILED_ERROR:
			d_title = "升级失败";
			// Retry goes back to the progress case, which starts a new download task and timer;
			// Cancel exits the app store.
			if (id == TYPE_UPDATEFAILED_NET) {
				d_content = getString(R.string.alert_updatefailed_net);
			} else if (id == TYPE_UPDATEFAILED_ERROR) {
				d_content = getString(R.string.alert_updatefailed_error);
			}
			button1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					DialogActivity.this.showDialog(TYPE_UPDATEPROGRESS);
				}
			});
			button2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AppStoreUtil.exitAppStore(mContext);
				}
			});

			button1.setText("重试");
			button2.setText("取消");
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			setAdapter();
			return mDialog;
		case TYPE_UA:
			d_title = "提示";
			d_content = "安装包错误";
			button1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					DialogActivity.this.finish();
				}
			});
			button2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					DialogActivity.this.finish();
				}
			});

			button1.setText("确定");
			button2.setText("取消");
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			setAdapter();
			return mDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Removing the id from the Activity's dialog cache before it is shown makes every later
		// showDialog with that id run onCreateDialog again, so texts and listeners are rebuilt
		// each time.
		removeDialog(id);
		super.onPrepareDialog(id, dialog);
	}

	/*
	 * 初始化消息提醒框
	 */
	private void initMessageDialog() {

		// The icon resource is set from d_icon even when it is 0.
		title.setText(d_title);
		content.setText(d_content);
		icon.setImageResource(d_icon);
		icon.setVisibility(View.VISIBLE);
		// Text-only messages hide OK and turn the right button into a confirm that just closes;
		// other kinds show OK labelled with the "buttonName" extra.
		if ("POP_TXT".equals(d_type) || "SYS_TXT".equals(d_type)) {
			button1.setVisibility(View.GONE);
			button2.setText("确认");
			button2.setOnClickListener(onCancleListener);// 增加事件
		} else {
			button1.setText(d_buttonName);
			button2.setText("取消");
			button1.setOnClickListener(mOnOkListener);// 增加事件
			button1.setVisibility(View.VISIBLE);
			button2.setOnClickListener(onCancleListener);// 增加事件
		}

	}

	/**
	 * Download percent, 0 to 100, shared by the progress text and mHandler.
	 */
	int progress = 0;
	/**
	 * Created on the UI thread as a field, so the Timer thread's messages touch views safely here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The long multiply keeps large sizes from overflowing int, and a zero size shows
				// 0. Example: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
				progress = (data.fileSize == 0 ? 0 : (int) (data.fileDownloadSize * 100L / data.fileSize));
				content.setText("下载进度：" + progress + "/100");
				update_bar.setSecondaryProgress(progress);
				break;
			case 2:
				update_bar.setSecondaryProgress(100);
				DialogActivity.this.finish();
				// The path is built the same way as the name set in getUpdateData: the app name
				// plus ".apk" inside the files directory.
				ApplicationUtil.openFileByexit(getApplicationContext(), new File(getFilesDir().getAbsolutePath() + "/" + data.fileName + data.fileExtName),null);
				if (mTimer != null) {
					mTimer.cancel();
				}
				AppStoreUtil.exitAppStore(mContext);
				break;
			case 3:
				// On failure the progress dialog is replaced by the error dialog, whose Retry
				// starts over.
				mDialog.dismiss();
				showDialog(TYPE_UPDATEFAILED_ERROR);

				if (mTimer != null) {
					mTimer.cancel();
				}
				break;
			}
		}
	};
	/**
	 * The object handed to UpdateAsyncTask; the timer and mHandler read its fileState, sizes and
	 * name.
	 */
	ManagerData data;
	/**
	 * While false, mOnKeyListener swallows the back key and the dialog stays.
	 */
	boolean CanBack = true;

	private void runTimerStart() {
		// Cancelling any earlier timer keeps a retry from leaving two pollers; the first poll
		// comes after one second.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			public void run() {
				// fileState: 1 downloading, 3 finished, 2 failed
				if (data.fileState == 1) {
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else {
					// On a finished or failed state the timer stops itself after posting once; any
					// state other than 1, 2 or 3 posts nothing.
					if (data.fileState == 3) {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
						mTimer.cancel();

					} else if (data.fileState == 2) {
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
						mTimer.cancel();
					}
				}
			}
		}, 1000, 1000);
	}

	// 设置更新状态
	private boolean UpdataDownload() {
		// Returns whether a download was started, which is false without a network.
		if (NetworkUtil.isNetWorking(this)) {
			data = getUpdateData();
			task = new UpdateAsyncTask(this);
			task.execute(data);
			return true;
		}
		return false;
	}

	// 取消下载
	private void UpdataDownCancel() {
		task.cancel(true);
		mTimer.cancel();
	}

	// 获取更新数据
	private ManagerData getUpdateData() {
		// The URL comes from PageData.updateUrl; the name and extension here decide where mHandler
		// later looks for the file.
		ManagerData data = new ManagerData();
		data.fileName = getString(R.string.app_name);
		data.fileExtName = ".apk";
		data.fileUrl = PageData.updateUrl;
		return data;
	}

	// 接受返回键
	DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Other keys pass through; the back key's down event is consumed, so the action runs
			// only once, on key up.
			if (keyCode != KeyEvent.KEYCODE_BACK) {
				return false;
			}
			if (event.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}
			if (CanBack) {
				dialog.dismiss();
				DialogActivity.this.finish();// 返回退出活动
				// Backing out of the exiting network-failure kind also exits the app store.
				if (type == TYPE_NETWORKFAILED_EXIT) {
					AppStoreUtil.exitAppStore(mContext);
				}
			} else {
				return true;
			}
			return false;
		}
	};

	/**
	 * Only affects mOnKeyListener's back-key handling; the Dialog's own cancelable flag is not
	 * changed.
	 */
	private void setCancelable(boolean canBack) {
		this.CanBack = canBack;
	}

}

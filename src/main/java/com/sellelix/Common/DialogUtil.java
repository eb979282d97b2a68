/*
 * Shows and dismisses popup dialogs through one static PopupWindow shared by all callers. show
 * chooses a branch by dialog type, and the download-manager types build their popup through
 * getManagerDownload. That method fills a list layout with two action buttons that match the
 * download state, wired to the caller's listener. setBackView makes a tap on the popup background
 * or the back key call dismiss, which hides whatever popup mDialog currently refers to. Any
 * exception raised while showing is caught in show.
 */
package com.sellelix.Common;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sellelix.LoginActivity;
import com.sellelix.R;

public class DialogUtil
{
	/**
	 * The one popup that dismiss acts on; each show replaces the reference, so an earlier popup
	 * can no longer be closed through dismiss.
	 */
	private static PopupWindow		mDialog;
	/**
	 * Set only by getManagerDownload and used there to decide whether the existing popup can be
	 * reused.
	 */
	private static int				mDialogType;
	/**
	 * The DIALOG_TYPE values are the keys that show switches on; they are not contiguous, and 11
	 * and 12 are unused.
	 */
	public static final int			DIALOG_TYPE_SHARE		= 0;
	public static final int			DIALOG_TYPE_FEEDBACK	= 1;
	public static final int			DIALOG_TYPE_EXIT		= 2;
	public static final int			DIALOG_TYPE_WAIT		= 3;
	public static final int			DIALOG_TYPE_USERMENU	= 4;
	public static final int			DIALOG_TYPE_CAMERA		= 5;
	public static final int			DIALOG_TYPE_NETWORKFAILED		= 6;
	public static final int			DIALOG_TYPE_MANAGERINSTALL		= 7;
	public static final int			DIALOG_TYPE_MANAGERUPDATE		= 8;
	public static final int			DIALOG_TYPE_MANAGERDOWNLOAD_ING		= 9;
	public static final int			DIALOG_TYPE_MANAGERFINISH		= 10;
	public static final int			DIALOG_TYPE_SERVERERROR		= 13;//服务器异常
	public static final int			DIALOG_TYPE_NETWORKERROR		= 14;
	public static final int			DIALOG_TYPE_NETWORKFAILEDNOTLOGIN		= 15;
	
	public static final int			DIALOG_TYPE_MANAGERUPDATEER		= 50;
	
	public static final int DIALOG_TYPE_MANAGERDOWNLOAD			= 25;
	public static final int			DIALOG_TYPE_MANAGERDOWNLOADSTOP			= 30;//停止
	public static final int			DIALOG_TYPE_MANAGERDOWNLOADRETRY		= 31;//重试
	public static final int			DIALOG_TYPE_MANAGERDOWNLOADINTASLL			= 32;//等待安装

	/**
	 * The DOWNLOADOPERATION values are the tag argument of getManagerDownload and choose which
	 * pair of buttons it builds.
	 */
	public static final int			DOWNLOADOPERATION_STOP			= 0;//停止
	public static final int			DOWNLOADOPERATION_START			= 1;//开始
	public static final int			DOWNLOADOPERATION_PAUSE			= 2;//暂停
	public static final int			DOWNLOADOPERATION_RETRY			= 3;//重试
	public static final int			DOWNLOADOPERATION_WAIT			= 4;
	public static final int			DOWNLOADSTATE_DOWNLOADFINISHED	= 5;
	
	private static boolean			isKeyboardShowing		= false;


	/**
	 * Download types map to tags as follows: DOWNLOAD to 2 (continue/delete), STOP to 0
	 * (start/delete), DOWNLOAD_ING to 1 (pause/delete), RETRY to 3 (retry/delete), INTASLL to 4
	 * (install/delete) and UPDATEER to 5 (open/uninstall). Unknown types do nothing.
	 */
	public static void show(Context context, int dialogType, View parentView, View.OnClickListener listener)
	{
		try
		{
			switch (dialogType)
			{
				case DIALOG_TYPE_SHARE:
					mDialog = null;
				mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
				break;
				case DIALOG_TYPE_FEEDBACK:
					mDialog = null;
				mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
				break;
				case DIALOG_TYPE_EXIT:
					mDialog = null;
				mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
				break;
				case DIALOG_TYPE_WAIT:
					mDialog = null;
					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);

					break;
				case DIALOG_TYPE_USERMENU:
					mDialog = null;
					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
					break;
				case DIALOG_TYPE_CAMERA:
					mDialog = null;
				mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
				break;
				case DIALOG_TYPE_MANAGERDOWNLOAD:
					mDialog = null;
					// Clearing mDialog on the line above makes the null test in getManagerDownload
					// pass, so the popup is rebuilt for the new state instead of reusing the
					// previous buttons.
					mDialog = getManagerDownload(context, listener, 2);
					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
					break;
				case DIALOG_TYPE_MANAGERDOWNLOADSTOP:
					mDialog = null;
					mDialog = getManagerDownload(context, listener, 0);
					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
					break;
				case DIALOG_TYPE_MANAGERDOWNLOAD_ING:
					mDialog = null;
					mDialog = getManagerDownload(context, listener, 1);
					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
					break;
				case DIALOG_TYPE_MANAGERDOWNLOADRETRY:
					mDialog = null;
					mDialog = getManagerDownload(context, listener, 3);
					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
					break;
				case DIALOG_TYPE_MANAGERDOWNLOADINTASLL:
					mDialog = null;
					mDialog = getManagerDownload(context, listener, 4);
					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
					break;
				case DIALOG_TYPE_MANAGERUPDATEER:
					mDialog = null;
					mDialog = getManagerDownload(context, listener, 5);
					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
					break;
				case DIALOG_TYPE_MANAGERINSTALL:
					mDialog = null;
				mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
				break;
				case DIALOG_TYPE_MANAGERUPDATE:
					mDialog = null;
				mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
				break;
				case DIALOG_TYPE_MANAGERFINISH:
				{
					mDialog = null;

					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
				}
				break;
				case DIALOG_TYPE_NETWORKFAILED:
					mDialog = null;
					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
					break;
				case DIALOG_TYPE_SERVERERROR:
					mDialog = null;
					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
					break;
				case DIALOG_TYPE_NETWORKERROR:
					mDialog = null;
					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
					break;
				case DIALOG_TYPE_NETWORKFAILEDNOTLOGIN:
					mDialog = null;
					mDialog.showAtLocation(parentView, Gravity.FILL, 0, 0);
					break;
					
				default:
					break;
			}
		}
		catch (Exception e)
		{
			// Any exception thrown while building or showing a popup ends here; a LoginActivity
			// context is then finished, and any other context leaves the failure silent.
			if (context instanceof LoginActivity)
			{
				((Activity) context).finish();
			}
		}
	}


	public static View showWaitDialog(Context context, View view, View.OnClickListener listener)
	{
		return null;
	}

	/**
	 * 下载管理
	 *
	 * @param context
	 * @param listener
	 * @return
	 */
	private static PopupWindow getManagerDownload(Context context, View.OnClickListener listener, int tag)
	{
		// The popup is reused only when the last one built was a download dialog and is still
		// referenced; otherwise the whole layout is inflated again.
		if (mDialogType != DIALOG_TYPE_MANAGERDOWNLOAD || mDialog == null)
		{
			// Inflated with no parent, because the view becomes the PopupWindow content rather
			// than part of an existing hierarchy.
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
			setBackView(view);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_list);
			int[] operationViewId = { R.string.tv_operation_goon,// 0
					R.string.tv_operation_pause,// 1
					R.string.tv_operation_start,// 2
					R.string.tv_operation_delete,// 3
					R.string.tv_operation_install, // 4
					R.string.tv_operation_retry, // 5
					R.string.bt_open, // 6
					R.string.bt_uninstall };// 7
			// Each branch adds an action button, a divider line and a second button, all sharing
			// the caller's listener, which must tell them apart by the clicked view. A tag outside
			// 0 to 5 leaves the list empty.
			if (tag == DOWNLOADOPERATION_STOP)
			{
				Button tmpview = (Button) LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
				tmpview.setText(operationViewId[2]);// 开始
				tmpview.setOnClickListener(listener);
				layout.addView(tmpview);
				View im = LayoutInflater.from(context).inflate(R.layout.item_line, null);
				layout.addView(im);
				tmpview = (Button) LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
				tmpview.setText(operationViewId[3]);// 删除
				tmpview.setOnClickListener(listener);
				layout.addView(tmpview);
			}
			else if (tag == DOWNLOADOPERATION_START)
			{
				Button tmpview = (Button) LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
				tmpview.setText(operationViewId[1]);// 暂停
				tmpview.setOnClickListener(listener);
				layout.addView(tmpview);
				View im = LayoutInflater.from(context).inflate(R.layout.item_line, null);
				layout.addView(im);
				tmpview = (Button) LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
				tmpview.setText(operationViewId[3]);// 删除
				tmpview.setOnClickListener(listener);
				layout.addView(tmpview);
			}
			else if (tag == DOWNLOADOPERATION_PAUSE)
			{
				Button tmpview = (Button) LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
				tmpview.setText(operationViewId[0]);// 继续
				tmpview.setOnClickListener(listener);
				layout.addView(tmpview);
				View im = LayoutInflater.from(context).inflate(R.layout.item_line, null);
				layout.addView(im);
				tmpview = (Button) LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
				tmpview.setText(operationViewId[3]);// 删除
				tmpview.setOnClickListener(listener);
				layout.addView(tmpview);
			}
			else if (tag == DOWNLOADOPERATION_RETRY)
			{
				Button tmpview = (Button) LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
				tmpview.setText(operationViewId[5]);// 重试
				tmpview.setOnClickListener(listener);
				layout.addView(tmpview);
				View im = LayoutInflater.from(context).inflate(R.layout.item_line, null);
				layout.addView(im);
				tmpview = (Button) LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
				tmpview.setText(operationViewId[3]);// 删除
				tmpview.setOnClickListener(listener);
				layout.addView(tmpview);
			}
			else if (tag == DOWNLOADOPERATION_WAIT)
			{
				Button tmpview = (Button) LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
				tmpview.setText(operationViewId[4]);// 安装
				tmpview.setOnClickListener(listener);
				layout.addView(tmpview);
				View im = LayoutInflater.from(context).inflate(R.layout.item_line, null);
				layout.addView(im);
				tmpview = (Button) LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
				tmpview.setText(operationViewId[3]);// 删除
				tmpview.setOnClickListener(listener);
				layout.addView(tmpview);
			}
			else if (tag == DOWNLOADOPERATION_WAIT +1)
			{
				Button tmpview = (Button) LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
				tmpview.setText(operationViewId[6]);// 打开
				tmpview.setOnClickListener(listener);
				layout.addView(tmpview);
				View im = LayoutInflater.from(context).inflate(R.layout.item_line, null);
				layout.addView(im);
				tmpview = (Button) LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
				tmpview.setText(operationViewId[7]);// 卸载
				tmpview.setOnClickListener(listener);
				layout.addView(tmpview);
			}
			// Fills the parent in both directions, and passing true makes the window focusable, so
			// the back-key listener set in setBackView receives events.
			mDialog = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			mDialog.setAnimationStyle(R.style.anim_dialog);
		}
		// Recorded even when the popup was reused, so the next call can take the reuse path.
		mDialogType = DIALOG_TYPE_MANAGERDOWNLOAD;
		return mDialog;
	}

	/**
	 * 给布局添加返回按键
	 *
	 * @param view
	 */
	private static void setBackView(View view)
	{
		// Clicks on the root view, that is anywhere outside the buttons, close the popup, while
		// the buttons keep their own listener.
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
		view.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean isHook = false;
				// Only the key-down of back is consumed; the matching key-up and other keys return
				// false and pass on.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					dismiss();
					isHook = true;
				}
				return isHook;
			}
		});
		// Without being focusable, including in touch mode, the root view would never receive the
		// key events that the listener above depends on.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	public static void dismiss()
	{
		// Safe to call when nothing is shown: a null or already hidden popup is left alone.
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}

	}

	/**
	 * 获取屏幕高度与主布局高度之差
	 *
	 * @param activity
	 * @return
	 */
	private static int getScreemTop(Activity activity)
	{
		// Returns the display height minus the height of the manager_main view, which is the space
		// above that layout. It gives 0 before the layout has been measured, and the view must
		// exist in the activity.
		View view = activity.findViewById(R.id.manager_main);
		return activity.getWindowManager().getDefaultDisplay().getHeight() - view.getHeight();
	}
}

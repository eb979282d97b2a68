/*
 * Adapts a list of ResData rows for a list view, showing exactly one of five sub-layouts in each
 * row according to rtype. "res" rows show an icon, texts, a five-image score and an action button.
 * "sort" rows show a category entry, "loading" and "lastpage" rows are placeholders, and any other
 * type shows one or two banner images that open a link, a detail page or a list when tapped.
 * Binding writes back into ResData (ricon, ricon2, isDefaultIcon, isSetIcon), substituting shared
 * static default bitmaps when a row has no icon. The action button's image and click behaviour
 * follow resState, and a click either starts a download through Utility_DownLoad or opens a
 * finished file.
 */
package com.sellelix.DataAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.AppManager;
import com.sellelix.Data.DownListData;
import com.sellelix.Data.ResData;
import com.sellelix.ProcessThread;
import com.sellelix.R;
import com.sellelix.common.Utility;
import com.sellelix.common.Utility_DownLoad;
import com.sellelix.ui.AdvActivity;
import com.sellelix.ui.HomePageActivity;
import com.sellelix.ui.RsDetailPageActivity;

import java.io.File;
import java.util.List;

public class ContentList extends BaseAdapter {
	/**
	 * Static, so each default bitmap is decoded once by the first adapter built and then shared by
	 * every later instance and by every row that has no icon of its own.
	 */
	public static Bitmap defaulticon = null;
	private static Bitmap defaulticon2 = null;
	private static Bitmap defaulticon3 = null;
	public ProcessThread threadText;
	Dialog GetNetPageDialog;
	private Context context;
	private LayoutInflater mInflater;
	private List<ResData> newsList;
	private View vew;
	private int colo;

	/**
	 * newses is kept by reference and not copied, so addNextPageList appends straight into the
	 * caller's list.
	 */
	public ContentList(Context context, List<ResData> newses) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		newsList = newses;
		if (defaulticon == null)
			defaulticon = BitmapFactory.decodeResource(this.context
					.getResources(), R.drawable.list29);

		if (defaulticon2 == null)
			defaulticon2 = BitmapFactory.decodeResource(this.context
					.getResources(), R.drawable.adv1);

		if (defaulticon3 == null)
			defaulticon3 = BitmapFactory.decodeResource(this.context
					.getResources(), R.drawable.adv2);

	}

	/**
	 * Appends a placeholder row with rtype "loading", which getView shows as LinearLayout4.
	 * Nothing in this class removes it; it disappears only when add or updateNewList swaps in a
	 * list without it.
	 */
	public void addNextPageList() {
		ResData res = new ResData();
		res.rtype = "loading";
		newsList.add(res);
		notifyDataSetChanged();
	}

	public int getCount() {
		return newsList.size();
	}

	public Object getItem(int position) {
		return newsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static ResData currentRd;

	/**
	 * Spreads a 0–10 score over five images at two points each: imgscore2 is a full image,
	 * imgscore1 a half and imgscore0 an empty one. For example, 7 gives 2,2,2,1,0. A score outside
	 * 0..10 matches no case, so a recycled row keeps the images it showed before.
	 */
	private void setIcon(int rscore, ImageView img1, ImageView img2,
			ImageView img3, ImageView img4, ImageView img5) {

		switch (rscore) {
		case 0:
			img1.setImageResource(R.drawable.imgscore0);
			img2.setImageResource(R.drawable.imgscore0);
			img3.setImageResource(R.drawable.imgscore0);
			img4.setImageResource(R.drawable.imgscore0);
			img5.setImageResource(R.drawable.imgscore0);
			break;
		case 1:
			img1.setImageResource(R.drawable.imgscore1);
			img2.setImageResource(R.drawable.imgscore0);
			img3.setImageResource(R.drawable.imgscore0);
			img4.setImageResource(R.drawable.imgscore0);
			img5.setImageResource(R.drawable.imgscore0);
			break;
		case 2:
			img1.setImageResource(R.drawable.imgscore2);
			img2.setImageResource(R.drawable.imgscore0);
			img3.setImageResource(R.drawable.imgscore0);
			img4.setImageResource(R.drawable.imgscore0);
			img5.setImageResource(R.drawable.imgscore0);
			break;
		case 3:
			img1.setImageResource(R.drawable.imgscore2);
			img2.setImageResource(R.drawable.imgscore1);
			img3.setImageResource(R.drawable.imgscore0);
			img4.setImageResource(R.drawable.imgscore0);
			img5.setImageResource(R.drawable.imgscore0);
			break;
		case 4:
			img1.setImageResource(R.drawable.imgscore2);
			img2.setImageResource(R.drawable.imgscore2);
			img3.setImageResource(R.drawable.imgscore0);
			img4.setImageResource(R.drawable.imgscore0);
			img5.setImageResource(R.drawable.imgscore0);
			break;
		case 5:
			img1.setImageResource(R.drawable.imgscore2);
			img2.setImageResource(R.drawable.imgscore2);
			img3.setImageResource(R.drawable.imgscore1);
			img4.setImageResource(R.drawable.imgscore0);
			img5.setImageResource(R.drawable.imgscore0);
			break;
		case 6:
			img1.setImageResource(R.drawable.imgscore2);
			img2.setImageResource(R.drawable.imgscore2);
			img3.setImageResource(R.drawable.imgscore2);
			img4.setImageResource(R.drawable.imgscore0);
			img5.setImageResource(R.drawable.imgscore0);
			break;
		case 7:
			img1.setImageResource(R.drawable.imgscore2);
			img2.setImageResource(R.drawable.imgscore2);
			img3.setImageResource(R.drawable.imgscore2);
			img4.setImageResource(R.drawable.imgscore1);
			img5.setImageResource(R.drawable.imgscore0);
			break;
		case 8:
			img1.setImageResource(R.drawable.imgscore2);
			img2.setImageResource(R.drawable.imgscore2);
			img3.setImageResource(R.drawable.imgscore2);
			img4.setImageResource(R.drawable.imgscore2);
			img5.setImageResource(R.drawable.imgscore0);
			break;
		case 9:
			img1.setImageResource(R.drawable.imgscore2);
			img2.setImageResource(R.drawable.imgscore2);
			img3.setImageResource(R.drawable.imgscore2);
			img4.setImageResource(R.drawable.imgscore2);
			img5.setImageResource(R.drawable.imgscore1);
			break;
		case 10:
			img1.setImageResource(R.drawable.imgscore2);
			img2.setImageResource(R.drawable.imgscore2);
			img3.setImageResource(R.drawable.imgscore2);
			img4.setImageResource(R.drawable.imgscore2);
			img5.setImageResource(R.drawable.imgscore2);
			break;
		}
	}

	/**
	 * Remembers one view and a colour. clearListViewColor later paints that view's background with
	 * the colour, and it does nothing until this has been called.
	 */
	public void SetView(View v,int colo)
	{	
		vew = v;
		this.colo=colo;
	}
	public void clearListViewColor()
	{
		if (vew != null) 
			vew.setBackgroundColor(colo);
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		final ResData resdata = newsList.get(position);
		com.sellelix.Data.ViewHolder holder;
		// A new row is inflated once, and its child lookups are cached in a ViewHolder stored as
		// the view's tag. Recycled rows reuse the holder instead of searching the view tree again.
		if (convertView == null) {
			holder = new com.sellelix.Data.ViewHolder();
			convertView = mInflater.inflate(R.layout.listviewmod, null);

			holder.image1 = (ImageView) convertView
					.findViewById(R.id.listimage1);
			holder.image2 = (ImageView) convertView
					.findViewById(R.id.imageshow);
			holder.txt1 = (TextView) convertView.findViewById(R.id.listtext1);
			holder.txt2 = (TextView) convertView.findViewById(R.id.listtext2);
			holder.txt3 = (TextView) convertView.findViewById(R.id.listtext3);
			holder.img1 = (ImageView) convertView.findViewById(R.id.imgscroe1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.imgscroe2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.imgscroe3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.imgscroe4);
			holder.img5 = (ImageView) convertView.findViewById(R.id.imgscroe5);

			holder.image3 = (ImageView) convertView
					.findViewById(R.id.mainimage1);
			holder.image4 = (ImageView) convertView
					.findViewById(R.id.mainimage2);
			convertView.setTag(holder);
		} else {
			holder = (com.sellelix.Data.ViewHolder) convertView.getTag();
		}
		// Alternates the inner mainlayout colour by position for list-style rows: 0xffebebeb on
		// even positions and 0xffdcdcdc on odd ones. Banner and "lastpage" rows keep whatever
		// colour the recycled view already had.
		if(resdata.rtype.equals("res")||resdata.rtype.equals("sort")||resdata.rtype.equals("loading"))
		{
			if(position%2==0)
				convertView.findViewById(R.id.mainlayout).setBackgroundColor(0xffebebeb);
			else
				convertView.findViewById(R.id.mainlayout).setBackgroundColor(0xffdcdcdc);
		}
		
		// Every branch sets all five sections, because a recycled view may still show the section
		// of a different row type. The mapping is res→1, sort→3, loading→4, lastpage→5 and
		// anything else→2.
		if (resdata.rtype.equals("res")) {
			convertView.findViewById(R.id.LinearLayout1).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.LinearLayout2).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout3).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout4).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout5).setVisibility(View.GONE);
		}else if (resdata.rtype.equals("sort")) {
			convertView.findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout2).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout3).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.LinearLayout4).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout5).setVisibility(View.GONE);
		} else if (resdata.rtype.equals("loading")) {
			convertView.findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout2).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout3).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout4).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.LinearLayout5).setVisibility(View.GONE);
		} else if (resdata.rtype.equals("lastpage")) {
			convertView.findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout2).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout3).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout4).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout5).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout2).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.LinearLayout3).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout4).setVisibility(View.GONE);
			convertView.findViewById(R.id.LinearLayout5).setVisibility(View.GONE);
		}
		if (resdata.rtype.equals("res")) {
			convertView.findViewById(R.id.rdlayout_title1).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.imageshow).setVisibility(View.GONE);
			
			// A row flagged as default is reset to the shared default bitmap. A row with no bitmap
			// is given the default and flagged. Either way ricon is non-null before it is bound.
			if (resdata.isDefaultIcon)
				resdata.ricon = defaulticon;
			if (resdata.ricon == null) {
				resdata.isDefaultIcon = true;
					resdata.ricon = defaulticon;
			}
			resdata.isSetIcon = true;
			// A blank score counts as 0. Any other text goes to parseInt, so a non-numeric score
			// throws NumberFormatException out of getView.
			int rscore = 0;
			if (!resdata.rscore.trim().equals(""))
				rscore = Integer.parseInt(resdata.rscore);
			holder.image1.setImageBitmap(resdata.ricon);
			holder.txt1.setText(resdata.rname);
			holder.txt2.setText(resdata.rmade);
			holder.txt3.setText(resdata.rad);
			setIcon(rscore, holder.img1, holder.img2, holder.img3, holder.img4,
					holder.img5);
			// Runs before SetButton reads resState and isEnable to choose the button's image and
			// listeners.
			if (resdata.reflushState) {
				AppManager.setResButtonStateForRes(resdata);
			}
			final ImageView iv = (ImageView) convertView
					.findViewById(R.id.appstate1);
			SetButton(resdata, iv);
		} else if (resdata.rtype.equals("sort")) {
			if (resdata.isDefaultIcon)
				resdata.ricon = defaulticon;
			if (resdata.ricon == null) {
				resdata.isDefaultIcon = true;
					resdata.ricon = defaulticon;
			}
			resdata.isSetIcon = true;
			((ImageView) convertView.findViewById(R.id.sortlistimage1))
					.setImageBitmap(resdata.ricon);
			((TextView) convertView.findViewById(R.id.sortlisttext1))
					.setText(resdata.rname);
			((TextView) convertView.findViewById(R.id.sortlisttext2))
					.setText(resdata.rad);
		} else if (resdata.rtype.equals("loading")) {

		} else if (resdata.rtype.equals("lastpage")) {

		} else {
			
			// For banner rows the default bitmap depends on rfee. "link", "rsdetail" or "reslist",
			// in any case, select defaulticon2, while null or any other value selects
			// defaulticon3. Both ricon and ricon2 get the same default.
			if (resdata.isDefaultIcon) {
				if (resdata.rfee == null
						|| !(resdata.rfee.equalsIgnoreCase("link")
								|| resdata.rfee.equalsIgnoreCase("rsdetail") || resdata.rfee
								.equalsIgnoreCase("reslist"))) {
					resdata.ricon = defaulticon3;
					resdata.ricon2 = defaulticon3;
				} else {
					resdata.ricon = defaulticon2;
					resdata.ricon2 = defaulticon2;
				}
			}
			if (resdata.ricon == null) {
				resdata.isDefaultIcon = true;
				if (resdata.rfee == null
						|| !(resdata.rfee.equalsIgnoreCase("link")
								|| resdata.rfee.equalsIgnoreCase("rsdetail") || resdata.rfee
								.equalsIgnoreCase("reslist"))) {
					resdata.ricon = defaulticon3;
					resdata.ricon2 = defaulticon3;
				} else {
					resdata.ricon = defaulticon2;
					resdata.ricon2 = defaulticon2;
				}
			}
			resdata.isSetIcon = true;
			// A single banner gets a width of 480. When rfee is non-empty, the second banner is
			// shown and both banners are limited to 240.
			int maxvlue = 480;
			if (resdata.rfee == null || resdata.rfee.equals("")) {
				convertView.findViewById(R.id.listview2layout).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.listview2layout).setVisibility(View.VISIBLE);
				maxvlue = 240;
				holder.image4.setMaxWidth(maxvlue);
				holder.image4.setMinimumWidth(maxvlue);
				holder.image4.setAdjustViewBounds(true);
				Bitmap ricon2 = resdata.ricon2;
				holder.image4.setImageBitmap(resdata.ricon2);
				// The second banner passes rfee as the action type, rname as the target and rmade
				// as the value recorded in the click log.
				holder.image4.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						advOnClick(resdata.rfee, resdata.rname, resdata.rmade);
					}
				});
				// While the banner is pressed, it shows the bitmap returned by
				// Utility.getCoutntsBitmap, and release or cancel restores ricon2. isChick keeps
				// repeated DOWN events from swapping the image again. Returning false leaves the
				// event unconsumed, so the click listener still fires.
				holder.image4.setOnTouchListener(new View.OnTouchListener() {
					boolean isChick = false;

					public boolean onTouch(View v, MotionEvent event) {
						if (resdata.ricon2 == null)
							return false;
						ImageView iv = (ImageView) v;
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if (!isChick) {
								isChick = true;
								iv
										.setImageBitmap(Utility
												.getCoutntsBitmap(resdata.ricon2));
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							isChick = false;
							iv.setImageBitmap(resdata.ricon2);
							Utility.recycleBitmap();
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							isChick = false;
							iv.setImageBitmap(resdata.ricon2);
							Utility.recycleBitmap();
						}
						return false;
					}

				});
			}
			holder.image3.setMaxWidth(maxvlue);
			holder.image3.setMinimumWidth(maxvlue);
			holder.image3.setAdjustViewBounds(true);
			holder.image3.setImageBitmap(resdata.ricon);
			// The first banner passes rtype as the action type. advOnClick acts only on "link",
			// "rsdetail" or "reslist", so other banner types only record riconUrl as a click.
			holder.image3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					advOnClick(resdata.rtype, resdata.rid, resdata.riconUrl);
				}
			});
			// This touch listener mirrors the second banner's: a pressed image shows while down,
			// and ricon is restored on up or cancel. It does not consume the event.
			holder.image3.setOnTouchListener(new View.OnTouchListener() {
				boolean isChick = false;

				public boolean onTouch(View v, MotionEvent event) {

					if (resdata.ricon == null)
						return false;
					ImageView iv = (ImageView) v;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (!isChick) {
							isChick = true;
							iv.setImageBitmap(Utility
									.getCoutntsBitmap(resdata.ricon));
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						isChick = false;
						iv.setImageBitmap(resdata.ricon);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						isChick = false;
						iv.setImageBitmap(resdata.ricon);
					}
					return false;
				}

			});
		}

		// Sets the whole row's background for every row type, with even or odd chosen by the low
		// bit (the same test as position % 2). This is separate from the mainlayout colour set
		// above.
		if ((position & 1) == 0) {
			convertView
					.setBackgroundResource(R.drawable.list_even_bg);

		} else {
			convertView
					.setBackgroundResource(R.drawable.list_odd_bg);
		}
		return convertView;
	}

	/**
	 * Chooses the button by resState: 0 shows the download image, 2 the update image and 4 the
	 * install image, each with click and touch handlers attached. For 0 and 2, a disabled row
	 * shows the "_stop" variant. Any other state shows the installed image with both listeners
	 * removed. The final setEnabled applies isEnable in every case.
	 */
	private void SetButton(ResData resdata, final ImageView iv) {

		if (resdata.resState == 0) {

			if (resdata.isEnable)
				iv.setImageResource(R.drawable.listdown);
			else
				iv.setImageResource(R.drawable.listdown_stop);
			iv.setLongClickable(true);
			iv.setOnClickListener(imageViewOnClick(resdata));
			iv.setOnTouchListener(imageViewOnTouch(resdata));
		} else if (resdata.resState == 2) {
			if (resdata.isEnable)
				iv.setImageResource(R.drawable.update);
			else
				iv.setImageResource(R.drawable.updata_stop);
			iv.setLongClickable(true);
			iv.setOnClickListener(imageViewOnClick(resdata));
			iv.setOnTouchListener(imageViewOnTouch(resdata));
		} else if (resdata.resState == 4) {
			iv.setImageResource(R.drawable.install);
			iv.setLongClickable(true);
			iv.setOnClickListener(imageViewOnClick(resdata));
			iv.setOnTouchListener(imageViewOnTouch(resdata));
		} else {
			iv.setImageResource(R.drawable.installed);
			iv.setOnClickListener(null);
			iv.setOnTouchListener(null);
			iv.setClickable(false);
		}
		iv.setEnabled(resdata.isEnable);
	}

	/**
	 * For states 0, 2 and 4, the "_over" image shows on press and the normal image returns on up
	 * or cancel; other states are left unchanged. It returns false so the click listener still
	 * runs.
	 */
	public View.OnTouchListener imageViewOnTouch(final ResData resdata) {
		return new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					switch (resdata.resState) {
					case 0:
						((ImageView) v)
								.setImageResource(R.drawable.listdown_over);
						break;
					case 2:
						((ImageView) v).setImageResource(R.drawable.update_over);
						break;
					case 4:
						((ImageView) v)
								.setImageResource(R.drawable.install_over);
						break;
					}
					break;

				case MotionEvent.ACTION_UP:
					switch (resdata.resState) {
					case 0:
						((ImageView) v).setImageResource(R.drawable.listdown);
						break;
					case 2:
						((ImageView) v).setImageResource(R.drawable.update);
						break;
					case 4:
						((ImageView) v).setImageResource(R.drawable.install);
						break;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					switch (resdata.resState) {
					case 0:
						((ImageView) v).setImageResource(R.drawable.listdown);
						break;
					case 2:
						((ImageView) v).setImageResource(R.drawable.update);
						break;
					case 4:
						((ImageView) v).setImageResource(R.drawable.install);
						break;
					}
					break;
				default:
					break;
				}
				return false;
			}
		};
	}

	private View.OnClickListener imageViewOnClick(final ResData rd) {
		return new View.OnClickListener() {

			public void onClick(View v) {
				// The download record is looked up for every click, but only state 4 uses it.
				// There a missing record (null) makes the field reads throw.
				DownListData dld = Utility_DownLoad
						.getDownData(rd.rid);
				switch (rd.resState) {
				case 0:
				case 2:
					// A paid item goes to HomePageActivity's pay flow and starts no download. An
					// item with no URL in rurls shows a toast and stops.
					if (rd.isNeedPay) {
						HomePageActivity.HomePage.runPay(rd, HomePageActivity.HomePage);
						return;
					}
					rd.DownUrl = rd.rurls;
					if (rd.DownUrl == null) {
						Toast.makeText(context,
								context.getString(R.string.fileurlnotfind),
								Toast.LENGTH_SHORT).show();
						return;
					}
					Utility_DownLoad.createDownload(context, rd);

					// Once the download is queued, the row is marked disabled, so the button shows
					// its "_stop" image and stops taking presses until the row is rebound with
					// isEnable set.
					if (rd.isEnable)
						rd.isEnable = false;
					if (rd.resState == 0)
						((ImageView) v).setImageResource(R.drawable.listdown_stop);
					else
						((ImageView) v).setImageResource(R.drawable.updata_stop);
					((ImageView) v).setEnabled(rd.isEnable);
					Toast.makeText(context,
							context.getString(R.string.addfiletolist),
							Toast.LENGTH_SHORT).show();
					break;
				case 4:
					File file = new File(dld.filePath + dld.fileName
							+ dld.fileExtensionName);
					// An empty filePath means the file sits in the app's private files directory,
					// so getFileStreamPath resolves it by name plus extension.
					if (dld.filePath.equals("")) {
						file = context.getFileStreamPath(dld.fileName
								+ dld.fileExtensionName);
					}
		            // The notification id is the record's rid parsed as an integer, so a
		            // non-numeric rid throws NumberFormatException here before the file is opened.
		            Utility.cancelNotify(context, Integer.valueOf(dld.rid));
					Utility.openFile(context, file);
					break;
				}
			}
		};
	}

	/**
	 * Maps a download record to a code. No record gives 1. FileState 5 gives 2 for an APK and 4
	 * otherwise. 6 gives 3 for an APK and 4 otherwise. 7 gives 3 for an APK and 1 otherwise, and
	 * any other state gives 0. The extension is lower-cased first, so ".APK" with state 6 yields
	 * 3. An exception is printed and the value set so far is returned.
	 */
	public int refreshButtonState(String id) {
		int s = 0;
		try {
			DownListData dld = Utility_DownLoad
					.getDownData(id);
			if (dld == null) {
				s = 1;
			} else if (dld.FileState == 5)
				if (dld.fileExtensionName.toLowerCase().equals(".apk"))
					s = 2;
				else
					s = 4;
			else if (dld.FileState == 6) {
				if (dld.fileExtensionName.toLowerCase().equals(".apk"))
					s = 3;
				else
					s = 4;
			} else if (dld.FileState == 7) {
				if (dld.fileExtensionName.toLowerCase().equals(".apk"))
					s = 3;
				else
					s = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return s;
	}

	/**
	 * A null type returns before anything is recorded, while any other type records url through
	 * AppManager.addAdvMapClick even when no branch matches. "link" views prop as a URI, with
	 * FLAG_ACTIVITY_NEW_TASK because context need not be an Activity. "rsdetail" opens the detail
	 * page with key 5 and prop as the id, and "reslist" opens AdvActivity's browse intent. Only
	 * the link launch catches exceptions.
	 */
	protected void advOnClick(String type, String prop, String url) {
		if (type == null)
			return;
		AppManager.addAdvMapClick(url);
		if (type.equals("link")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prop));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type.equals("rsdetail")) {
			Intent intent = new Intent();
			intent.setClass(context, RsDetailPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt(RsDetailPageActivity.Extra_RsdetailPageKey, 5);
			bundle.putString(RsDetailPageActivity.Extra_RsdetailPageKeyRid,
					prop);
			intent.putExtras(bundle);
			context.startActivity(intent);

		} else if (type.equals("reslist")) {
			Intent intent = AdvActivity.browseIntent(context, prop);

			context.startActivity(intent);

		}
	}

	/**
	 * Swaps in a new list reference and redraws. Any "loading" placeholder added to the old list
	 * is dropped unless it is also in the new one.
	 */
	public void add(List<ResData> rsList) {
		newsList = rsList;
		notifyDataSetChanged();
	}

	/**
	 * Does the same as add: it replaces the backing list reference and triggers a redraw.
	 */
	public void updateNewList(List<ResData> rssList) {
		newsList = rssList;
		notifyDataSetChanged();
	}
}

/*
 * Drives a product list screen by turning a list of ProductData rows into views, where each row's
 * iLayoutType picks one of nine layouts. These include single products, two-up product rows,
 * points-shop rows, a user score header and loading, failed and end-of-list footers. Pages arrive
 * through add, which drops a trailing loading or failed row and, depending on
 * SettingData.setting_listview, pairs consecutive single products into two-up rows. changeListLine
 * switches the rows already shown between the single and paired forms. Taps on rows and buttons
 * start other activities or go through ManagerUtil and PackageUpdateUtil, then re-read the
 * product's app and file state and refresh the list.
 */
package com.sellelix.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellelix.BindPhoneActivity;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Common.PackageUpdateUtil;
import com.sellelix.CreditRuleActivity;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.ProductData;
import com.sellelix.Data.SettingData;
import com.sellelix.Data.UserData;
import com.sellelix.ExChangeDialog;
import com.sellelix.OrderDetailActivity;
import com.sellelix.PersonaCenterActivity;
import com.sellelix.ProductDetail;
import com.sellelix.R;
import com.sellelix.UI.LoadingView;

import java.util.ArrayList;
import java.util.Collection;

public class ProductsAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * Backing rows for the list. It mixes product rows, paired rows (whose right half hangs off
	 * rightProductData rather than taking its own slot) and at most one trailing status row added
	 * by setLastItem.
	 */
	private ArrayList<ProductData> mList = new ArrayList<ProductData>();

	/**
	 * Context used to inflate nothing but to build every Intent, start every activity and read
	 * string resources; resAllOnclic also checks whether it is a ProductDetail screen.
	 */
	private Context contextsContext;
	public final static int LAYOUTTYPE_RES = 0;
	public final static int LAYOUTTYPE_ADV = 1;
	public final static int LAYOUTTYPE_SORT = 2;
	public final static int LAYOUTTYPE_LOADING = 3;
	public final static int LAYOUTTYPE_LOADFAILED = 4;
	public final static int LAYOUTTYPE_FINAL = 5;
	public final static int LAYOUTTYPE_RESALL = 6;
	public final static int LAYOUTTYPE_SCORELIST = 7;
	public final static int LAYOUTTYPE_SCOREINFO = 8;
	public final static int LAYOUTTYPE_COUNT = 9;
	/**
	 * Frame ids handed to LoadingView on every loading footer; filled once in the constructor.
	 */
	int[] resIds = new int[19];
	/**
	 * Callback fired when the user taps the load-failed footer; it can be null, in which case the
	 * tap does nothing.
	 */
	retry ret;
	public interface retry{
		public void retrylist();
	}
	
	public ProductsAdapter(Context context,retry re)
	{
		this.mInflater = LayoutInflater.from(context);
		this.contextsContext=context;
		this.ret=re;
		// Fills 19 frames that step up and then back down from the base id. Index 0 to 9 give
		// base+0 to base+9, then index 10 gives base+8+0 and index 18 gives base+8+(10-18) =
		// base+0, so the sequence is 0..9 followed by 8..0.
		for (int i = 0; i < resIds.length; i++)
		{
			if (i < 10)
			{
				resIds[i] = 2130837731 + i;
			} else
			{
				resIds[i] = 2130837731 + 8 + (10 - i);
			}
		}
	}

	@Override
	public int getCount()
	{
		// The null checks on mList here and below never fire as the field is initialised at
		// declaration, but they make an empty adapter report zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ProductData getItem(int position)
	{
		if (mList == null)
		{
			return null;
		}
		// An out-of-range position yields null instead of an exception, so callers such as
		// setLastItem get null back rather than a crash.
		try
		{
			return mList.get(position);
		} catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return mList == null ? 0 : position;
	}

	/**
	 * Rebuilds the visible rows in place: true splits every paired RESALL row back into single RES
	 * rows, false pairs neighbouring RES rows. Non-product rows such as ADV, SORT or footers pass
	 * through unchanged in their position. Listeners see one notifyDataSetChanged after the swap.
	 */
	public void changeListLine(Boolean isLine)
	{

		
		ArrayList<ProductData> textList = new ArrayList<ProductData>();
		
		if (isLine)
		{
			for (int i = 0; i < mList.size(); i++)
			{

				ProductData pd = mList.get(i);
				if (pd.iLayoutType == LAYOUTTYPE_RESALL)
				{
					pd.iLayoutType=LAYOUTTYPE_RES;
					textList.add(pd);
					// The right-hand item is appended straight after its left partner. It keeps
					// the RES type it had when it was paired, because pairing only ever absorbs
					// RES items. rightProductData on the left item is not cleared here.
					if (pd.rightProductData != null)
					{
						pd.iLayoutType=LAYOUTTYPE_RES;
						textList.add(pd.rightProductData);
					}
				}
				else
				{
					textList.add(pd);
				}

			}
		} else
		{

			for (int i = 0; i < mList.size(); i++)
			{

				ProductData pd = mList.get(i);
				// Pairing mode: each RES item takes the RES item after it as its right half and is
				// turned into one RESALL row. When there is no next item, the exception is
				// swallowed and the row keeps whatever rightProductData it already had.
				if (pd.iLayoutType == LAYOUTTYPE_RES)
				{
					pd.iLayoutType = LAYOUTTYPE_RESALL;
					try
					{
						// a next RES item becomes the right half of this row and is skipped
						if (mList.get(i + 1).iLayoutType == LAYOUTTYPE_RES)
						{
							pd.rightProductData = mList.get(++i);
						}
					} catch (Exception e)
					{
					}
				}
				textList.add(pd);
			}

		}
		// textList is a separate list, so clearing mList first and then copying back is safe and
		// keeps the same list object the adapter already holds.
		mList.clear();
		mList.addAll(textList);
		notifyDataSetChanged();

	}
	
	
	
	
	/**
	 * Same split and pair rules as the public version, but applied only to an incoming page and
	 * returned as a new list without touching mList. Pairing therefore stays inside one page. For
	 * example, a page of 5 RES items becomes 3 RESALL rows, the third keeping any rightProductData
	 * it already had, and it is never joined to the first item of the next page.
	 */
	private Collection<ProductData> changeListLine(Boolean isLine, ArrayList<ProductData> list)
	{

		ArrayList<ProductData> textList = new ArrayList<ProductData>();
		if (isLine)
		{
			for (int i = 0; i < list.size(); i++)
			{

				ProductData pd = list.get(i);
				if (pd.iLayoutType == LAYOUTTYPE_RESALL)
				{
					pd.iLayoutType = LAYOUTTYPE_RES;
					textList.add(pd);
					if (pd.rightProductData != null)
					{
						pd.iLayoutType = LAYOUTTYPE_RES;
						textList.add(pd.rightProductData);
					}
				} else
				{
					textList.add(pd);
				}

			}
			return textList;
		} else
		{

			for (int i = 0; i < list.size(); i++)
			{

				ProductData pd = list.get(i);
				if (pd.iLayoutType == LAYOUTTYPE_RES)
				{
					pd.iLayoutType = LAYOUTTYPE_RESALL;
					try
					{
						if (list.get(i + 1).iLayoutType == LAYOUTTYPE_RES)
						{
							pd.rightProductData = list.get(++i);
						}
					} catch (Exception e)
					{
						// Reached when the last RES item of the page has no successor; the item is
						// still added as a RESALL row.
						e.printStackTrace();
					}

				}
				textList.add(pd);
			}

		}
		return textList;

	}
	
	
	/**
	 * Opens the detail screen for one product, passing its id, statistic parameter, package name
	 * and version code. When the host is already a ProductDetail screen it is finished after the
	 * new one starts, so the back stack holds one detail page rather than a chain.
	 */
	private void resAllOnclic(ProductData object)
	{
		Intent it = new Intent(contextsContext, ProductDetail.class);
		it.putExtra("product_id", object.strId);
		it.putExtra("statisticparam", object.strStatisticParam);
		it.putExtra("product_packagename", object.strPackageName);
		it.putExtra("product_versioncode", object.iVersionCode);
		contextsContext.startActivity(it);

		if (contextsContext instanceof ProductDetail)
		{
			((ProductDetail) contextsContext).finish();
		}
	}

	/**
	 * Opens the order detail screen for a points-shop item, tagged with the fixed type value
	 * "type_product" and the item id.
	 */
	private void ScoreAllOnclic(ProductData data)
	{
		Intent intent=new Intent();
		intent.setClass(contextsContext, OrderDetailActivity.class);
		intent.putExtra("type", "type_product");
		intent.putExtra("id",data.strId);
		contextsContext.startActivity(intent);
	}
	
	/**
	 * Appends a page. When the list already has more than one row and the last is a loading or
	 * failed footer, that footer is removed first so the new rows follow the real content. The
	 * page is then converted to single or paired form according to the global list setting.
	 */
	public void add(ArrayList<ProductData> list)
	{
		if (getCount() > 1)
		{
			int lastViewType = getItemViewType(getCount() - 1);
			if (lastViewType == LAYOUTTYPE_LOADING || lastViewType == LAYOUTTYPE_LOADFAILED)
			{
				mList.remove(getCount() - 1);
			}
		}
		mList.addAll(changeListLine(SettingData.setting_listview, list));
		notifyDataSetChanged();
	}

	/**
	 * Sets the footer state. When the last row is already a loading, failed or final footer it is
	 * retyped in place; otherwise a blank ProductData carrying only the view type is appended.
	 * Nothing happens while the list has one row or none.
	 */
	public void setLastItem(int viewType)
	{
		if (getCount() > 1)
		{
			ProductData pd = getItem(getCount() - 1);
			if (pd.iLayoutType == LAYOUTTYPE_LOADING || pd.iLayoutType == LAYOUTTYPE_LOADFAILED || pd.iLayoutType == LAYOUTTYPE_FINAL)
			{
				pd.iLayoutType = viewType;
			} else
			{
				ProductData finalProduct = new ProductData();
				finalProduct.iLayoutType = viewType;
				mList.add(finalProduct);
			}

			notifyDataSetChanged();
		}
	}

	public void clear()
	{
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * No bounds check: an invalid position throws. Every stored type must stay below
	 * getViewTypeCount, which Android's list recycling requires.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return mList.get(position).iLayoutType;
	}

	@Override
	public int getViewTypeCount()
	{
		return LAYOUTTYPE_COUNT;
	}

	/**
	 * Two phases: inflate and cache child views when no recycled view is given, then bind the
	 * row's data. Any exception during either phase is printed and swallowed, and whatever
	 * convertView holds at that point is returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (mList == null)
		{
			return null;
		}
		try{
			
		final ProductData data = mList.get(position);
		int layoutType = getItemViewType(position);
		ViewHolder holder;
		// A recycled view always comes from the same layout type, because getItemViewType keys the
		// recycling, so the cached holder fields match the row being bound.
		if (convertView == null)
		{
			holder = new ViewHolder();
			switch (layoutType)
			{
			case LAYOUTTYPE_RES:
				convertView = mInflater.inflate(R.layout.product, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.p_icon);
				holder.name = (TextView) convertView.findViewById(R.id.p_name);
				holder.info = (TextView) convertView.findViewById(R.id.p_info);
				holder.size = (TextView) convertView.findViewById(R.id.p_size);
				holder.score = (RatingBar) convertView.findViewById(R.id.p_score);
				// Rating bars are display-only; disabling focus as well keeps taps going to the
				// row and its button.
				holder.score.setEnabled(false);
				holder.score.setFocusable(false);
				holder.button = (Button) convertView.findViewById(R.id.p_button);
				break;
			case LAYOUTTYPE_ADV:
				convertView = mInflater.inflate(R.layout.product_adv, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.p_adv_icon);
				break;
			case LAYOUTTYPE_SORT:
				convertView = mInflater.inflate(R.layout.product_sort, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.p_s_icon);
				holder.name = (TextView) convertView.findViewById(R.id.p_s_name);
				holder.info = (TextView) convertView.findViewById(R.id.p_s_info);
				break;
			case LAYOUTTYPE_LOADING:
				convertView = mInflater.inflate(R.layout.nextpage_loading, null);
				holder.loading = (LoadingView) convertView.findViewById(R.id.refresh_bar);
				break;
			case LAYOUTTYPE_LOADFAILED:
				convertView = mInflater.inflate(R.layout.nextpage_loadfailed, null);
				holder.info = (TextView) convertView.findViewById(R.id.loadfailed_info);
				break;

			case LAYOUTTYPE_FINAL:
				convertView = mInflater.inflate(R.layout.product_final, null);
				break;
			case LAYOUTTYPE_RESALL:
				convertView = mInflater.inflate(R.layout.resource_list_item, null);
				holder.leftview = convertView.findViewById(R.id.resource_list_item_left);
				holder.icon = (ImageView) convertView.findViewById(R.id.resource_list_item_left_icon);
				holder.name = (TextView) convertView.findViewById(R.id.resource_list_item_left_name);
				holder.size = (TextView) convertView.findViewById(R.id.resource_list_item_left_size);
				holder.score = (RatingBar) convertView.findViewById(R.id.p_score);
				holder.score.setEnabled(false);
				holder.score.setFocusable(false);
				holder.button = (Button) convertView.findViewById(R.id.resource_list_item_left_statebutton);

				holder.rightView = convertView.findViewById(R.id.resource_list_item_right);
				holder.righticon = (ImageView) convertView.findViewById(R.id.resource_list_item_right_icon);
				holder.rightname = (TextView) convertView.findViewById(R.id.resource_list_item_right_name);
				holder.rightsize = (TextView) convertView.findViewById(R.id.resource_list_item_right_size);
				holder.rightscore = (RatingBar) convertView.findViewById(R.id.rightp_score);
				holder.rightscore.setEnabled(false);
				holder.rightscore.setFocusable(false);
				holder.rightbutton = (Button) convertView.findViewById(R.id.resource_list_item_right_statebutton);

				break;
			case LAYOUTTYPE_SCORELIST:
				convertView = mInflater.inflate(R.layout.scorelist, null);
				holder.leftview = convertView.findViewById(R.id.resource_list_item_left);
				holder.icon = (ImageView) convertView.findViewById(R.id.resource_list_item_left_icon);
				holder.name = (TextView) convertView.findViewById(R.id.resource_list_item_left_name);
				// In the points-shop layout the size field is a TextView found by the p_score id
				// and shows the cost rather than a rating.
				holder.size = (TextView) convertView.findViewById(R.id.p_score);
				holder.button = (Button) convertView.findViewById(R.id.resource_list_item_left_statebutton);

				holder.rightView = convertView.findViewById(R.id.resource_list_item_right);
				holder.righticon = (ImageView) convertView.findViewById(R.id.resource_list_item_right_icon);
				holder.rightname = (TextView) convertView.findViewById(R.id.resource_list_item_right_name);
				holder.rightsize = (TextView) convertView.findViewById(R.id.rightp_score);
				holder.rightbutton = (Button) convertView.findViewById(R.id.resource_list_item_right_statebutton);

				break;

			case LAYOUTTYPE_SCOREINFO:
				// The score header reuses holder fields under other roles: rightsize holds the
				// no-binding notice, leftview the binding details block, and View2 the rules link.
				convertView = mInflater.inflate(R.layout.bindlist_no, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.userimage);
				holder.name = (TextView) convertView.findViewById(R.id.userphone);
				holder.size = (TextView) convertView.findViewById(R.id.usernowsorenum);
				holder.rightname = (TextView) convertView.findViewById(R.id.userallscore);

				holder.rightsize = (TextView) convertView.findViewById(R.id.nobindinfo);
				holder.leftview = (View) convertView.findViewById(R.id.bindinfo);

				holder.righticon = (ImageView) convertView.findViewById(R.id.userpageimage1);
				holder.info = (TextView) convertView.findViewById(R.id.userpagetext1);
				holder.View2 = (TextView) convertView.findViewById(R.id.userpagetext2);
				break;
			}
			// The holder rides on the view's tag so later calls skip the findViewById lookups.
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		switch (layoutType)
		{
		case LAYOUTTYPE_RES:
			if (data.bIcon == null)
			{
				holder.icon.setImageResource(R.drawable.default_p_icon);
			} else
			{
				holder.icon.setImageBitmap(data.bIcon);
			}
			holder.name.setText(data.strName);
			holder.info.setText(data.strAd);
			holder.size.setText("大小:" + data.strMade);
			// The stored score is halved to fit the star scale; a score of 7 gives 3.5 stars.
			holder.score.setRating((float) data.strScore / 2.0f);
			// Listeners are set again on every bind, because a recycled view still carries the
			// listener of the row it showed before.
			holder.button.setOnClickListener(new Button.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					buttonOnClick(data);
				}
			});
			setButtonView(holder, data);
			break;
		case LAYOUTTYPE_ADV:
			if (data.bIcon == null)
			{
				holder.icon.setImageResource(R.drawable.default_p_adv);
			} else
			{
				holder.icon.setImageBitmap(data.bIcon);
				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			break;
		case LAYOUTTYPE_SORT:
			if (data.bIcon == null)
			{
				holder.icon.setImageResource(R.drawable.default_p_icon);
			} else
			{
				holder.icon.setImageBitmap(data.bIcon);
			}
			holder.name.setText(data.strName);
			holder.info.setText(data.strAd);
			break;
		case LAYOUTTYPE_LOADING:
			// Frames are set on each bind and advance every 100 milliseconds.
			holder.loading.setImageResources(resIds);
			holder.loading.setDuration(100);
			break;
		case LAYOUTTYPE_LOADFAILED:
			// Colours and underlines the characters at index 8 and 9 of the network failure tip
			// (the end index 10 is exclusive). A tip shorter than 10 characters makes setSpan
			// throw, which the outer catch absorbs.
			SpannableString touchHere = new SpannableString(mInflater.getContext().getString(R.string.networkfailed_tip));
			touchHere.setSpan(new ForegroundColorSpan(0xffff9630), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			touchHere.setSpan(new UnderlineSpan(), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.info.setText(touchHere);
			holder.info.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (ret != null)
					{
						ret.retrylist();
					}
				}
			});
			break;
		case LAYOUTTYPE_FINAL:
			holder.icon.setImageResource(R.drawable.list_lastpage);
			break;
		case LAYOUTTYPE_RESALL:
			if (data.bIcon == null)
			{
				holder.icon.setImageResource(R.drawable.default_p_icon);
			} else
			{
				holder.icon.setImageBitmap(data.bIcon);
			}
			holder.name.setText(data.strName);
			holder.size.setText(data.strMade);
			holder.score.setRating((float) data.strScore / 2);

			holder.button.setOnClickListener(new Button.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					buttonOnClick(data);
				}
			});
			setButtonView(holder.button,data);
			holder.leftview.setOnClickListener(new View.OnClickListener()
			{	

				@Override
				public void onClick(View v)
				{
					resAllOnclic(data);
				}

			});
			// A recycled two-up row may have had its right half hidden before, so it is made
			// visible explicitly whenever a right item exists.
			if (data.rightProductData != null)
			{
				holder.rightView.setVisibility(View.VISIBLE);
				if (data.rightProductData.bIcon == null)
				{
					holder.righticon.setImageResource(R.drawable.default_p_icon);
				} else
				{
					holder.righticon.setImageBitmap(data.rightProductData.bIcon);
				}
				holder.rightname.setText(data.rightProductData.strName);
				holder.rightsize.setText(data.rightProductData.strMade);
				holder.rightscore.setRating((float) data.rightProductData.strScore / 2);

				holder.rightbutton.setOnClickListener(new Button.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						buttonOnClick(data.rightProductData);
					}
				});
				setButtonView(holder.rightbutton,data.rightProductData);
				holder.rightView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						resAllOnclic(data.rightProductData);
					}

				});
			} else
			{
				// With an odd final item the right half is hidden, and the previous row's
				// listeners on it are left in place but cannot be tapped.
				holder.rightView.setVisibility(View.INVISIBLE);
			}

			break;

		case LAYOUTTYPE_SCORELIST:

			if (data.bIcon == null)
			{
				holder.icon.setImageResource(R.drawable.default_p_icon);
			} else
			{
				holder.icon.setImageBitmap(data.bIcon);
			}
			holder.name.setText(data.strName);
			// Shows the item's price in points in place of a size.
			holder.size.setText("花积分:" + data.strFee);
			holder.button.setOnClickListener(new Button.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					 ScoreButtonOnClick(data);
				}
			});
			holder.leftview.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					ScoreAllOnclic(data);
				}

			});
			if (data.rightProductData != null)
			{
				holder.rightView.setVisibility(View.VISIBLE);
				if (data.rightProductData.bIcon == null)
				{
					holder.righticon.setImageResource(R.drawable.default_p_icon);
				} else
				{
					holder.righticon.setImageBitmap(data.rightProductData.bIcon);
				}
				holder.rightname.setText(data.rightProductData.strName);
				holder.rightsize.setText("花积分:" + data.rightProductData.strFee);

				holder.rightbutton.setOnClickListener(new Button.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						ScoreButtonOnClick(data.rightProductData);
					}
				});
				holder.rightView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ScoreAllOnclic(data.rightProductData);
					}

				});
			} else
			{
				holder.rightView.setVisibility(View.INVISIBLE);
			}

			break;

		case LAYOUTTYPE_SCOREINFO:

			// A null, empty or whitespace-only phone counts as not bound. The header then shows
			// the no-binding notice and a link to the phone binding screen instead of the score
			// details.
			if (UserData.userphone == null || UserData.userphone.trim().equals(""))
			{
				holder.leftview.setVisibility(View.GONE);
				  holder.rightsize.setVisibility(View.VISIBLE);  
				
				holder.icon.setImageResource(R.drawable.userinfo_1);
				holder.righticon.setBackgroundResource(R.drawable.bindphone_icon);
				holder.info.setText(Html.fromHtml("<u>" + contextsContext.getResources().getString(R.string.bindphoneinfo) + "</u>"));
				
				
				holder.info.setOnClickListener(new View.OnClickListener()
				{	
					
					@Override
					public void onClick(View v)
					{	
						contextsContext.startActivity(new Intent(contextsContext,BindPhoneActivity.class));
					}
				});
				
			} else
			{
				
				
				holder.leftview.setVisibility(View.VISIBLE);
				  holder.rightsize.setVisibility(View.GONE);
				
				holder.icon.setImageResource(GetImage(UserData.usericon));
				holder.righticon.setImageResource(R.drawable.personcenter_icon);
				holder.info.setText(Html.fromHtml("<u>" + contextsContext.getResources().getString(R.string.persontitle) + "</u>"));
				// Masks characters 3 to 6 of the phone, so an eleven-character value "abcdefghijk"
				// shows as "abc****hijk". A value shorter than 7 characters throws on the array
				// index, and the catch falls back to showing it unmasked.
				char temp[]=UserData.userphone.toCharArray();
				
				try{
					
					
					temp[3]='*';
					temp[4]='*';
					temp[5]='*';
					temp[6]='*';
				}catch(Exception e)
				{
					temp=null;
				}
				holder.name.setText(temp==null?UserData.userphone:String.valueOf(temp));
				// currentscore is passed to setText as is; the total score below gets the
				// localized label prefixed.
				holder.size.setText(UserData.currentscore);
				holder.rightname.setText(contextsContext.getResources().getString(R.string.allscore) + UserData.totalscore);
				holder.info.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						contextsContext.startActivity(new Intent(contextsContext,PersonaCenterActivity.class));
					}
				});
				
				
			}
			// The credit rules link is bound in both the bound and unbound cases.
			holder.View2.setText(Html.fromHtml("<u>" + contextsContext.getResources().getString(R.string.scoreinfo) + "</u>"));
			
			holder.View2.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					contextsContext.startActivity(new Intent(contextsContext,CreditRuleActivity.class));
				}
			});
			
			
			

			break;
		}
		}catch(Exception  e)
		{
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Maps the user's icon code "1" to "6" to the matching avatar drawable; null or any other
	 * value falls back to the first avatar.
	 */
	private int GetImage(String one)
	{
		if(one!=null)
		{
			if(one.equals("1"))
			{
				return R.drawable.userinfo_1;
			}
			if(one.equals("2"))
			{
				return R.drawable.userinfo_2;
			}
			if(one.equals("3"))
			{
				return R.drawable.userinfo_3;
			}
			if(one.equals("4"))
			{
				return R.drawable.userinfo_4;
			}
			if(one.equals("5"))
			{
				return R.drawable.userinfo_5;
			}
			if(one.equals("6"))
			{
				return R.drawable.userinfo_6;
			}
			
			
		}
		return R.drawable.userinfo_1;
		
	}
	/**
	 * Sets label, background and enabled state from the product's app status (0 not installed, 1
	 * installed, 2 upgradable, as the button texts read) and file status. Other app status values
	 * leave the previous recycled state in place apart from the file-status override below.
	 */
	private void setButtonView(Button button,ProductData product)
	{
		switch (product.iAppStatus)
		{
		case 0:
			button.setBackgroundResource(R.drawable.btn_blue_bg);
			if (product.iFileStatus == 1)
			{
				button.setText("已下载");
				button.setEnabled(false);
			} else
			{
				button.setText("下载");
				button.setEnabled(true);
			}
			break;
		case 1:
			button.setBackgroundResource(R.drawable.btn_blue_bg);
			button.setText("已安装");
			button.setEnabled(false);
			break;
		case 2:
			button.setBackgroundResource(R.drawable.btn_green_bg);
			button.setText("升级");
			if (product.iFileStatus == 1)
			{
				button.setEnabled(false);
			} else
			{
				button.setEnabled(true);
			}
			break;
		}
		// A file status of 2 overrides any app status with an enabled blue install button. An
		// upgradable product whose file is ready therefore shows install, not upgrade.
		if (product.iFileStatus == 2)
		{
			button.setBackgroundResource(R.drawable.btn_blue_bg);
			button.setText("安装");
			button.setEnabled(true);
		}
	}
	
	/**
	 * Same rules as the Button overload, applied to holder.button; used by the single-product
	 * layout.
	 */
	private void setButtonView(ViewHolder holder, ProductData product)
	{
		switch (product.iAppStatus)
		{
		case 0:
			holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
			if (product.iFileStatus == 1)
			{
				holder.button.setText("已下载");
				holder.button.setEnabled(false);
			} else
			{
				holder.button.setText("下载");
				holder.button.setEnabled(true);
			}
			break;
		case 1:
			holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
			holder.button.setText("已安装");
			holder.button.setEnabled(false);
			break;
		case 2:
			holder.button.setBackgroundResource(R.drawable.btn_green_bg);
			holder.button.setText("升级");
			if (product.iFileStatus == 1)
			{
				holder.button.setEnabled(false);
			} else
			{
				holder.button.setEnabled(true);
			}
			break;
		}
		if (product.iFileStatus == 2)
		{
			holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
			holder.button.setText("安装");
			holder.button.setEnabled(true);
		}
	}

	/**
	 * Acts on the current state: with no file (status 0) it queues a fresh download for an
	 * uninstalled app or runs the signature check for an upgradable one. With a ready file (status
	 * 2) it installs by package name. Status 1 and installed apps do nothing here.
	 */
	private void buttonOnClick(ProductData product)
	{
		switch (product.iFileStatus)
		{
		case 0:
			if (product.iAppStatus == 0)
			{
				ManagerData dm = ManagerUtil.getManagerData(product);
				dm.isUpdateData = false;
				ManagerUtil.addDownload(dm, null);
			} else if (product.iAppStatus == 2)
			{
				PackageUpdateUtil.checkSign(contextsContext, product);
			}
			break;
		case 2:
			if (product.iAppStatus == 0 || product.iAppStatus == 2)
			{
				ManagerUtil.installDownloadData(product.strPackageName);
			}
			break;
		}
		// Both statuses are re-read after the action, and the list is refreshed so setButtonView
		// redraws the button from the new state.
		product.iAppStatus = ManagerUtil.checkPackageDataState(product.strPackageName, product.iVersionCode);
		product.iFileStatus = ManagerUtil.checkDownloadDataState(product.strPackageName);

		notifyDataSetChanged();
	}
	
	/**
	 * Opens the exchange dialog screen with the item's id, price, name and strMade as the
	 * quantity.
	 */
	private void ScoreButtonOnClick(ProductData product)
	{
	  Intent intent=new Intent();
	  intent.setClass(contextsContext, ExChangeDialog.class);
	  intent.putExtra("id", product.strId);    //商品id
	  intent.putExtra("score",product.strFee);//花费的积分 
	  intent.putExtra("name", product.strName);//商品名称
	  intent.putExtra("num",  product.strMade);//商品数量
	  contextsContext.startActivity(intent); 
	}
	/**
	 * Cached child views for one row. Each layout fills only the fields it uses, and some fields
	 * hold different widgets per layout, such as size being a rating text in the points-shop rows.
	 */
	public static class ViewHolder
	{
		public ImageView icon;
		public TextView name;
		public TextView info;
		public TextView size;
		public TextView View2;
		public RatingBar score;
		public Button button;
		public LoadingView loading;
		public View leftview;
		public View rightView;
		public Button rightbutton;
		public TextView rightname;
		public RatingBar rightscore;
		public TextView rightsize;
		public ImageView righticon;
	}
}

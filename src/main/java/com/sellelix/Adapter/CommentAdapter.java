/*
 * Feeds a list view with comment rows, each showing the commenter with a fixed suffix, the time,
 * the text and a read-only star rating. add swaps in a new set of comments and asks the list to
 * redraw. getView inflates the comments layout only when no recycled row is offered, keeps its
 * child views in a ViewHolder stored as the row's tag, and rebinds every field on each call.
 */
package com.sellelix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellelix.Data.DetailData;
import com.sellelix.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommentAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	/**
	 * Starts empty, so getCount returns 0 until add is called.
	 */
	private List<DetailData.Comment> mList = new ArrayList<DetailData.Comment>();

	public CommentAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}

	public Object getItem( int position )
	{
		return mList == null ? null : mList.get(position);
	}

	public long getItemId( int position )
	{
		return position;
	}

	/**
	 * Clears before adding, so each call replaces the rows rather than appending; a null
	 * collection throws from addAll after the list has already been cleared.
	 */
	public void add( Collection<DetailData.Comment> list )
	{
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public View getView( int position, View convertView, ViewGroup parent )
	{
		if (mList == null)
			return null;
		
		View view = null;
		DetailData.Comment data = mList.get(position);
		ViewHolder holder = null;

		if (convertView == null)
		{

			view = mInflater.inflate(R.layout.comments, null);
			holder = new ViewHolder();
			holder.user = (TextView)view.findViewById(R.id.com_user);
			holder.time = (TextView)view.findViewById(R.id.com_time);
			holder.content = (TextView)view.findViewById(R.id.com_content);
			holder.score = (RatingBar)view.findViewById(R.id.com_score);
			// Disabled so the user cannot change the displayed score by touching the bar.
			holder.score.setEnabled(false);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}

		holder.user.setText(data.strCuser + " \u8bc4\u8bba\uff1a");
		holder.time.setText(data.strTime);
		holder.content.setText(data.strContent);
		// The stored score is halved for the bar, e.g. a score of 7 shows as 3.5 stars.
		holder.score.setRating(data.strCscore / 2.0F);

		return view;
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder
	{
		public TextView user;
		public TextView time;
		public TextView content;
		public RatingBar score;
	}

}

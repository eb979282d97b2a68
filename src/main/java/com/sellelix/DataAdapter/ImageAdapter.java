/*
 * Holds ready-made ImageView objects and returns each one as its own row, setting FIT_CENTER on
 * every call; convertView is not used.
 */
package com.sellelix.DataAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Elements must be ImageView instances, because getView casts them.
	 */
	private ArrayList<Object> m_childList;

	/**
	 * None of Add, Remove or RemoveAll calls notifyDataSetChanged, so callers must call it
	 * themselves.
	 */
	public void Add(Object child) {
		m_childList.add((Object) child);
	}

	public void Remove(int position) {
		// Out-of-range positions, including -1, are ignored.
		if (position > -1 && position < m_childList.size())
			m_childList.remove(position);
	}

	public void RemoveAll() {
		for (int i = m_childList.size() - 1; i >= 0; i--)
			m_childList.remove(i);
	}

	public ImageAdapter(Context c) {
		mContext = c;
		m_childList = new ArrayList<Object>();
	}

	public int getCount() {
		return m_childList.size();
	}

	public Object getItem(int position) {
		return m_childList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageview;
		imageview = (ImageView) m_childList.get(position);
		imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageview;
	}
}

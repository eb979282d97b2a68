/*
 * Backs a ListView with a list of RuleData that only grows: add appends a batch and asks the view
 * to redraw, and getView fills a new or recycled rulelistitem row with the title and content of
 * the entry at that position.
 */
package com.sellelix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelix.Data.RuleData;
import com.sellelix.R;

import java.util.ArrayList;

/**
 * Score rules: one rulelistitem row (title, content) a rule.
 */
public class RulelistAdapter extends BaseAdapter {

	/**
	 * Starts empty and is never cleared here, so each add call appends after the rows already
	 * shown.
	 */
	private ArrayList<RuleData> mList = new ArrayList<RuleData>();

	private LayoutInflater mInflater;

	public RulelistAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void add(ArrayList<RuleData> list) {
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is tagged with its ViewHolder once, when it is inflated; a recycled row reuses the
		// tag and skips the two findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.rulelistitem, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.rule_title);
			holder.content = (TextView) convertView.findViewById(R.id.rule_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RuleData data = mList.get(position);
		holder.title.setText(data.strTitle);
		holder.content.setText(data.strContent);
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView content;
	}
}

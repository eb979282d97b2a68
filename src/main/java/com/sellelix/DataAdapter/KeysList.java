/*
 * Shows each keyword string as a tappable TextView. Tapping a keyword copies its text into
 * HomePageActivity's search box and runs the search.
 */
package com.sellelix.DataAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelix.R;
import com.sellelix.ui.HomePageActivity;

public class KeysList extends BaseAdapter {
	private String[] keystring;
	private LayoutInflater mInflater;

	public KeysList(Context context, String[] keys) {
		keystring = keys;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return keystring.length;
	}

	public Object getItem(int position) {
		return keystring[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and the root of the key layout must be a TextView
		// for this cast to hold.
		TextView text = (TextView) mInflater.inflate(R.layout.key, null);
		text.setText(keystring[position]);
		text.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Relies on the static HomePageActivity.HomePage instance being set at the time
				// the key is tapped.
				HomePageActivity.HomePage.SetsearchEditText(((TextView)v).getText().toString());
				HomePageActivity.HomePage.Seatch_button_click();
			}
		});
		return text;
	}
}

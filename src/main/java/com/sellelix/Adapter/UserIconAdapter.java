/*
 * Holds a list of strings and shows one RadioButton per entry, inflated fresh from
 * R.layout.chackbox on every getView call without reading the string or reusing convertView. add
 * replaces the whole list and redraws.
 */
package com.sellelix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.sellelix.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserIconAdapter extends BaseAdapter{

    private List<String> mList = new ArrayList<String>();
    
    private LayoutInflater mInflater;
    
    private Context mContext;

    public static final int LAYOUTTYPE_COUNT = 1;
    
    
    public UserIconAdapter(Context c){
        mInflater = LayoutInflater.from(c);
        mContext = c;
    }

    @Override
    public int getCount() {
    	return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
    	if (mList == null) {
    		return null;
    	}
    	// Positions outside the list return null instead of throwing.
    	try {
    		return mList.get(position);
    	} catch (Exception e) {
    		// out-of-range positions yield no item
    		return null;
    	}
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    
    public void add(Collection<String> collection){
        // Clearing first makes add a replacement, not an append; e.g. adding three strings after
        // five leaves a count of three.
        mList.clear();
        mList.addAll(collection);
        notifyDataSetChanged();
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	return mList == null ? null :(RadioButton) mInflater.inflate(R.layout.chackbox, null);
    }
}

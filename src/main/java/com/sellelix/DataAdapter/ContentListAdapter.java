/*
 * Adapts a fixed array of ResData records into list rows, each inflated from rsdetail_title and
 * filled with the record's rname, rmade and ricon. Colors are set in code: a white row background,
 * black name text and gray maker text. When a record has no bitmap, a default drawable is decoded
 * and stored back into that record, so later binds of the same record reuse it. A private helper
 * turns a score string into five icon images.
 */
package com.sellelix.DataAdapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelix.Data.ResData;
import com.sellelix.R;

public class ContentListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ResData[] mList;
    private Context mContext;
        
    public ContentListAdapter(Context context,ResData[] ResList) {
    	mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = ResList;
    }
    
    public int getCount() {
        return mList.length;
    }

    public Object getItem(int position) {
        return mList[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = mInflater.inflate(R.layout.rsdetail_title, parent, false);
        convertView.setBackgroundColor(Color.WHITE);
        TextView rdtv_rname = (TextView) convertView.findViewById(R.id.rdtv_rname);
        TextView rdtv_rmade = (TextView) convertView.findViewById(R.id.rdtv_rmade); 
        ImageView rdiv_ricon = (ImageView)convertView.findViewById(R.id.rdiv_ricon);
        rdtv_rname.setText(mList[position].rname);
        rdtv_rname.setTextColor(Color.BLACK);
        rdtv_rmade.setText(mList[position].rmade);
        rdtv_rmade.setTextColor(Color.GRAY);
        
        // Writing the decoded default back into the record means the decode happens at most once
        // per record rather than on every bind.
        if(mList[position].ricon == null)
        {
        	
        	Resources r = mContext.getResources();
            Bitmap b = BitmapFactory.decodeResource(r, R.drawable.list29);
            mList[position].ricon = b;
        }
        rdiv_ricon.setImageBitmap(mList[position].ricon);

        return convertView;
    }
    
    /**
     * Fills five icons in half steps: icon k gets imgscore1 when the score is above 2k-2 and
     * imgscore2 when it is above 2k-1. For score 3, iv1 shows imgscore2, iv2 shows imgscore1 and
     * iv3 to iv5 stay imgscore0. Null or a single space counts as 0, and other non-numeric text
     * makes parseInt throw.
     */
    private void setScoreIcon(String scorestr,ImageView iv1,ImageView iv2,ImageView iv3,ImageView iv4,ImageView iv5)
    {
    	int scoreint = 0;
		if(scorestr != null && !scorestr.equals(" "))
			scoreint = Integer.parseInt(scorestr) ;
		// All five icons are reset first because the checks below only ever raise an icon to a
		// higher image.
		iv1.setImageResource(R.drawable.imgscore0);
		iv2.setImageResource(R.drawable.imgscore0);
		iv3.setImageResource(R.drawable.imgscore0);
		iv4.setImageResource(R.drawable.imgscore0);
		iv5.setImageResource(R.drawable.imgscore0);
		if(scoreint>0)
			iv1.setImageResource(R.drawable.imgscore1);
		if(scoreint>1)
			iv1.setImageResource(R.drawable.imgscore2);
		if(scoreint>2)
			iv2.setImageResource(R.drawable.imgscore1);
		if(scoreint>3)
			iv2.setImageResource(R.drawable.imgscore2);
		if(scoreint>4)
			iv3.setImageResource(R.drawable.imgscore1);
		if(scoreint>5)
			iv3.setImageResource(R.drawable.imgscore2);
		if(scoreint>6)
			iv4.setImageResource(R.drawable.imgscore1);
		if(scoreint>7)
			iv4.setImageResource(R.drawable.imgscore2);
		if(scoreint>8)
			iv5.setImageResource(R.drawable.imgscore1);
		if(scoreint>9)
			iv5.setImageResource(R.drawable.imgscore2);
    }
}

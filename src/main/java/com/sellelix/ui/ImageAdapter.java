/*
 * Gallery adapter that cycles endlessly through a list of DownListData images. It reports a huge
 * count and maps each position back onto the list with a modulo. Each view is inflated from
 * advtimagelist and sized by the home page's screen width. It shows the item's ricon bitmap, or
 * the adv drawable when ricon is null.
 */
package com.sellelix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sellelix.Data.DownListData;
import com.sellelix.R;

import java.util.ArrayList;
import java.util.List;

class ImageAdapter extends BaseAdapter {
	int mGalleryItemBackground;
	private List<DownListData> ress = new ArrayList<DownListData>();
	private Context mContext;
	private LayoutInflater mInflater;
    public ImageAdapter(Context c,List <DownListData> res) {
        mContext = c;
        mInflater = LayoutInflater.from(c);
        ress = res;
    }
    /**
     * Reported as the item count so the gallery practically never reaches an end; positions and
     * ids are the raw position.
     */
    int s=99999999;//>>>>用于控制画廊无限循环


    public int getCount() {
        return s;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	// A recycled view is reused and only its image and size are reset.
    	if (convertView == null) {  
    		convertView = mInflater.inflate(R.layout.advtimagelist, null);  
    	}
    	ImageView image = (ImageView) convertView.findViewById(R.id.advlistimage);
        // Base size 198x140; width 240 gives 99x70, width 320 gives 132x93 through integer
        // division, and any other width keeps the base.
        int w = 198,h=140;
        if(HomePageActivity.HomePage.iScreenWitch ==240){
        	w=w/2;h=h/2;
        }else if(HomePageActivity.HomePage.iScreenWitch ==320){
        	w=w*2/3;h=h*2/3;
        }
        Gallery.LayoutParams params = new Gallery.LayoutParams(w, h);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.MATRIX);
        // Example: with 3 items, position 7 maps to index 1; an empty list makes this a division
        // by zero.
        int s = position%ress.size();
        if(ress.get(s).ricon==null){
        	image.setImageResource(R.drawable.adv);
        }else{
        	image.setImageBitmap(ress.get(s).ricon); 
        }
        return convertView;
    }
}

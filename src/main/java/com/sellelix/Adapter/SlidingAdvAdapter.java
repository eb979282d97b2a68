package com.sellelix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sellelix.Data.AdvData;
import com.sellelix.Data.AtomData;
import com.sellelix.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Looping banner gallery. The reported count is Integer.MAX_VALUE (0 when empty), and every position wraps onto
 * the real list with position % size.
 */
public class SlidingAdvAdapter extends BaseAdapter {

    private List <AdvData>mList = new ArrayList<AdvData> ();
    
    private LayoutInflater mInflater;

    int mGalleryItemBackground;

    public SlidingAdvAdapter(Context c){
        this.mInflater = LayoutInflater.from(c);
    }
    /**
     * How many items are in the data set represented by this Adapter.
     * The count is unbounded so the gallery can scroll endlessly, and zero while the list is empty.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
    	 return mList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     * data set.
     * @return The data at the specified position.
     */
    @Override
    public AdvData getItem(int position) {
        // Needs at least one item, since an empty list divides by zero. With 3 items, position 7
        // maps to item 1.
        return mList.get(position % mList.size());
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addAll(Collection <AdvData>collection){
    	mList.addAll(collection);
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {        
        // Reuses the recycled row, so image and size are overwritten on every bind.
        if(convertView == null)
        	convertView = this.mInflater.inflate(R.layout.adv_image, null);
        
        ImageView iv = (ImageView)convertView.findViewById(R.id.advlistimage);
        
        // Base size 274x183, scaled by screen width with integer division: 240 gives 137x91, 320
        // gives 182x122, 720 and 800 give 365x244, 1080 gives 548x366. Any other width keeps the
        // base size.
        int imageWidth = 274;
        
        int imageHeight = 183;
        
        // scale the image size to the screen width
        if(AtomData.iScreenWitch == 240)
        {
        	imageWidth = imageWidth / 2;
        	
        	imageHeight = imageHeight / 2;
        }
        else if(AtomData.iScreenWitch == 320)
        {
        	imageWidth = (imageWidth * 2) / 3;
        	
        	imageHeight = (imageHeight * 2) / 3;
        }
        else if(AtomData.iScreenWitch == 720)
        {
        	imageWidth = (imageWidth * 4) / 3;
        	
        	imageHeight = (imageHeight * 4) / 3;
        }
        else if(AtomData.iScreenWitch == 1080)
        {
        	imageWidth = (imageWidth * 6) / 3;
        	
        	imageHeight = (imageHeight * 6) / 3;
        }
        else if(AtomData.iScreenWitch == 800)
        {
        	imageWidth = (imageWidth * 4) / 3;
        	
        	imageHeight = (imageHeight * 4) / 3;
        }
        
        iv.setMaxHeight(imageHeight);
        
        iv.setMaxWidth(imageWidth);
        
        iv.setAdjustViewBounds(true);  
        
        iv.setLayoutParams(new Gallery.LayoutParams(imageWidth,imageHeight));
        // Same wrap as getItem. A missing bitmap shows the default banner image.
        int i = position % mList.size();
        if(mList.get(i).bIcon == null)
        {
        	iv.setImageResource(R.drawable.adv_lun);
        }
        else
        {
        	 iv.setImageBitmap(mList.get(i).bIcon);
        }
        

        
        return convertView;

    }
	
}

package com.sellelix.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sellelix.Data.AdvData;
import com.sellelix.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Gallery adapter for screenshot images. iLayoutType picks small or full-size backgrounds and
 * placeholders, and only LAYOUTTYPE_SMALL and LAYOUTTYPE_FULL are handled.
 */
public class ScreenShotsAdapter extends BaseAdapter {

    public static final int LAYOUTTYPE_SMALL = 0;

    public static final int LAYOUTTYPE_FULL = 1;

    private Context mContext;

    private ArrayList<AdvData> mList = new ArrayList<AdvData> (5);

    int iLayoutType;

    int mGalleryItemBackground;
    
    int mGalleryItemBackground_big;

    public ScreenShotsAdapter(Context c , int type){
        this.mContext = c;
        
        iLayoutType = type;
        
        mGalleryItemBackground = R.drawable.gallery_item_background;
        mGalleryItemBackground_big = R.drawable.gallery_item_background;
    }
    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return mList.size();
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
        return mList.get(position);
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

    /**
     * Appends to the current items rather than replacing them, then redraws.
     */
    public void add(Collection <AdvData> collection){
        mList.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Builds an ImageView for the screenshot at the specified position. When no bitmap
     * is loaded yet, a default screenshot image matching the layout type is shown.
     *
     * @param position The position of the item within the adapter's data set of the
     * item whose view we want.
     * @param convertView The old view to reuse; not used here.
     * @param parent The parent that this view will eventually be attached to or null.
     *
     * @return A new ImageView for the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {        
        
        // A fresh ImageView is built on every call, so nothing set for an earlier position can
        // carry over to this one.
        ImageView iv = new ImageView(mContext);
        AdvData pic = mList.get(position);
        iv.setAdjustViewBounds(true);
                
        Gallery.LayoutParams params=new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,Gallery.LayoutParams.WRAP_CONTENT);
        // Any other layout type leaves the view with no background.
        switch(iLayoutType){
        case LAYOUTTYPE_SMALL:
            iv.setBackgroundResource(mGalleryItemBackground);  
            break;
            
        case LAYOUTTYPE_FULL:
            iv.setBackgroundResource(R.drawable.gallery_unselected_default);  
            break;
        }
        
        iv.setLayoutParams(params);         
        
        // A null bitmap means the screenshot is not loaded yet. The placeholder matches the layout
        // type, and any other type shows no image at all.
        if(pic.bIcon != null){
            iv.setImageBitmap(pic.bIcon);
        }else{
            switch(iLayoutType){
            case LAYOUTTYPE_SMALL:
                iv.setBackgroundResource(mGalleryItemBackground);                
                iv.setImageResource(R.drawable.default_srceenshot);
                break;
             
            case LAYOUTTYPE_FULL:
                iv.setBackgroundResource(R.drawable.gallery_unselected_default);
                iv.setImageResource(R.drawable.default_srceenshot_big);
                break;
            }
            
        }  
        return iv;
    }
}

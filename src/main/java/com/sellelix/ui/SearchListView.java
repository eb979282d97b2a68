/*
 * ListView that notices when it is scrolled to the end and asks for the next page of search
 * results. Every computeScroll records the offset, extent and range. When the list has been
 * scrolled and its bottom is visible while isGoNeting is set, it clears the flag and saves
 * getCount in count. If PageData_search.stpage exceeds spage, it then calls OnBottom on the
 * registered listener.
 */
package com.sellelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.sellelix.Data.PageData_search;

/*
 * 搜索列表类
 */
public class SearchListView extends ListView
{

	 /**
	  * These hold the values from the latest computeScroll, in the view's own scroll units.
	  */
	 public int verticalScrollOffset;
     public int verticalScrollExtent;
     public int verticalScrollRange;
     /**
      * The caller must set this to true to arm the bottom check. computeScroll clears it, so
      * reaching the bottom fires at most one OnBottom until it is set again.
      */
     public boolean isGoNeting=false;
     
     public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private OnBottomListener mOnBottomListener;  
    
     @Override
     public void computeScroll() {
    	 verticalScrollOffset = computeVerticalScrollOffset();
         verticalScrollExtent = computeVerticalScrollExtent();
         verticalScrollRange = computeVerticalScrollRange();
    	 // Example: with range 1000, extent 400 and offset 600, 600 + 400 ≥ 1000, so the bottom
    	 // counts as reached. The offset > 0 test keeps a list that has not been scrolled from
    	 // firing.
    	 if(verticalScrollOffset>0 && verticalScrollRange<= verticalScrollOffset + verticalScrollExtent)
    	 {
    		 if(isGoNeting)
    		 {
    			 isGoNeting=false;
    			 
    			 count= this.getCount();
    			 
    			 if(PageData_search.stpage>PageData_search.spage)
    			 {
    	 	    		if(mOnBottomListener != null)  
    	 	            {  
    	 	                mOnBottomListener.OnBottom();  
    	 	            }
    			 }
    		}
    	 }
     }
     
     //获取最后一个条目的位置
     public int GetIndex()
     {
    	int index = this.getCount()-1; 

  		return index;
     }
     
     public int GetOffset()
     {
    	int offset=this.getHeight();
  		
  		return offset;
     }
     
     public void setOnBottomListener(OnBottomListener l)
     {  
         mOnBottomListener = l;  
     } 
     
     // 监听ListView滚到最底部接口  
     public interface OnBottomListener {  
         void OnBottom();  
     } 
     
     //去过条目数量
     public int count;

	public int GetOldCount() 
	{
		return count;
	}

}

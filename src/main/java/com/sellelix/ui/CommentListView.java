/*
 * ListView that asks for the next comment page when the user scrolls to its bottom. computeScroll
 * stores the scroll metrics in public fields and, when all conditions hold, opens a waiting dialog
 * on CommentPageActivity and starts request 4. GetOldCount returns the item count saved at that
 * moment.
 */
package com.sellelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.sellelix.Data.PageData_Comment;
import com.sellelix.R;
import com.sellelix.common.Utility;

public class CommentListView extends ListView {
	public int verticalScrollOffset,verticalScrollExtent,verticalScrollRange;
	/**
	 * Starts false, so no page loads until it is set true.
	 */
	public boolean isGoNeting =false;
	public int count ;
	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		public void computeScroll() {
		verticalScrollOffset = computeVerticalScrollOffset();
		verticalScrollExtent = computeVerticalScrollExtent();
		verticalScrollRange = computeVerticalScrollRange();	
		// 滚动到底部且还有下一页时加载下一页
		if((computeVerticalScrollOffset()>0)&&(computeVerticalScrollRange()<=(computeVerticalScrollOffset() + computeVerticalScrollExtent()))&&(isGoNeting)&&(PageData_Comment.tpage>PageData_Comment.page)) {
			isGoNeting = false;
			count = this.getCount();
			CommentPageActivity.commentPageActivity.onCreateGetNetPageDialog(CommentPageActivity.commentPageActivity.getString(R.string.gettingnextpagedata));
			Utility.CreateTextThread(CommentPageActivity.commentPageActivity,4);
		}
	}
		
		public int GetOldCount(){
			return count;
		}
}

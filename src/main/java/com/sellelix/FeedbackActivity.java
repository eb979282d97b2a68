/*
 * Collects a contact and feedback text and submits them to the server. The contact is kept in the
 * "config2" preferences so it is prefilled next time. Submit rejects blank feedback, saves the
 * contact, and runs a ProtocolTask with runRequestFeedback as listener. Each callback re-enables
 * submit and shows a toast, and on success the activity closes after a delay. Cancel asks a
 * started task to cancel and closes the screen.
 */
package com.sellelix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sellelix.Data.AtomData;
import com.sellelix.Interface.InitInterface;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;

import java.io.InputStream;

public class FeedbackActivity extends Activity implements InitInterface {
	private FeedbackActivity mActivity;
	private EditText et_usercontact, et_userfeedback;// 联系方式 、想说的话
	private Button bt_submit, bt_cancel;
	private ProtocolTask mProtocolTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	/* 初始化组件 */
	public void initFindViews() {
		et_usercontact = (EditText) findViewById(R.id.et_usercontact);
		et_userfeedback = (EditText) findViewById(R.id.et_userfeedback);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
	}

	/* 初始化组件的数据 */
	public void initViewsValue() {
		mActivity = FeedbackActivity.this;
		SharedPreferences sharedata = mActivity.getSharedPreferences("config2",
				0);
		// Prefills the contact saved by the last submit; it is empty when none was saved.
		et_usercontact.setText(sharedata.getString("et_usercontact", ""));
		et_userfeedback.setText("");
	}

	/* 初始化组件的事件 */
	public void initViewsEvent() {
		bt_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whitespace-only text counts as empty, so only the contact may be left blank.
				if (et_userfeedback.getText().toString().trim().equals("")) {
					Toast.makeText(mActivity,
							getString(R.string.alert_feedbackisnull), 1000)
							.show();
				} else {
					SharedPreferences sharedata = mActivity
							.getSharedPreferences("config2", 0);

					SharedPreferences.Editor dataEditor = sharedata.edit();
					dataEditor.putString("et_usercontact", et_usercontact
							.getText().toString());
					// The contact is saved before the request, so it persists even if sending
					// fails.
					dataEditor.commit();
					mProtocolTask = new ProtocolTask();
					mProtocolTask.setListener(runRequestFeedback);
					// Only the contact and feedback text are filled; the other FeedBack arguments
					// are sent as empty strings.
					mProtocolTask.execute("feedback", Request.FeedBack("",
							et_usercontact.getText().toString(), "", "", "",
							et_userfeedback.getText().toString()));
					// Submit is disabled to avoid duplicate sends and is enabled again when the
					// request ends.
					bt_submit.setEnabled(false);
					Toast.makeText(mActivity,
							getString(R.string.alert_feedbacksending), 1000)
							.show();
				}
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mProtocolTask != null) {
					mProtocolTask.cancel(true);
				}
				finish();
			}
		});
	}

	/*-------------- FeedBack提交 ：start -------------------*/
	private ProtocolTask.TaskListener runRequestFeedback = new ProtocolTask.TaskListener() {
		public void onNetworkingFailed() {
			bt_submit.setEnabled(true);
			Toast.makeText(mActivity, getString(R.string.connec_failed), 1000)
					.show();
		}

		public void onNetworkingError() {
			bt_submit.setEnabled(true);
			Toast.makeText(mActivity, getString(R.string.connec_failed), 1000)
					.show();
		}

		public void onPostExecute(InputStream is) {
			bt_submit.setEnabled(true);
			Parse.Parse_Feedback(is);
			// Success is judged from the shared AtomData.state read right after Parse_Feedback.
			// "1" means accepted; anything else shows the server error toast.
			if (AtomData.state.equals("1")) {
				Toast.makeText(mActivity,
						getString(R.string.alert_feedbacksuccessful), 1000)
						.show();
				Handler mHandler = new Handler();
				// Finishes 2000 ms later, after the success toast has had time to show.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 2000);
			} else {
				Toast.makeText(mActivity,
						getString(R.string.server_failed), 1000).show();
			}
		}
	};
	/*-------------- FeedBack提交 ：end  -------------------*/

}

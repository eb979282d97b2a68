/*
 * Feedback form whose contact fields are prefilled from db.getUserinfo. Submitting requires
 * non-blank feedback, saves the fields through db.setUserinfo, opens a waiting dialog and starts
 * request 7. Goto_SendFeedback takes a ProcessThread, reads the same fields to build the request
 * and posts a what code to UIhandler. UIhandler closes the waiting dialog and shows the result.
 * onCreate and onResume set PageData_homeData.isfirst to 5, and isVisible follows pause and
 * resume.
 */
package com.sellelix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sellelix.Data.AtomData;
import com.sellelix.Data.PageData_homeData;
import com.sellelix.Parser.Request_xml;
import com.sellelix.Parser.Responce_Parse;
import com.sellelix.ProcessThread;
import com.sellelix.R;
import com.sellelix.common.Utility;

import java.io.InputStream;

public class MenuFeedbackActivity extends BaseActivity {

	/**
	 * Assigned in initViewsValue; used as the context for the retry alert and for starting request
	 * 7.
	 */
	public static MenuFeedbackActivity menufeedbackActivity;

	public boolean isVisible;

	EditText meet_username, meet_usercontact, meet_userphone, meet_useremail,
			meet_userqq, meet_userfeedback;

	Button mebt_submit, mebt_cancel;

	/**
	 * Replaced on each onCreateGetNetPageDialog call; the handler cases assume it exists, which
	 * holds because submit and retry create it before starting the request.
	 */
	Dialog GetNetPageDialog;

	/**
	 * what 1 means sent. what 2 means the server returned any other state. what 3 means no connection and
	 * offers a retry that reopens the waiting dialog and starts request 7 again. Each case first
	 * closes the waiting dialog if it is showing.
	 */
	public Handler UIhandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (GetNetPageDialog.isShowing())
					GetNetPageDialog.dismiss();
				Toast.makeText(MenuFeedbackActivity.this,
						getString(R.string.sendfeedbackok), Toast.LENGTH_SHORT)
						.show();
				break;

			case 2:
				if (GetNetPageDialog.isShowing())
					GetNetPageDialog.dismiss();
				Toast.makeText(MenuFeedbackActivity.this,
						getString(R.string.sendfeedbackno), Toast.LENGTH_SHORT)
						.show();
				break;

			case 3:
				if (GetNetPageDialog.isShowing())
					GetNetPageDialog.dismiss();
				new AlertDialog.Builder(menufeedbackActivity)
						.setTitle(R.string.prompt)
						.setMessage(R.string.sendfeedbackno)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										
										onCreateGetNetPageDialog(getString(R.string.sendfeedback));
										Utility.CreateTextThread(
												menufeedbackActivity,
												7);
									}
								})
						.setNegativeButton(R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {
									// Empty handler: the alert closes on its own and no retry
									// starts.
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).show();
				break;
			}
		}
	};

	/**
	 * Shows the dialog at once and keeps only the newest one.
	 */
	public void onCreateGetNetPageDialog(String info) {
		GetNetPageDialog = new AlertDialog.Builder(MenuFeedbackActivity.this).setTitle(
				getString(R.string.waiting)).setMessage(info).show();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the home-page check, then reset to 0 if that check fails.
		PageData_homeData.isfirst=5;
		if (HomePageActivity.HomePage == null) {
			PageData_homeData.isfirst = 0;
			finish();
		} else {
			set2HorizontalScreen();
			setContentView(R.layout.menu_feedback);

			findViews();

			initViewsValue();

			initViewsEvent();
		}

	}

	private void findViews() {
		meet_username = (EditText) findViewById(R.id.meet_username);
		meet_usercontact = (EditText) findViewById(R.id.meet_usercontact);
		meet_userphone = (EditText) findViewById(R.id.meet_userphone);
		meet_useremail = (EditText) findViewById(R.id.meet_useremail);
		meet_userqq = (EditText) findViewById(R.id.meet_userqq);
		meet_userfeedback = (EditText) findViewById(R.id.meet_userfeedback);
		mebt_submit = (Button) findViewById(R.id.mebt_submit);
		mebt_cancel = (Button) findViewById(R.id.mebt_cancel);

	}

	private void initViewsValue() {

		menufeedbackActivity=this;
		try {
			// A null result becomes five empty strings; any exception, such as a shorter array, is
			// logged and leaves the remaining fields as the layout set them.
			String s[] = db.getUserinfo();
			if (s == null) {
				s = new String[5];
				s[0] = "";
				s[1] = "";
				s[2] = "";
				s[3] = "";
				s[4] = "";
			}

			meet_username.setText(s[0]);
			meet_usercontact.setText(s[1]);
			meet_userphone.setText(s[2]);
			meet_useremail.setText(s[3]);
			meet_userqq.setText(s[4]);
			meet_userfeedback.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initViewsEvent() {

		mebt_submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The trim makes whitespace-only feedback count as empty.
				if (meet_userfeedback.getText().toString().trim().equals("")) {
					Toast.makeText(MenuFeedbackActivity.this,
							getString(R.string.feedbackisnull),
							Toast.LENGTH_SHORT).show();

				} else {
					try {
						// A failed save is only logged; the feedback is still sent.
						db.setUserinfo(
								meet_username.getText().toString().trim(),
								meet_usercontact.getText().toString().trim(),
								meet_userphone.getText().toString().trim(),
								meet_useremail.getText().toString().trim(),
								meet_userqq.getText().toString().trim(),
								meet_userfeedback.getText().toString().trim());

					} catch (Exception e) {
						e.printStackTrace();
					}
					onCreateGetNetPageDialog(getString(R.string.sendfeedback));
					Utility.CreateTextThread(menufeedbackActivity,
							7);
				}
			}
		});

		mebt_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Runs on the worker thread and reads the fields directly. UI changes go through UIhandler,
	 * and any state other than "1" posts what 2.
	 */
	public void Goto_SendFeedback(ProcessThread processThread) {

		if (processThread.isDeath()) {
			return;
		}
		// Arguments go in the order username, email, contact, phone, qq, feedback, which differs
		// from the form's field order.
		InputStream in = threadText.GotoNetGetConn(Request_xml
				.GetString_Feedback(
						meet_username.getText().toString().trim(), meet_useremail
								.getText().toString().trim(), meet_usercontact
								.getText().toString().trim(), meet_userphone
								.getText().toString().trim(), meet_userqq
								.getText().toString().trim(),
						meet_userfeedback.getText().toString().trim()),
				MenuFeedbackActivity.this);
		if (in == null) {
			// The waiting dialog is closed here too, so case 3's isShowing check finds it already
			// closed.
			GetNetPageDialog.dismiss();
			Message msg = new Message();
			msg.what = 3;
			UIhandler.sendMessage(msg);
			return;
		}
		Responce_Parse.Parse_Feedback(in);
		if (AtomData.state.equals("1")) {

			Message msg = new Message();
			msg.what = 1;
			UIhandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 2;
			UIhandler.sendMessage(msg);
		}

	}

	protected void onPause() {
		// Cleared on pause and set on resume, so it is true only while the form is in the
		// foreground.
		isVisible = false;
		super.onPause();
	}

	protected void onResume() {
		 PageData_homeData.isfirst=5;
		isVisible = true;
		super.onResume();

	}
}

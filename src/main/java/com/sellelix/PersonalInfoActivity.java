/*
 * Every editable value lives in a view, except the icon, which is held as an id string in icon.
 * Each dialog writes only into its own view, and submit reads all six values back from the screen
 * to build the request. The submit button stays disabled while a request is out, and whichever
 * listener callback fires re-enables it.
 */
package com.sellelix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelix.Adapter.UserIconAdapter;
import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Data.PageData;
import com.sellelix.Data.UserData;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Personal info: icon, name, nickname, gender, birthday and area, edited here and saved with the
 * "updateinfo" request. UserData takes the new values once the server answers OK.
 */
public class PersonalInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * ICONS and ICON_IDS are parallel: the id at index i is shown with the drawable at the same
	 * index, so both arrays must keep the same length and order.
	 */
	private static final String[] ICONS = { "1", "2", "3", "4", "5", "6" };
	private static final int[] ICON_IDS = { R.drawable.userinfo_1, R.drawable.userinfo_2, R.drawable.userinfo_3,
			R.drawable.userinfo_4, R.drawable.userinfo_5, R.drawable.userinfo_6 };
	/**
	 * The chosen string is copied into the matching text view and is later submitted from there as
	 * plain text.
	 */
	private static final String[] GENDERS = { "男", "女" };
	private static final String[] AREAS = { "北京", "天津", "上海", "重庆", "河北", "山西", "内蒙古", "辽宁", "吉林",
			"黑龙江", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "四川",
			"贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "香港", "澳门", "台湾" };

	private ImageView userIcon;
	private EditText nameEdit, nicknameEdit;
	private TextView genderText, bristText, areaText;
	/**
	 * The chosen icon id; after setIcon it is always one of ICONS.
	 */
	private String icon;
	/**
	 * The latest updateinfo request, kept so that a new submit or onDestroy can call onCancelled
	 * on it.
	 */
	private ProtocolTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinfo_activity);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
		genderText = (TextView) findViewById(R.id.gender_text);
		bristText = (TextView) findViewById(R.id.brist_text);
		areaText = (TextView) findViewById(R.id.area_text);
		findViewById(R.id.info_revert).setOnClickListener(this);
		findViewById(R.id.user_icon_view).setOnClickListener(this);
		findViewById(R.id.gender_view).setOnClickListener(this);
		findViewById(R.id.brist_view).setOnClickListener(this);
		findViewById(R.id.area_view).setOnClickListener(this);
		findViewById(R.id.submit_button).setOnClickListener(this);
		setIcon(UserData.usericon);
		nameEdit.setText(UserData.username);
		nicknameEdit.setText(UserData.nickname);
		genderText.setText(UserData.gender);
		bristText.setText(UserData.birthday);
		areaText.setText(UserData.livearea);
	}

	private void setIcon(String s) {
		// An id not in ICONS, null or empty included, falls back to the first entry. For "4" the
		// index is 3 and userinfo_4 is shown; for "9" the index is -1, so icon becomes "1" and
		// userinfo_1 is shown.
		int i = Arrays.asList(ICONS).indexOf(s);
		icon = i < 0 ? ICONS[0] : s;
		userIcon.setImageResource(ICON_IDS[i < 0 ? 0 : i]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_revert:
			finish();
			break;
		case R.id.user_icon_view:
			showIconDialog();
			break;
		case R.id.gender_view:
			showListDialog(R.layout.genderinfo_layout, R.id.genderdialog_positive, R.id.genderdialog_negative,
					GENDERS, genderText);
			break;
		case R.id.area_view:
			showListDialog(R.layout.areainfo_layout, R.id.areadialog_positive, R.id.areadialog_negative, AREAS,
					areaText);
			break;
		case R.id.brist_view:
			showDateDialog();
			break;
		case R.id.submit_button:
			submit();
			break;
		}
	}

	private void showIconDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.usericon_layout);
		GridView grid = (GridView) dialog.findViewById(R.id.gridview);
		UserIconAdapter adapter = new UserIconAdapter(this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The cast means UserIconAdapter must return a RadioButton as each cell; the
				// cell's background is the icon, and its check mark shows the current choice.
				View v = super.getView(position, convertView, parent);
				v.setBackgroundResource(ICON_IDS[position]);
				((RadioButton) v).setChecked(ICONS[position].equals(icon));
				return v;
			}
		};
		adapter.add(Arrays.asList(ICONS));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking an icon changes the preview and the icon field at once; UserData keeps
				// its old value until a later submit succeeds.
				setIcon(ICONS[position]);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * A one-choice list (gender or area) whose OK button copies the choice into target.
	 */
	private void showListDialog(int layout, int positive, int negative, final String[] items, final TextView target) {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(layout);
		// A one-element array lets the anonymous listeners below change the choice. It starts at
		// the index of the current text, so "上海" in AREAS gives 2; it is -1 when the text is not
		// in the list, and then no row is checked.
		final int[] checked = { Arrays.asList(items).indexOf(target.getText().toString()) };
		// Both the gender and the area layouts must contain a ListView with the id genderlistview,
		// since it is looked up the same way for either.
		final ListView listView = (ListView) dialog.findViewById(R.id.genderlistview);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_gender, R.id.item_radiotext, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((RadioButton) v.findViewById(R.id.item_radiobutton)).setChecked(position == checked[0]);
				return v;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redraws the rows so the check mark moves to the tapped row; the target text
				// changes only when OK is pressed.
				checked[0] = position;
				((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
			}
		});
		dialog.findViewById(positive).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If no row was ever checked the index stays -1, and OK closes the dialog without
				// touching the target text.
				if (checked[0] >= 0) {
					target.setText(items[checked[0]]);
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(negative).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showDateDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.datepicker);
		final DatePicker picker = (DatePicker) dialog.findViewById(R.id.datePicker1);
		try {
			// Expects the text as year-month-day with dashes; a text ending in -05-07 sets month
			// index 4 and day 7, since the picker counts months from 0. Empty or malformed text
			// throws inside the try, and the picker keeps its default date.
			String[] d = bristText.getText().toString().trim().split("-");
			picker.updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
		} catch (Exception e) {
		}
		dialog.findViewById(R.id.bristdialog_positive).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Writes the date back zero-padded with the month shifted to count from 1, so
				// month index 4 and day 7 end the text with -05-07.
				bristText.setText(String.format("%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1,
						picker.getDayOfMonth()));
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.bristdialog_negative).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void submit() {
		// Calls onCancelled on the earlier task first. The button is disabled until a listener
		// callback re-enables it, so a double tap does not send twice.
		if (task != null) {
			task.onCancelled();
		}
		findViewById(R.id.submit_button).setEnabled(false);
		task = new ProtocolTask();
		task.setListener(taskListener);
		// Sends the values shown on screen, not those in UserData, so fields the user left alone
		// are sent again unchanged.
		task.execute("updateinfo", Request.UpdateInfo(icon, nameEdit.getText().toString(),
				nicknameEdit.getText().toString(), genderText.getText().toString(),
				bristText.getText().toString(), areaText.getText().toString()));
	}

	ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {

		@Override
		public void onPostExecute(InputStream is) {
			// Every callback re-enables the button, so the user can retry after any outcome.
			findViewById(R.id.submit_button).setEnabled(true);
			Object[] obj = Parse.updateInforelust(is);
			// The save counts only if all three checks pass: a parsed reply, ProtocelOK for this
			// activity, and "OK" as its first item. Otherwise the second item, when present, is
			// shown as the error.
			if (obj != null && AppStoreUtil.ProtocelOK(PersonalInfoActivity.this) && "OK".equals(obj[0])) {
				// The values are copied from the views again, not from the request, so a field
				// edited while the request was out is stored as edited.
				UserData.usericon = icon;
				UserData.username = nameEdit.getText().toString();
				UserData.nickname = nicknameEdit.getText().toString();
				UserData.gender = genderText.getText().toString();
				UserData.birthday = bristText.getText().toString();
				UserData.livearea = areaText.getText().toString();
				// The score list's header shows the icon.
				PageData.refreshMainInterface(7, null);
				// Shows the server's message when there is one, or a fixed success text, then
				// closes the screen.
				Toast.makeText(PersonalInfoActivity.this, obj[1] != null ? (String) obj[1] : "保存成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(PersonalInfoActivity.this,
						obj != null && obj[1] != null ? (String) obj[1] : getString(R.string.server_failed),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onNetworkingFailed() {
			// A network failure leaves the screen open with the user's edits, so they can submit
			// again.
			findViewById(R.id.submit_button).setEnabled(true);
			Toast.makeText(PersonalInfoActivity.this, getString(R.string.connec_failed), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNetworkingError() {
			findViewById(R.id.submit_button).setEnabled(true);
			Toast.makeText(PersonalInfoActivity.this, getString(R.string.connec_failed), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onDestroy() {
		// Calls onCancelled on any request still pending when the screen is destroyed.
		if (task != null) {
			task.onCancelled();
		}
		super.onDestroy();
	}
}

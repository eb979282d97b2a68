/*
 * Opens a downloaded file when its notification is tapped, then closes itself. The notification id
 * is fileId parsed as an int and is cancelled before the file opens.
 */
package com.sellelix.ui;

import android.os.Bundle;

import com.sellelix.common.Utility;

import java.io.File;

public class NotificationActivity extends BaseActivity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bunde = this.getIntent().getExtras();
		String fileId = bunde.getString("fileId");
		String fileExtensionName = bunde.getString("fileExtensionName");
		String fileName = bunde.getString("fileName");
		String filePath = bunde.getString("filePath");
		bunde.getString("packageName");
		// Plain concatenation, so filePath needs its trailing separator and the extension its dot,
		// e.g. "/dl/" + "a" + ".txt".
		File file = new File(filePath+fileName+fileExtensionName);
		Utility.cancelNotify(this, Integer.valueOf(fileId));
		Utility.openFile(this, file);
		finish();
	}
	
}

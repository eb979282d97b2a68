/*
 * Posts one request body to ConfigData.server in the background and reports the outcome to the
 * TaskListener on the main thread. State 4 means a reply arrived; its bytes go through
 * StringUtil.Jzip and are re-encoded, and an empty reply or empty result becomes 5. onPostExecute
 * maps 4 to the listener's onPostExecute with a stream over that text, 7 to onNetworkingFailed and
 * any other code to onNetworkingError, and calls nothing once the connection reports itself
 * cancelled. setListener must be called before execute.
 */
package com.sellelix.Task;

import android.os.AsyncTask;

import com.sellelix.Common.StringUtil;
import com.sellelix.Data.ConfigData;
import com.sellelix.Network.HttpUrlConnect;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ProtocolTask extends AsyncTask<String, Void, Integer> {

	final String tag = "ProtocolTask";

	byte[] receive;

	TaskListener l;

	HttpUrlConnect huc;

	public ProtocolTask() {
	}

	@Override
	protected Integer doInBackground(String... params) {

		// The first argument is only a label; the second is the request body.
		String s = params[0];

		String content = params[1];

		huc = new HttpUrlConnect();

		Object[] obj = huc.GotoConn(ConfigData.server, content);

		int state = (Integer) obj[0];

		receive = (byte[]) obj[1];

		if (state == 4) {

			if (receive == null || receive.length == 0) {
				return 5;
			}

			String body = StringUtil.Jzip(receive);

			if (body == null || body.length() == 0) {
				return 5;
			}

			// getBytes uses the platform default charset.
			receive = body.getBytes();

		}

		return state;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {

		if (l != null && !huc.isCanceled()) {

			switch (result) {
			case 4:

				l.onPostExecute(new ByteArrayInputStream(receive));

				break;
			case 7:
				l.onNetworkingFailed();
				break;
			default:
				l.onNetworkingError();
				break;
			}
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	public void onCancelled() {

		if (huc != null)
			huc.onCancelled();

		super.onCancelled();
	}

	public void setListener(TaskListener l) {
		this.l = l;
	}

	public static interface TaskListener {
		public void onPostExecute(InputStream is);

		public void onNetworkingFailed();

		public void onNetworkingError();
	}
}

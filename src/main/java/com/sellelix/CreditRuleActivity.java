/*
 * Fetches the credit-rule list from the server once on creation and shows it in a ListView. A
 * "scorerule" ProtocolTask reports to detailListener, which parses the stream into RuleData items.
 * If AtomData.state is "1", it hands them to the adapter and reveals the list. Any other state, or
 * a network failure, shows the failure panel with the network tip, and setVisibleView switches
 * between the loading, failure and list panels.
 */
package com.sellelix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelix.Adapter.RulelistAdapter;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.RuleData;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;

import java.io.InputStream;
import java.util.ArrayList;

public class CreditRuleActivity  extends Activity{
	private ListView listView;
	private ImageButton backbtn;
	
	ProtocolTask task;
	RulelistAdapter listAdapter;
	/**
	 * Holds the rule list from the latest parse; it is passed to the adapter only on success.
	 */
	ArrayList<RuleData> list;
	
	View loadingView;
	View loadfailedView;
	TextView loadfailedinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditrule_activity);
		// initView must run first, because the listener uses the views and the adapter it creates.
		initView();
		requestContent();
	}

	private void requestContent() {
		task = new ProtocolTask();
		task.setListener(detailListener);
		task.execute("scorerule",Request.Scorerule());
	}
	
	private void initView() {
		backbtn = (ImageButton) findViewById(R.id.creditrule_revert);
		listView = (ListView) findViewById(R.id.creditrule_list);
		backbtn.setOnClickListener(onClickListener);
		loadingView = findViewById(R.id.detail_loading);
		loadfailedinfo = (TextView) findViewById(R.id.loadfailed_info);
		loadfailedView = findViewById(R.id.detail_loadfailed);
		listAdapter=new RulelistAdapter(this);
	}
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	ProtocolTask.TaskListener detailListener=new ProtocolTask.TaskListener() {
		@Override
		public void onNetworkingFailed() {
			setVisibleView(1);
		}
		@Override
		public void onNetworkingError() {
			setVisibleView(1);
		}
		@Override
		public void onPostExecute(InputStream is) {
			list=Parse.ScoreruleParse(is);
			System.out.println("CreditRuleActivity onPostExecute===");
			// Success is judged by AtomData.state equal to "1", not by whether the parsed list is
			// empty.
			if (AtomData.state.equals("1")) {
				setVisibleView(3);
				listAdapter.add(list);
				listView.setAdapter(listAdapter);
			}else {
				setVisibleView(1);
			}
		};
	};

	/**
	 * Type 0 shows only loading, 1 or 2 the failure panel, and anything above 2 only the list; for
	 * example 3 hides both panels. Type 2 uses the no-product text and every other type resets it
	 * to the network tip.
	 */
	private void setVisibleView(int type){
		loadingView.setVisibility(type==0?View.VISIBLE:View.GONE);
		loadfailedView.setVisibility((type==1||type==2)?View.VISIBLE:View.GONE);
		listView.setVisibility(type>2?View.VISIBLE:View.GONE);
		if (type==2) {
			loadfailedinfo.setText(R.string.detail_no_product);
		} else{
			loadfailedinfo.setText(R.string.networkfailed_detail_tip);
		}
	}
}

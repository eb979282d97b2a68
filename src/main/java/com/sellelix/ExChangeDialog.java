/*
 * Shows a points-redemption confirmation dialog and moves it through states. onCreate reads the
 * product extras and the shared UserData, then picks the opening state: phone binding needed,
 * confirm, out of stock, or not enough points. Confirming moves to the waiting state, which starts
 * a ProtocolTask order request. Its listener then moves the dialog to a success, failure or
 * no-network state. Each button click finishes the activity, opens another screen and finishes, or
 * advances the state. isRequest marks an order in flight so the back key is ignored until the
 * listener clears it.
 */
package com.sellelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Data.UserData;
import com.sellelix.Interface.InitInterface;
import com.sellelix.Protocol.Parse;
import com.sellelix.Protocol.Request;
import com.sellelix.Task.ProtocolTask;

import java.io.InputStream;

public class ExChangeDialog extends Activity implements InitInterface {
	private TextView tvBot;
	private TextView tvMid;
	private TextView tvTop;
	private RelativeLayout layout3buttons;
	private LinearLayout Layout2buttons;
	private Button btnLeft;
	private Button btnRight;
	private Button btnMid;
	private String productId;// 商品ID
	private String productScore;// 兑换商品所需积
	private String productName;// 兑换商品的名字
	private String productNum;// 兑换商品的库存
	private String userScore;// 用户的当前积
	
	/**
	 * Starts true but is always overwritten by initViewsValue before onCreate reads it.
	 */
	private boolean bingding = true;//是否绑定手机号
	
	private ProtocolTask task;
	/**
	 * Set true when an order request starts and false in every listener callback; onKeyDown reads
	 * it to block the back key.
	 */
	boolean isRequest = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_exchange);
		// Order matters: views are bound before switchViews uses them, and initViewsValue fills
		// the fields the checks below read.
		initFindViews();
		initViewsValue();
		initViewsEvent();
		if(!bingding){//判断是否绑定手机号
			switchViews(1,"兑换商品需要进行账户与手机绑定,您现在要绑定手机号码?");
		}else{
			// The score and stock strings must parse as decimal integers, since Integer.valueOf
			// throws on null or non-numeric text. For example, user score "120", cost "100" and
			// stock "0" pass the score test but fail the stock test, giving state 4.
			if(Integer.valueOf(userScore)>=Integer.valueOf(productScore)){
				if(Integer.valueOf(productNum)>0){
					switchViews(2, "您确定要消耗"+productScore+"积分兑换"+productName);
				}else{
					switchViews(4, "提交失败，商品库存不足");
				}
			}else{
				switchViews(5, "亲积分不够啦，赶紧去多赚些积分吧！");
			}
		}
	}
	
	/******初始化组件*******/
	@Override
	public void initFindViews() {
		tvBot = (TextView) findViewById(R.id.dialogexchange_content_bottextview);
		tvMid = (TextView) findViewById(R.id.dialogexchange_content_midtextview);
		tvTop = (TextView) findViewById(R.id.dialogexchange_content_toptextview);
		layout3buttons = (RelativeLayout) findViewById(R.id.dialogexchange_layout3buttons);
		Layout2buttons = (LinearLayout) findViewById(R.id.dialogexchange_layout2buttons);
		btnLeft = (Button) findViewById(R.id.dialogexchange_layoutbuttons_left);
		btnRight = (Button) findViewById(R.id.dialogexchange_layoutbuttons_right);
		btnMid = (Button) findViewById(R.id.dialogexchange_layoutbuttons_mid);
	}

	/******初始化组件中的数据*******/
	@Override
	public void initViewsValue() {
		productId = getIntent().getStringExtra("id");
		productScore = getIntent().getStringExtra("score");
		productName = getIntent().getStringExtra("name");
		productNum = getIntent().getStringExtra("num");
		userScore = UserData.currentscore;
		// A null or whitespace-only phone counts as unbound.
		if(UserData.userphone==null||UserData.userphone.trim().equals("")){//判断当前用户是否绑定手机号码
			bingding = false;
		}else{
			bingding = true;
		}
	}
	
	/******初始化组件中的事件*******/
	@Override
	public void initViewsEvent() {
		
	}
	
	/**
	 * 切换会话窗视图
	 * @param state
	 */
	public void switchViews(int state , String content){
		// Each case sets the texts, visibility and listeners it needs on the shared views; an
		// unknown state leaves them untouched.
		switch (state) {
		case -1://网络不可用提示界面
			tvBot.setVisibility(View.GONE);
			tvTop.setVisibility(View.GONE);
			tvMid.setText(content);
			layout3buttons.setVisibility(View.VISIBLE);
			Layout2buttons.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnMid.setVisibility(View.GONE);
			btnLeft.setOnClickListener(network);
			btnRight.setOnClickListener(cancle);
			btnLeft.setText("确定");
			btnRight.setText("取消");
			break;
		case 1://绑定手机号界面
			tvBot.setVisibility(View.GONE);
			tvTop.setVisibility(View.GONE);
			tvMid.setText(content);
			layout3buttons.setVisibility(View.VISIBLE);
			Layout2buttons.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnMid.setVisibility(View.GONE);
			btnLeft.setOnClickListener(binding);
			btnRight.setOnClickListener(cancle);
			btnLeft.setText("绑定");
			btnRight.setText("取消");
			break;
		case 2://消耗积分兑换界面
			tvBot.setVisibility(View.GONE);
			tvTop.setVisibility(View.GONE);
			tvMid.setText(content);
			layout3buttons.setVisibility(View.VISIBLE);
			Layout2buttons.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnMid.setVisibility(View.GONE);
			btnLeft.setOnClickListener(cost);
			btnRight.setOnClickListener(cancle);
			btnLeft.setText("确认");
			btnRight.setText("取消");
			break;
		case 3://等待兑换结果界面
			tvBot.setVisibility(View.GONE);
			tvTop.setVisibility(View.GONE);
			tvMid.setText(content);
			// Hiding the whole button row leaves nothing to tap while the order runs. Starting the
			// request here makes this state the only path into requestTask.
			layout3buttons.setVisibility(View.GONE);
			requestTask();
			break;
		case 4://兑换结果展示界面
			tvBot.setVisibility(View.GONE);
			tvTop.setVisibility(View.GONE);
			tvMid.setText(content);
			layout3buttons.setVisibility(View.VISIBLE);
			// Only the middle button remains, and it just closes the dialog.
			Layout2buttons.setVisibility(View.GONE);
			btnMid.setVisibility(View.VISIBLE);
			btnMid.setOnClickListener(cancle);
			break;
		case 5://提示当前积分不足
			tvBot.setVisibility(View.GONE);
			tvTop.setVisibility(View.GONE);
			tvMid.setText(content);
			layout3buttons.setVisibility(View.VISIBLE);
			Layout2buttons.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnMid.setVisibility(View.GONE);
			btnLeft.setOnClickListener(cancle);
			btnRight.setOnClickListener(creditrule);
			btnLeft.setText("确认");
			btnRight.setText("积分规则");
			break;
		case 6://兑换成功界面
			tvBot.setVisibility(View.VISIBLE);
			tvTop.setVisibility(View.VISIBLE);
			// Only this state shows the top and bottom lines; content is the redemption code from
			// the server reply.
			tvMid.setVisibility(View.VISIBLE);
			
			tvTop.setText("恭喜您,兑换成功");
			tvMid.setText("兑换码："+content);
			tvBot.setText("您可以在\"个人中心\"-\"我的积分明细\"页面中查看到订单信息");
			
			layout3buttons.setVisibility(View.VISIBLE);
			Layout2buttons.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnMid.setVisibility(View.GONE);
			btnLeft.setOnClickListener(cancle);
			btnRight.setOnClickListener(personcenter);
			btnLeft.setText("确定");
			btnRight.setText("个人中心");
			break;
		default:
			break;
		}
	}

	View.OnClickListener network = new View.OnClickListener() {//打开连接网络
		public void onClick(View v) {
			// Opens the system settings screen and closes the dialog, so the user must start the
			// redemption again after connecting.
			startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 1);
			finish();
		}
	};
	
	View.OnClickListener creditrule = new View.OnClickListener() {//进入积分规则界面
		public void onClick(View v) {
			startActivity(new Intent().setClass(ExChangeDialog.this, CreditRuleActivity.class));
			finish();
		}
	};
	
	View.OnClickListener personcenter = new View.OnClickListener() {//进入个人中心界面
		public void onClick(View v) {
			startActivity(new Intent().setClass(ExChangeDialog.this, PersonaCenterActivity.class));
			finish();
		}
	};
	
	
	
	View.OnClickListener cancle = new View.OnClickListener() {//取消退出
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener binding = new View.OnClickListener() {//转向绑定界面
		public void onClick(View v) {
			startActivity(new Intent().setClass(ExChangeDialog.this, BindPhoneActivity.class));
			finish();
		}
	};
	
	View.OnClickListener cost = new View.OnClickListener() {//触发请求
		public void onClick(View v) {
			switchViews(3, "兑换中，请稍后");
		}
	};
	
	ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {

		@Override
		public void onNetworkingFailed() {
			// Shows state -1, whose left button opens the settings screen.
			isRequest = false;
			switchViews(-1, "应用程序需要网络接入。启动移动网络或WLAN下载数据。");
		}

		@Override
		public void onNetworkingError() {
			switchViews(4, "兑换失败，请重试");
			isRequest = false;
		}

		@Override
		public void onPostExecute(InputStream is) {
			// Parsing runs before the ProtocelOK check. The order counts as successful only when
			// element 0 is "OK" and element 1, the redemption code, is non-null. An "ERR" reply
			// with a message shows that message. A null result, any other code, or a false
			// ProtocelOK shows the generic failure.
			Object[] obj = Parse.productorder(is);
			if(AppStoreUtil.ProtocelOK(getApplicationContext())){
				if(obj!=null&&obj[0]!=null&& obj[0].equals("OK")&&obj[1]!=null){
					switchViews(6, (String)obj[1]);
				}else if(obj==null){
					switchViews(4, "兑换失败，请重试");
				}else if(obj[0]!=null&&obj[0].equals("ERR")){
					if(obj[1]!=null){
						switchViews(4, (String)obj[1]);
					}else{
						switchViews(4, "兑换失败，请重试");
					}
				}else{
					switchViews(4, "兑换失败，请重试");
				}
			}else{
				switchViews(4, "兑换失败，请重试");
			}
			// Cleared after the result is shown, so the back key works again.
			isRequest = false;
		}
	};
	
	/******请求网络数据*******/
	private void requestTask() {
		// Any earlier task gets onCancelled before the field is replaced; the request sends
		// productId and productScore under the "productorder" action.
		if (task != null)
			task.onCancelled();
		isRequest = true;
		task = new ProtocolTask();
		task.setListener(taskListener);
		task.execute("productorder",Request.productorder(productId, productScore));
	}

	protected void onDestroy() {
		// Notifies an unfinished task through onCancelled before the activity is destroyed.
		if (task != null)
			task.onCancelled();
		super.onDestroy();
	}

	/**
	 * 强制任务执行完毕才关闭界面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key and keeps the dialog open until a listener
			// callback clears isRequest; other keys, and back when idle, get the default handling.
			if (isRequest) {
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}

/*
 * Shows the order-created screen with the settlement price taken from the starting Intent, then
 * sends the user on. Both onward buttons start NavigateTabActivity and finish this screen. The
 * orders button also adds the extra fromWhere "orderManager".
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.weldelia.app.R;

/**
 * 订单生成成功: shown by FillOrderActivity once an order is created. The extra "jsj" is the
 * settlement price; it is shown when given. From here the user goes to the orders ("查看订单") or
 * books again ("继续预订"); both open the tabs as the payment screens do.
 */
public class CreateSuccessActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_success);

		((TextView) findViewById(R.id.top_title)).setText("订单生成");
		String jsj = getIntent().getStringExtra("jsj");
		TextView jiesuanjia = (TextView) findViewById(R.id.jiesuanjia);
		// A missing or empty price hides the line rather than showing "结算价：￥" with nothing after
		// it.
		if (jsj == null || jsj.length() == 0) {
			jiesuanjia.setVisibility(View.GONE);
		} else {
			jiesuanjia.setText("结算价：￥" + jsj);
		}
		findViewById(R.id.top_return).setOnClickListener(this);
		findViewById(R.id.myorder).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myorder:// 查看订单
			Intent intent = new Intent(this, NavigateTabActivity.class);
			intent.putExtra("fromWhere", "orderManager");
			startActivity(intent);
			// finish() after startActivity takes this screen off the back stack, so Back from the
			// tabs does not return to a finished order.
			finish();
			break;
		case R.id.search:// 继续预订
			startActivity(new Intent(this, NavigateTabActivity.class));
			finish();
			break;
		// Only top_return reaches here, since the three buttons are the only views given this
		// listener.
		default:
			finish();
			break;
		}
	}
}

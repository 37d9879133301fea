/*
 * Hosts the app's main screen: a TabHost whose five tabs each embed a full activity run through a
 * LocalActivityManager, switched by five bottom radio buttons. onCreate drives the manager's
 * create and resume, wires the buttons and builds the tabs. It then picks a starting tab from the
 * fromWhere extra and finally registers push, checks for updates and logs in anonymously.
 * onDestroy tears the embedded activities down with the manager, and onResume clears all
 * notifications. The back key needs two presses within three seconds to exit the app. Results
 * arriving here are passed on to the visible tab when it implements OnTabActivityResultListener.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.international.activity.SearchFlightGuoJiActivity;
import com.weldelia.app.intrfce.OnTabActivityResultListener;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.utils.UpdateUtils;
import com.weldelia.app.utils.UserRegisterUtils;
import com.weldelia.app.xg.XGRegisterUtils;

public class NavigateTabActivity extends Activity implements View.OnClickListener {	
	private TabHost tabHost = null;
	private LocalActivityManager manager = null;
	private NotificationManager notificationManager;
	private XGRegisterUtils xgRegisterUtils;
	public final static String FLIGHT = "flight";
	public final static String ORDER = "order";
	public final static String PERSONAL = "personal";
	public final static String SETTING = "settings";
	public final static String MESSAGE = "message";

	private Intent intent_order;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigate);

		// 通过LocalActivityManager（“本地”Activity管理器）管理的Activity是具有完整生命周期的并且当LocalActivityManager被销毁时他们也会被销毁。
		manager = new LocalActivityManager(this, true);
		// 初始化管理器
		manager.dispatchCreate(savedInstanceState); // 如果savedInstanceState不为空，将在对应id存储上次的状态。
		// The embedded activities get lifecycle calls only through the manager, so it is created
		// and resumed before any tab is added.
		manager.dispatchResume();

		initView(); // 初始化底部TabHost控件

		initTabHost(); // 初始化TabHost下的子Activity
		// The payment screens' "查看订单" (fromWhere=orderManager) land on the orders tab, the
		// screens that go back to the personal centre (fromWhere=PERSONALCENTER) on the personal tab.
		if ("orderManager".equals(getIntent().getStringExtra("fromWhere"))) {
			((RadioButton) findViewById(R.id.tab_order)).setChecked(true);
			// setChecked only marks the button and does not trigger onClick, so the tab itself is
			// switched here. This needs tabHost, which initTabHost sets.
			tabHost.setCurrentTabByTag(ORDER);
		} else if ("PERSONALCENTER".equals(getIntent().getStringExtra("fromWhere"))) {
			((RadioButton) findViewById(R.id.tab_personal)).setChecked(true);
			tabHost.setCurrentTabByTag(PERSONAL);
		}

		// init sets notificationManager, which onResume uses, so it has to stay in onCreate;
		// onResume always comes after onCreate.
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		notificationManager.cancelAll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tab screens end with the manager, so they release what they hold.
		manager.dispatchDestroy(isFinishing());
	}

	/**
	 * 
	 * Description:<一些初始化> 
	 */
	private void init() {
		// 信鸽推送
		xgRegisterUtils = new XGRegisterUtils();
		xgRegisterUtils.register(this);
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// 检查更新
		new UpdateUtils(this).checkUpdate();
		// 匿名登录
		new UserRegisterUtils(this).anonymousRegister();
		((WeldeLiaApplication) getApplication()).addActivity(this);
	}

	/**
	 * Description:<初始化TabHost活动内容> 
	 */
	private void initTabHost() {
		// 定义5个 Intent对象, 分别对应主界面的五个模块
		Intent intent_flight = new Intent(this, SearchFlightGuoJiActivity.class);
		intent_order = new Intent(this, OrderManagerActivity.class);
		// setFlags replaces any existing flags and then CLEAR_TOP is added, which leaves three
		// flags on the order tab's intent.
		intent_order.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		Intent intent_person_center = new Intent(this, PersonalCenterActivity.class);
		Intent intent_setting = new Intent(this, OpinionActivity.class);
		Intent intent_message = new Intent(this, MessagesActivity.class);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		// The manager-aware setup is what lets setContent take an Intent. Each tab then starts its
		// activity through the manager under the tab's tag, and the tag also serves as the
		// indicator text.
		tabHost.setup(manager);
		// 分别用TabSpec构造对象来添加每个tab
		tabHost.addTab(tabHost.newTabSpec(FLIGHT).setIndicator(FLIGHT).setContent(intent_flight));
		tabHost.addTab(tabHost.newTabSpec(ORDER).setIndicator(ORDER).setContent(intent_order));
		tabHost.addTab(tabHost.newTabSpec(PERSONAL).setIndicator(PERSONAL).setContent(intent_person_center));
		tabHost.addTab(tabHost.newTabSpec(SETTING).setIndicator(SETTING).setContent(intent_setting));
		tabHost.addTab(tabHost.newTabSpec(MESSAGE).setIndicator(MESSAGE).setContent(intent_message));
	}

	private void initView() {
		RadioButton mTabFlight = (RadioButton) findViewById(R.id.tab_flight);
		mTabFlight.setOnClickListener(this);
		RadioButton mTabOrder = (RadioButton) findViewById(R.id.tab_order);
		mTabOrder.setOnClickListener(this);
		RadioButton mTabMessage = (RadioButton) findViewById(R.id.tab_message);
		mTabMessage.setOnClickListener(this);
		RadioButton mTabPersonal = (RadioButton) findViewById(R.id.tab_personal);
		mTabPersonal.setOnClickListener(this);
		RadioButton mTabSettings = (RadioButton) findViewById(R.id.tab_settings);
		mTabSettings.setOnClickListener(this);
	}

	//保存一个时间记录是否超过两次退出的时间间隔
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// exitTime starts at 0, so the first press always shows the hint. A second press 2000
			// ms later gives 2000, which is not over 3000, so the app exits. A second press after
			// 3500 ms shows the hint again and restarts the window.
			if(System.currentTimeMillis()-exitTime > 3000){
				Toast.makeText(getApplicationContext(), "  " + "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				((WeldeLiaApplication)getApplication()).exit();
			}
			return true;// 由于Back键被我们覆盖了,所以需要消耗这个事件.
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 导航按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_flight:
			tabHost.setCurrentTabByTag(FLIGHT);
			break;
		case R.id.tab_order:
			// Resets the order intent to just the two grant flags, dropping the CLEAR_TOP added in
			// initTabHost, before switching to the order tab.
			intent_order.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// 切换到相应的TAB 页
			tabHost.setCurrentTabByTag(ORDER);
			break;
		case R.id.tab_message:
			tabHost.setCurrentTabByTag(MESSAGE);
			break;
		case R.id.tab_personal:
			tabHost.setCurrentTabByTag(PERSONAL);
			break;
		case R.id.tab_settings:
			tabHost.setCurrentTabByTag(SETTING);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//通过LocalActivityManager的getCurrentActivity()获取当前正在显示的Activity实例对象，以便在回调方法中调用tab来处理onActivityResult
		Activity activeView = manager.getCurrentActivity();
		// Results of startActivityForResult calls made inside a tab are delivered to this host, so
		// they are handed on to the current tab activity. A tab that does not implement the
		// listener gets nothing.
		if (activeView instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) activeView).onTabActivityResult(requestCode, resultCode, data);
		}
	}
}

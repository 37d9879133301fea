/*
 * Obtains an anonymous account from the user service when the app has no saved account, then hands
 * its credentials to the web service singletons. anonymousRegister checks two shared-preferences
 * files on a background thread, sends the device id, province and city, and parses the XML reply.
 * The outcome goes as a Message to registerHandler, which runs on the thread that built this
 * object. Each failure message shows a toast and schedules another anonymousRegister after two
 * seconds, so attempts repeat until a success writes the temporary account file.
 */
package com.weldelia.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.WeldeLiaResponse;
import com.weldelia.app.webservice.FlightService;
import com.weldelia.app.webservice.OrderService;
import com.weldelia.app.webservice.PassagerService;
import com.weldelia.app.webservice.PayService;
import com.weldelia.app.webservice.PolicyService;
import com.weldelia.app.webservice.ReceiveAddressService;
import com.weldelia.app.webservice.UserService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.util.HashMap;

public class UserRegisterUtils 
{
	
	private Activity mActivity;
	/**
	 * 设备唯一标示
	 */
	private  String deviceId = "";
	/**
	 * 本地所在省份
	 */
	private  String province = "";
	/**
	 * 本地所在城市
	 */
	private  String city = "";
	private String Result;

	
	//匿名用户获取失败
	private static final int ANOREGISFAIL = 2;
	//匿名用户获取成功
	private static final int ANOREGISSUCCESS = 1;
	//错误代码
	private static final int ERRORCODE = 3;
	//链接超时
	private static final int TIMEOUT = 4;
	private String errorMessage;
	
	private SharedPreferences tempSp;
	/**
	 * Must run on a thread with a Looper, because registerHandler is built during field
	 * initialization with the no-argument Handler constructor and binds to this thread. Province
	 * and city are copied once here from the application object, so later changes there are not
	 * sent.
	 */
	public UserRegisterUtils(Activity activity)
	{
		this.mActivity = activity;
		this.province = ((WeldeLiaApplication)activity.getApplication()).localProvince;
		this.city =  ((WeldeLiaApplication)activity.getApplication()).localCity;
		// Mode 0 is Context.MODE_PRIVATE. Android stores this file as
		// shared_prefs/tempPasswordFile.xml, the same path anonymousRegister tests, so a committed
		// anonymous account stops further registration.
		this.tempSp =  activity.getSharedPreferences("tempPasswordFile", 0);
	}
	
	public void anonymousRegister()
	{
		new Thread(){
			@Override
			public void run() {
				// The preferences files are checked directly on disk: a preferences name plus .xml
				// under dataDir/shared_prefs is where Android keeps it.
				File passFile = new File(mActivity.getApplicationInfo().dataDir + "/shared_prefs/passwordFile.xml");
				File passFileTemp = new File(mActivity.getApplicationInfo().dataDir + "/shared_prefs/tempPasswordFile.xml");
				// 仅在本地尚未保存任何账号时才获取匿名用户
				if(!passFile.exists() && !passFileTemp.exists())
				{
					// deviceId must be refreshed before the request because it is the first
					// argument sent.
					getImei();
					try {
						
						// Blocks this background thread. Any exception here goes to the outer
						// catch, which sends ERRORCODE, so a retry is scheduled.
						Result = UserService.getInstance().GetAnonymousUsers(deviceId, province, city);
						XStream xstream = new XStream();
						// Denies every type first, then allows only null, primitives, String and
						// com.weldelia.app.util classes. The reply XML can build nothing else.
						xstream.addPermission(NoTypePermission.NONE);
						xstream.addPermission(NullPermission.NULL);
						xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
						xstream.allowTypes(new Class[] { String.class, WeldeLiaResponse.class });
						xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.util.**" });
						// The reply's root element must be <WeldeLiaResponse>.
						xstream.alias("WeldeLiaResponse", WeldeLiaResponse.class);
						try {
							
							WeldeLiaResponse weldeLiaResponse = (WeldeLiaResponse)xstream.fromXML(Result);
							Log.e("response", weldeLiaResponse.toString());
							String status = weldeLiaResponse.Response.Status;
							String userName = weldeLiaResponse.Response.Username;
							String password = weldeLiaResponse.Response.Password;
							Log.e("statuse", status);
							//返回结果为成功
							if(status.equals("0"))
							{
								// One new map is shared by reference: UserService and each service
								// singleton receive the same instance, so every later
								// call(paramName, params) on them sends these credentials as login
								// info.
								UserService.getInstance().loginParam = new HashMap<String,String>(); 
								UserService.getInstance().loginParam.put("UserName", userName);
								UserService.getInstance().loginParam.put("Sign", password);
								OrderService.getInstance(UserService.getInstance().loginParam);
								FlightService.getInstance(UserService.getInstance().loginParam);
								PassagerService.getInstance(UserService.getInstance().loginParam); 
								PayService.getInstance(UserService.getInstance().loginParam); 
								PassagerService.getInstance(UserService.getInstance().loginParam); 
								PolicyService.getInstance(UserService.getInstance().loginParam); 
								ReceiveAddressService.getInstance(UserService.getInstance().loginParam); 
								// commit writes synchronously on this background thread. After it
								// returns, tempPasswordFile.xml exists and later anonymousRegister
								// calls do nothing.
								tempSp.edit().putString("name", userName).putString("pass", password).commit();
								Message anoRegist = new Message();
								anoRegist.what = ANOREGISSUCCESS;
								registerHandler.sendMessage(anoRegist);
							}
							//返回结果为失败
							else
							{
								Message anoRegist = new Message();
								anoRegist.what = ANOREGISFAIL;
								registerHandler.sendMessage(anoRegist);
							}
						} catch (Exception e) {
							System.out.println("exception");
							e.getMessage();
						}
						
					}
					//网路连接错误
					catch(Exception e)
					{
						Log.e("register", "anonymous register failed", e);
						Message anoRegist = new Message();
						anoRegist.what = ERRORCODE;
						registerHandler.sendMessage(anoRegist);
					}
					
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the constructing thread, where a Toast can be shown. ANOREGISSUCCESS falls to
	 * default and needs no further step.
	 */
	private Handler registerHandler = new Handler()
	{
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
				case ANOREGISFAIL://匿名注册失败
					Toast.makeText(mActivity, errorMessage, 0).show();
					reRegister();
					break;
				case ERRORCODE://网络连接错误
					Toast.makeText(mActivity, "网络连接错误，请重新打开。", 0).show();
					reRegister();
					break;
				case TIMEOUT:
					Toast.makeText(mActivity, "网络连接错误，请重新打开。", 0).show();
					reRegister();
					break;
				default:
					break;
			}
		}
	};

	private void reRegister()
	{
		// The delay is 2000 ms. The retry runs on the handler's thread and anonymousRegister then
		// starts a new thread; the file check there ends the loop once an account is saved.
		registerHandler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				anonymousRegister();
			}
		}, 2000);
	}
	/**
	 * 获取设备唯一标示ID
	 */
	private void getImei()
	{
		// Needs the phone-state permission at run time. The id is sent to GetAnonymousUsers
		// together with province and city.
		TelephonyManager telephonyManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telephonyManager.getDeviceId();
	}
}

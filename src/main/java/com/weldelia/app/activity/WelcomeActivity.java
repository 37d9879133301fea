/*
 * Shows a full-screen splash, then after one second makes sure two SQLite databases exist in the
 * app's database folder, copying them from raw resources when either cannot be opened. updateApp()
 * then loads the domestic and international city lists into Static and compares the installed
 * version code with the saved one to pick the next screen. After an upgrade, or with no saved
 * login, that is the what's-new pages; otherwise it seeds the web-service singletons with a saved
 * user name and sign and opens the main tab screen. init() must run before loading(), because it
 * sets the database folder and package info that later steps read. getResults() separately turns a
 * Response XML document into a flat map.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.international.db.CityDBHelper;
import com.weldelia.app.international.util.SharedPreferencesUtils;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.FlightService;
import com.weldelia.app.webservice.OrderService;
import com.weldelia.app.webservice.PassagerService;
import com.weldelia.app.webservice.PayService;
import com.weldelia.app.webservice.PolicyService;
import com.weldelia.app.webservice.ReceiveAddressService;
import com.weldelia.app.webservice.UserService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @Description: loading
 * @ClassName: WelcomeActivity.java
 */
@SuppressLint({"HandlerLeak", "SdCardPath", "NewApi"})
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class WelcomeActivity extends Activity {

    // The app's database folder, from the context (init). The copy methods and the existence checks
    // both build file names from it, so they must agree.
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    // Filled in init() and read in updateApp() only for versionCode; it stays null if the package
    // lookup fails.
    private PackageInfo pi;
    // Preferences behind passwordFile.xml; when that file exists, its name and pass entries become
    // the login parameters.
    private SharedPreferences sp;
    // Preferences behind tempPasswordFile.xml, used for login only when passwordFile.xml is
    // absent.
    private SharedPreferences tempSp;
    // Holds the version code last seen under the key versioncode, so a later start can tell that
    // the app was upgraded.
    private SharedPreferences version;
    // File name of the domestic city database and the copy target for R.raw.address.
    private static String dbName = "address.db";
    // File name of the international city database and the copy target for R.raw.inter_address.
    private static String dbNameGuoji = "inter_address.db";

    // Set in init() to the parent folder of getDatabasePath(dbName) plus a trailing slash, so file
    // paths are built by plain concatenation. It is null until init() runs.
    private static String DATABASE_PATH;
    // Starts as a plain Handler for the delayed start in onCreate; loading() replaces it with one
    // that applies alpha to the splash image.
    private Handler mHandler = new Handler();
    private ImageView iv_welcome;
    // Alpha applied to the splash image, 255 being fully opaque; updateApp() sets it to 1.
    private int alpha = 255;
    // Shared with the background thread in loading(), whose loop runs while this is below 2; stage
    // 0 gives a first 100 ms wait, stage 1 gives 30 ms waits.
    private int loadStage = 0;// 载入阶段，2表示加载完成

    // Both helpers are created anew in updateApp() and only read the city lists.
    private MyDBHelper dbHelper = null;
    private CityDBHelper cityHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a launch merely brings an existing task to the front, finishing here returns the
        // user to that task instead of showing the splash again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)// 保证安装软件后及打开Loading页面
            finish();
        else {
            // 设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The layout must be set before loading() looks up iv_welcome. The one-second
            // postDelayed lets the splash appear before the database work runs on the main thread.
            setContentView(R.layout.activity_welcome);
            // 程序初始化
            init();
            // 延时加载画面
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 开始loading
                    loading();

                }
            }, 1000);
        }
    }

    /**
     * 程序初始化
     */
    private void init() {
        // The folder comes from the domestic file name, and both databases are joined to this one
        // folder for checking and copying.
        DATABASE_PATH = getDatabasePath(dbName).getParent() + "/";
        // 获取软件版本信息
        try {
            // Only versionCode from this PackageInfo is used later, in updateApp().
            pi = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        SharedPreferencesUtils.getFirstLogin(this);

        // 注册activity
        ((WeldeLiaApplication) getApplication()).addActivity(this);
        // 测试渠道
        StatService.setAppChannel(this, "testmarket", true);
        // 采集设置
        StatService.setSessionTimeOut(1);// 自定义Session失效间隔为x分钟
        StatService.setOn(this, 1);// 默认为监控；0表示关闭监控；1表示仅监控ANR事件
        StatService.setLogSenderDelayed(5);
        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1,
                false);
        ((WeldeLiaApplication) getApplication()).getLocal();
    }

    /**
     * loading...
     */
    private void loading() {
        // 如果没有数据库，说明是第一次安装，拷贝数据库
        boolean dbExist = checkDataBase();
        boolean dbGuoji = checkDataBaseGuoJi();
        // Both files are copied again when either check fails, so a readable copy of the other
        // file is overwritten too.
        if (!dbExist || !dbGuoji) {
            try {
                copyDataBase();// 拷贝国内数据库
                copyDataBaseGuoJi();// 拷贝国际数据库
            } catch (Exception e1) {
                // The copy methods swallow IOException, but a failed open leaves the output stream
                // null. The first write then throws NullPointerException, which lands here and is
                // rethrown as an Error.
                throw new Error("Error copying database");
            }
        }
        // Runs on the main thread before the fade thread starts; it sets loadStage to 2 and may
        // already start the next activity and finish this one.
        updateApp();
        // 获取控件
        iv_welcome = (ImageView) findViewById(R.id.iv_welcome);
        // 设置默认的alpha
        iv_welcome.setAlpha(alpha);
        // 开启渐变线程
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Calls updateApp() until loadStage reaches 2: first after 100 ms, then every 30
                // ms.
                while (loadStage < 2) {
                    try {
                        if (loadStage == 0) {
                            Thread.sleep(100);
                            loadStage = 1;
                        } else {
                            Thread.sleep(30);
                        }
                        updateApp();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        // 创建Handler，修改alpha值
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Repaints the splash image with the current alpha for each message this handler
                // receives; it was created on the main thread, so it runs there.
                iv_welcome.setAlpha(alpha);
                iv_welcome.invalidate();
            }
        };
    }

    /**
     * 从raw资源中复制国内数据库到应用默认的数据库存储路径
     */
    private void copyDataBase() {
        // The target is DATABASE_PATH plus address.db, and FileOutputStream truncates any existing
        // file there.
        String databaseFilenames = DATABASE_PATH + dbName;
        File dir = new File(DATABASE_PATH);
        // mkdir creates only the last folder level, so the app's data directory must already
        // exist.
        if (!dir.exists())
            dir.mkdir();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(databaseFilenames);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // 以原生inputstream方式读取数据库
        InputStream is = this.getResources().openRawResource(R.raw.address);

        // Copies in 8 KB chunks, and read returns -1 at the end of the stream, which ends the
        // loop. A read error stops the copy without notice and leaves a partial file.
        byte[] buffer = new byte[8192];
        int count = 0;
        try {
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
                os.flush();
            }
        } catch (IOException e) {
        }

        try {
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从raw资源中复制国际数据库到应用默认的数据库存储路径
     */
    private void copyDataBaseGuoJi() {
        // Same copy as copyDataBase(), writing inter_address.db from R.raw.inter_address.
        String databaseFilenames = DATABASE_PATH + dbNameGuoji;
        File dir = new File(DATABASE_PATH);
        if (!dir.exists())
            dir.mkdir();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(databaseFilenames);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // 以原生inputstream方式读取数据库
        InputStream is = this.getResources().openRawResource(
                R.raw.inter_address);

        byte[] buffer = new byte[8192];
        int count = 0;
        try {
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
                os.flush();
            }
        } catch (IOException e) {
        }
        try {
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查数据库是否存在
     *
     * @return 有则返回true，否则返回false
     */
    private boolean checkDataBase() {
        // A read-only open succeeds only if the file exists and SQLite accepts it. A missing or
        // unreadable file raises SQLiteException, so the method returns false; an opened database
        // is closed at once.
        SQLiteDatabase checkDB = null;
        try {
            String databaseFilename = DATABASE_PATH + dbName;
            Log.d(TAG, databaseFilename);
            checkDB = SQLiteDatabase.openDatabase(databaseFilename, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (checkDB != null) { // 对刚刚打开的数据库文件进行是否为null进行判断
            checkDB.close(); // 关闭存在的数据库
        }
        return checkDB == null ? false : true; // 当checkDb对象为null时，返回false，否则返回true；
    }

    /**
     * 检查数据库是否存在
     *
     * @return 有则返回true，否则返回false
     */
    private boolean checkDataBaseGuoJi() {
        // Same test as checkDataBase(), for the international file.
        SQLiteDatabase checkDB = null;
        try {
            String databaseFilename = DATABASE_PATH + dbNameGuoji;
            Log.d(TAG, databaseFilename);
            checkDB = SQLiteDatabase.openDatabase(databaseFilename, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (checkDB != null) { // 对刚刚打开的数据库文件进行是否为null进行判断
            checkDB.close(); // 关闭存在的数据库
        }
        return checkDB == null ? false : true; // 当checkDb对象为null时，返回false，否则返回true；
    }

    /**
     * 加载城市数据并根据版本和登录信息跳转页面
     */
    public void updateApp() {
        // The value 1 passes the test below, so the load step runs every time this method is
        // called.
        alpha = 1;
        if (alpha <= 1) {
            // Setting this first stops the fade loop in loading() at its next check.
            loadStage = 2;
            // 城市加载
            dbHelper = new MyDBHelper();
            cityHelper = new CityDBHelper();
            // Reads both city lists into static fields of Static, which outlive this activity.
            Static.citys = dbHelper.getCitys(this);
            Static.citygj = cityHelper.getCitys(this);

            // 升级后删除保存的用户名和密码，重新登录
            File file1 = new File(
                    getApplicationInfo().dataDir + "/shared_prefs/passwordFile.xml");
            // file1 and file2 are the XML files behind the passwordFile and tempPasswordFile
            // preferences. Whether they exist, not what they contain, picks the branch below.
            File file2 = new File(
                    getApplicationInfo().dataDir + "/shared_prefs/tempPasswordFile.xml");
            sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
            tempSp = getSharedPreferences("tempPasswordFile", MODE_PRIVATE);
            int versionNowCode = pi.versionCode;
            version = getSharedPreferences("versionCode", MODE_PRIVATE);
            // A fresh install reads 0, so any positive installed code takes the upgrade branch:
            // with stored 0 and installed 5, 5 > 0 holds.
            int versionCode = version.getInt("versioncode", 0); // 没有数据则取0
            Log.e("ee....", versionCode + "");
            if (versionNowCode > versionCode) {
                versionCode = versionNowCode;
                // Deleting both files drops the saved credentials. The new code is then saved with
                // commit, so the next start (stored 5, installed 5) skips this branch.
                file1.delete();
                file2.delete();
                version.edit().putInt("versioncode", versionCode).commit();
                Log.e("ees2....", versionCode + "");
                Intent intent = new Intent(WelcomeActivity.this,
                        WhatsnewPagesA.class);
                startActivity(intent);
                finish();
                // Called after startActivity and finish so these enter and exit animations apply
                // to this switch.
                overridePendingTransition(R.anim.main_enter,
                        R.anim.splash_exit);
            } else {
                if (file1.exists()) {
                    String name = sp.getString("name", null);
                    String pass = sp.getString("pass", null);
                    // 跳转时，map传递登陆后获取到的用户登陆信息
                    UserService.getInstance().loginParam = new HashMap<>();
                    UserService.getInstance().loginParam.put("UserName", name);
                    UserService.getInstance().loginParam.put("Sign", pass);
                    OrderService.getInstance(UserService.getInstance().loginParam);
                    FlightService.getInstance(UserService.getInstance().loginParam);
                    PassagerService.getInstance(UserService.getInstance().loginParam);
                    PayService.getInstance(UserService.getInstance().loginParam);
                    PassagerService.getInstance(UserService.getInstance().loginParam);
                    PolicyService.getInstance(UserService.getInstance().loginParam);
                    ReceiveAddressService.getInstance(UserService.getInstance().loginParam);
                    // 登录...
                    Intent intent = new Intent(WelcomeActivity.this,
                            NavigateTabActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.main_enter,
                            R.anim.splash_exit);

                } else if (file2.exists()) {
                    String name = tempSp.getString("name", null);
                    String pass = tempSp.getString("pass", null);
                    // 跳转时，map传递登陆后获取到的用户登陆信息
                    UserService.getInstance().loginParam = new HashMap<>();
                    UserService.getInstance().loginParam.put("UserName", name);
                    UserService.getInstance().loginParam.put("Sign", pass);
                    OrderService.getInstance(UserService.getInstance().loginParam);
                    FlightService.getInstance(UserService.getInstance().loginParam);
                    PassagerService.getInstance(UserService.getInstance().loginParam);
                    PayService.getInstance(UserService.getInstance().loginParam);
                    PassagerService.getInstance(UserService.getInstance().loginParam);
                    PolicyService.getInstance(UserService.getInstance().loginParam);
                    ReceiveAddressService.getInstance(UserService.getInstance().loginParam);
                    // 登录...
                    Intent intent = new Intent(WelcomeActivity.this,
                            NavigateTabActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.main_enter,
                            R.anim.splash_exit);
                } else {
                    // 登录...
                    sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
                    tempSp = getSharedPreferences("tempPasswordFile",
                            MODE_PRIVATE);
                    String namefirst = sp.getString("name", null);
                    String nametempfirst = tempSp.getString("name", null);

                    // Reached only when neither file exists. If either saved name is null the
                    // what's-new pages open; otherwise this branch starts no activity.
                    if (null == namefirst || null == nametempfirst) {
                        Intent intent = new Intent(WelcomeActivity.this,
                                WhatsnewPagesA.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.main_enter,
                                R.anim.splash_exit);
                    }
                }
            }
        }
    }

    // Flattens a response document. Inside every Response element it stores the element children
    // named Status and Message, plus Username and Password once Status is 0. Later Response
    // elements overwrite earlier values.
    public Map<String, String> getResults(Document document) throws Exception {

        Element element = document.getDocumentElement();
        Map<String, String> result = new HashMap<String, String>();
        // 获取所有Response节点的集合
        NodeList bookNodes = element.getElementsByTagName("Response");
        // 遍历每个Response节点
        for (int i = 0; i < bookNodes.getLength(); i++) {
            Element bookElement = (Element) bookNodes.item(i);
            // 获取bookElement下所有子节点
            NodeList childNodes = bookElement.getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                // 遍历childNodes获取每个节点的节点名和节点值
                if (childNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
                    if ("Status".equals(childNodes.item(j).getNodeName())) {
                        result.put("Status", childNodes.item(j).getFirstChild()
                                .getNodeValue());

                    }
                    if ("Message".equals(childNodes.item(j).getNodeName())) {
                        result.put("Message", childNodes.item(j).getFirstChild()
                                .getNodeValue());
                    }

                    // Status must be stored before any other element child is reached, or get
                    // returns null and equals throws NullPointerException. A child with no text
                    // makes getFirstChild() null and throws the same way. Example:
                    // <Response><Status>0</Status><Username>u</Username></Response> gives
                    // {Status=0, Username=u}.
                    if (result.get("Status").equals("0")) {
                        if ("Username".equals(childNodes.item(j).getNodeName())) {
                            result.put(
                                    "Username",
                                    childNodes.item(j).getFirstChild()
                                            .getNodeValue());
                        }

                        if ("Password".equals(childNodes.item(j).getNodeName())) {
                            result.put(
                                    "Password",
                                    childNodes.item(j).getFirstChild()
                                            .getNodeValue());
                        }
                    }
                }
            }
        }

        return result;
    }
}

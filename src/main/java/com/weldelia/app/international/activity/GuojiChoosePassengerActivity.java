/*
 * Lets the user pick passengers for an international order. When the screen opens, a worker thread
 * fetches the first page of frequent flyers from InterPersonService, stores them through
 * GuojiPersonDBHelper, reloads every local row, and posts the new adapter to the main thread via
 * mHandler. Scrolling to the end fetches later pages. The keyboard search action shows up to 100
 * server matches without storing them. A long press deletes on both the server and the database,
 * and a tap opens the edit screen. The checked passengers in the database are returned to the
 * caller under result code CODE, at most nine of them.
 */
package com.weldelia.app.international.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.activity.GuojiAddChoosePassengerActivity;
import com.weldelia.app.entity.Person;
import com.weldelia.app.international.adapter.GuojiChoosePersonAdapter;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.international.entity.GuojiPerson;
import com.weldelia.app.international.serializable.order.GuojiPersonResponse;
import com.weldelia.app.international.serializable.order.GuojiPersonResponse.ResponseBody.FrequentFlyer;
import com.weldelia.app.international.serializable.order.GuojiPersonSave;
import com.weldelia.app.international.webservice.InterPersonService;
import com.weldelia.app.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GuojiChoosePassengerActivity extends FragmentActivity implements View.OnClickListener {
    private static final int REFRESH = 0x0000;
    /**
     * These are the message codes deletePersonItemThread sends to handler.
     */
    private static final int UPFAIL = 0x0001;
    private static final int UPSUCCESS = 0x0002;

    private View return_button;
    private Button carPersonBtn;
    private GuojiPersonDBHelper helper;
    private ListView listview;
    private TextView num;
    private EditText findM;
    private LinearLayout addLayout;
    private Button find_ok;

    /**
     * persons is the list the current adapter shows. Row clicks and long presses index it by
     * position, so it must be replaced together with adpater, as getCarPersonThread and setDatas
     * do.
     */
    private ArrayList<GuojiPerson> persons;
    /**
     * PList holds the checked passengers, reread from the database at each tap on confirm or add.
     */
    private ArrayList<GuojiPerson> PList;
    private SharedPreferences sp;
    private SharedPreferences tempSp;
    private String username;
    private static final int position = 0;
    private GuojiChoosePersonAdapter adpater;
    public final static int CODE = 111;
    private List<GuojiPerson> pageperson = new ArrayList<GuojiPerson>();
    private List<GuojiPerson> pageperson1 = new ArrayList<GuojiPerson>();

    private String tag = "choosepassenger";
    /**
     * 下拉加载时的页数
     */
    private int curpage = 1;
    /**
     * 根据输入框的搜索内容进行查询
     */
    private ArrayList<GuojiPerson> findPersons = new ArrayList<GuojiPerson>();
    /**
     * handler is created while the activity is being constructed on the main thread, so
     * handleMessage runs there. UPFAIL shows a toast, and UPSUCCESS rebuilds the list from the
     * database through setDatas.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPFAIL:
                    ToastUtil.makeFailToast(GuojiChoosePassengerActivity.this,
                            "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case UPSUCCESS:
                    setDatas();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * THREAD_LOCK is set in onRestart and never cleared. After the first return to this screen,
     * every onResume rebuilds the list from the database.
     */
    private boolean THREAD_LOCK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = GuojiPersonDBHelper.newInstance(this);
        setContentView(R.layout.fragment_choose_passengers);
        if (ToastUtil.isloginuser()) {
            sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
            username = sp.getString("netName", null);
        } else {
            tempSp = getSharedPreferences("tempPasswordFile", Context.MODE_PRIVATE);
            username = tempSp.getString("name", null);
        }

        init();
        // mHandler must exist before getCarPersonThread starts, because that thread posts
        // runnableUi to it. Search and loadmore post to it as well.
        mHandler = new Handler();

        Toast.makeText(getApplicationContext(), "请稍后,正加载列表....", Toast.LENGTH_LONG).show();
        getCarPersonThread();
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int arg2, long arg3) {
                Log.d(tag, "changan");

                new AlertDialog.Builder(GuojiChoosePassengerActivity.this)
                        .setTitle("删除后将不可恢复").setMessage("确定吗？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Deletes on the server by the row's vid. It then deletes the
                                // local row by the same vid and refreshes the adapter.
                                deletePersonItemThread(persons.get(arg2).getVid());
                                helper.deletePerson(persons.get(arg2).getVid());
                                // This only redraws the current list. The rows are reloaded from
                                // the database when the server's UPSUCCESS reaches handler and
                                // calls setDatas.
                                adpater.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("否",
                                null).show();
                // Returning true consumes the long press, so the item click does not also open the
                // edit screen.
                return true;
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Bundle bundle = new Bundle();
                // The row is sent to GuojiMadifyPersonActivity with request code 20.
                // onActivityResult branches on the result code only, not on the 20.
                bundle.putSerializable("person", (Serializable) persons.get(position));
                Intent update_intent = new Intent(GuojiChoosePassengerActivity.this, GuojiMadifyPersonActivity.class);
                update_intent.putExtras(bundle);
                startActivityForResult(update_intent, 20);
            }

        });

        /**
         * 下拉加载更多
         */
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This fires at every scroll-state change while the last row is visible, not once
                // per gesture. For example, a drag ending in a fling that settles at the bottom
                // passes through several states, and each one fetches another page.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadmore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when a stopped activity comes back. A fresh launch therefore relies
        // on getCarPersonThread alone and does not also run setDatas.
        THREAD_LOCK = true;
    }

    @Override
    protected void onResume() {
        Log.d("test", "resume");
        if (adpater != null) {
            Message msg = new Message();
            msg.what = REFRESH;
            handler.sendMessage(msg);
        }
        super.onResume();
        // Rebuilding here picks up rows that other screens added or changed in the local database,
        // such as GuojiAddChoosePassengerActivity.
        if (THREAD_LOCK) {
            setDatas();
        }
    }

    private void init() {
        addLayout = (LinearLayout) findViewById(R.id.addCarPersonLay);
        addLayout.setOnClickListener(this);

        return_button = findViewById(R.id.top_return);
        carPersonBtn = (Button) findViewById(R.id.top_home);
        carPersonBtn.setOnClickListener(this);
        return_button.setOnClickListener(this);

        find_ok = (Button) findViewById(R.id.find_ok);

        num = (TextView) findViewById(R.id.num);
        // The starting count of checked passengers. Later changes arrive through the adapter's
        // clickButton callback.
        num.setText("(" + helper.getcheckpersoncount() + ")");
        findM = (EditText) findViewById(R.id.find_nameandnum);  //查询
        listview = (ListView) findViewById(R.id.choose_lv);

        findM.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Unlike the other screen, the hint is cleared on both focus gain and focus loss.
                findM.setHint("");
            }
        });
        /**
         * 查询
         */
        findM.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView TextView, int i,
                                          KeyEvent keyEvent) {
                // Only the search key is handled. Any other action returns false, so the default
                // editor handling still runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    findPersons.clear();
                    String text = "";
                    text += findM.getText().toString();
                    final String query = text;
                    new Thread() {
                        public void run() {
                    // Search sends one request for page "1" with size "100", so at most that many
                    // matches are shown. Results are not written to the database.
                    String result = InterPersonService.getInstance().getPersonList(username, query, "100", "1");
                    try {
                        GuojiPersonResponse pr = new Gson().fromJson(result, GuojiPersonResponse.class);
                        if (pr.ResultCode.equals("00000")) {
                            Log.i("Re", "11");
                            for (Iterator<FrequentFlyer> iteator = pr.ResponseBody.List.iterator(); iteator.hasNext(); ) {
                                Log.i("Re", "12");
                                GuojiPerson person = new GuojiPerson();
                                FrequentFlyer Iteator = iteator.next();
                                person.setName(Iteator.FrequentFlyerName);
                                person.setNumber(Iteator.CardNo);
                                person.setCardType(Iteator.PassType);
                                person.setVid(Iteator.FrequentFlyerID);
                                person.setGuoji(Iteator.Country);
                                person.setQianfadi(Iteator.IssuingCountry);
                                person.setYouxiaoqi(Iteator.Valid);
                                person.setSex(Iteator.Sex);
                                person.setPersontype(Iteator.KrisType);
                                person.setBirthdate(Iteator.Birthday);
                                findPersons.add(person);
                                Log.i("Re", persons.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        Log.i("Re", "13");
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adpater != null) {
                                adpater.appendData(findPersons);
                            }
                        }
                    });
                        }
                    }.start();
                    return true;
                }
                return false;
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            case R.id.top_home:
                // The limit check is "more than 9". For example, 9 checked rows are returned and
                // 10 only raise the toast, leaving the screen open.
                PList = helper.getIScheckPersons();
                Log.i("size", "" + PList.size());
                if (PList.size() > 9) {
                    Toast.makeText(this, "每个订单最多支持9位乘客", Toast.LENGTH_LONG).show();
                } else {
                    Log.i("PListt", PList.toString());
                    Intent intent = new Intent();
                    final Bundle bundle = new Bundle();
                    // PList is an ArrayList, so it goes into the bundle as Serializable. The
                    // caller reads it under "PList" with result code CODE (111).
                    bundle.putSerializable("PList", PList);
                    intent.putExtras(bundle);
                    setResult(CODE, intent);
                    finish();
                }
                break;
            case R.id.addCarPersonLay:
                PList = helper.getIScheckPersons();
                // The add screen is refused only above nine checked. At exactly nine it still
                // opens, and the new row is picked up by setDatas on return.
                if (PList.size() > 9) {
                    Toast.makeText(this, "每个订单最多支持9位乘客", Toast.LENGTH_LONG).show();
                } else {
                    Intent add_intent = new Intent(this, GuojiAddChoosePassengerActivity.class);
                    startActivity(add_intent);
                }
                break;
        }
    }

    private Handler mHandler;
    /**
     * runnableUi attaches the adapter built on the worker thread. It is posted through mHandler so
     * that setAdapter runs on the main thread.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            try {
                listview.setAdapter(adpater);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on a worker thread. The reply is the service's JSON (GuojiPersonSave): "00000" sends
     * UPSUCCESS and any other code UPFAIL; a parse failure sends neither.
     */
    private void deletePersonItemThread(final String vid) {
        new Thread() {
            public void run() {
        String Result = InterPersonService.getInstance().deletePerson(username, vid);
        GuojiPersonSave response;
        try {
            response = new Gson().fromJson(Result, GuojiPersonSave.class);
            Log.i("DeleteStatus", Result);
            if (response.ResultCode.equals("00000")) {
                Message message = new Message();
                message.what = UPSUCCESS;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = UPFAIL;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            System.out.println("exception");
            e.getMessage();
        }
            }
        }.start();

    }

    public void getCarPersonThread() {
        new Thread() {
            public void run() {
                persons = new ArrayList<GuojiPerson>();
                Log.d("my", "getts");
                // Page "1" with size "10" matches curpage starting at 1, so loadmore's first
                // request continues from page 2.
                String result = InterPersonService.getInstance().getPersonList(username, "", "10", "1");

                try {
                    GuojiPersonResponse pr = new Gson().fromJson(result, GuojiPersonResponse.class);
                    if (pr.ResultCode.equals("00000")) {
                        Log.i("Re", "11");
                        for (Iterator<FrequentFlyer> iteator = pr.ResponseBody.List.iterator(); iteator.hasNext(); ) {
                            GuojiPerson person = new GuojiPerson();
                            FrequentFlyer Iteator = iteator.next();
                            person.setName(Iteator.FrequentFlyerName);
                            person.setNumber(Iteator.CardNo);
                            person.setCardType(Iteator.PassType);
                            person.setVid(Iteator.FrequentFlyerID);
                            person.setGuoji(Iteator.Country);
                            person.setQianfadi(Iteator.IssuingCountry);
                            person.setYouxiaoqi(Iteator.Valid);
                            person.setSex(Iteator.Sex);
                            person.setPersontype(Iteator.KrisType);
                            person.setBirthdate(Iteator.Birthday);
                            persons.add(person);
                            Log.i("Re", persons.toString());
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                    Log.i("Re", "13");
                }
                // insertPersons runs even when the fetch or parse failed, with an empty list. In
                // that case the screen still shows what the database already held.
                helper.insertPersons(persons);
                persons = helper.getPersons();
                // The adapter is created off the main thread but only attached in runnableUi. Its
                // callback keeps the num counter in step with checked rows.
                adpater = new GuojiChoosePersonAdapter(GuojiChoosePassengerActivity.this, persons,
                        new GuojiChoosePersonAdapter.GuojiCallbackAdapters() {

                            @Override
                            public void clickButton(int i) {
                                num.setText("(" + i + ")");
                            }
                        });
                Log.i("Re", "14");
                mHandler.post(runnableUi);
            }
        }.start();
    }

    /**
     * setDatas sets the list adapter, so it must run on the main thread. Both callers,
     * handleMessage and onResume, already do.
     */
    private void setDatas() {

        persons = helper.getPersons();
        adpater = new GuojiChoosePersonAdapter(GuojiChoosePassengerActivity.this, persons,
                new GuojiChoosePersonAdapter.GuojiCallbackAdapters() {

                    @Override
                    public void clickButton(int i) {
                        num.setText("(" + i + ")");
                    }
                });
        listview.setAdapter(adpater);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 changes a row, replacing it in the adapter with the returned
        // "person2". Codes 1 and 3 read their extra and just redraw. Any other code is ignored.
        switch (resultCode) {
            case 1:
                Bundle person1_bundle = data.getExtras();
                Person person1 = (Person) person1_bundle.getSerializable("person");
                adpater.notifyDataSetChanged();
                break;
            case 2:
                Bundle person2_bundle = data.getExtras();
                GuojiPerson person2 = (GuojiPerson) person2_bundle.getSerializable("person2");
                Log.d(tag, person2.getName() + "name");
                adpater.replace(person2);
                break;
            case 3:
                Bundle person3_bundle = data.getExtras();
                Person person3 = (Person) person3_bundle.getSerializable("person3");
                Log.i("xiaosongshu", person3.toString());
                adpater.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle person2_bundle = intent.getExtras();
        GuojiPerson person2 = (GuojiPerson) person2_bundle.getSerializable("person2");
        Log.d(tag, person2.getName() + "name");
        adpater.replace(person2);
    }

    /**
     * 下拉加载更多
     */
    void loadmore() {
        // curpage is raised before the request, so the first call asks for page 2 with size "10",
        // the first page's size.
        // New rows are stored locally and appended to the adapter. The page is a list of its own:
        // the persons field stays the adapter's list, which the row clicks read by position.
        curpage++;
        final int page = curpage;
        new Thread() {
            public void run() {
        final ArrayList<GuojiPerson> persons = new ArrayList<GuojiPerson>();
        String result = InterPersonService.getInstance().getPersonList(username,"", "10", String.valueOf(page));
        try {
            GuojiPersonResponse pr = new Gson().fromJson(result, GuojiPersonResponse.class);
            if (pr.ResultCode.equals("00000")) {
                Log.i("Re", "11");
                for (Iterator<FrequentFlyer> iteator = pr.ResponseBody.List.iterator(); iteator.hasNext(); ) {
                    Log.i("Re", "12");
                    GuojiPerson person = new GuojiPerson();
                    FrequentFlyer Iteator = iteator.next();
                    person.setName(Iteator.FrequentFlyerName);
                    person.setNumber(Iteator.CardNo);
                    person.setCardType(Iteator.PassType);
                    person.setVid(Iteator.FrequentFlyerID);
                    person.setGuoji(Iteator.Country);
                    person.setQianfadi(Iteator.IssuingCountry);
                    person.setYouxiaoqi(Iteator.Valid);
                    person.setSex(Iteator.Sex);
                    person.setPersontype(Iteator.KrisType);
                    person.setBirthdate(Iteator.Birthday);
                    persons.add(person);
                    Log.i("Re", persons.toString());
                }
            }
        } catch (Exception e) {
            e.getMessage();
            Log.i("Re", "13");
        }
        // Each fetched page is stored locally before being shown. A later setDatas therefore shows
        // these rows without fetching them again.
        helper.insertPersons(persons);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // addData runs on the main thread through mHandler, after the page's rows are
                // already in the database.
                adpater.addData(persons);
            }
        });
            }
        }.start();
    }
}

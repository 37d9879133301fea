/*
 * Lets the user delete saved international passengers. Passengers are loaded from the local
 * GuojiPersonDBHelper into a list view, and typing in the search box swaps the shown rows for the
 * helper's matches. Confirming the delete dialog walks the shared Constanst.Guojinums maps on a
 * worker thread. For each map it asks InterPersonService to delete by vid and removes the local
 * row on success. The list is then rebuilt from the database on the main thread. The service
 * username comes from one of two preference files, chosen by login state.
 */
package com.weldelia.app.international.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.entity.Constanst;
import com.weldelia.app.entity.Person;
import com.weldelia.app.international.adapter.GuojiChangePassengerAdapter;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.international.entity.GuojiPerson;
import com.weldelia.app.international.serializable.order.GuojiPersonSave;
import com.weldelia.app.international.webservice.InterPersonService;
import com.weldelia.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GuojiChangePassengerActivity extends FragmentActivity implements View.OnClickListener {

    private static final int UPFAIL = 1;
    private static final int UPSUCCESS = 2;

    private Button change_ok;
    private Button return_button;
    private EditText find_nameandnum;
    private ListView listview;
    private TextView changetitle;
    private Button btn2;
    private Button btn3;
    private Context context;
    private Dialog dialog;
    private ArrayList<GuojiPerson> list;
    private GuojiChangePassengerAdapter adapter;
    private GuojiPersonDBHelper helper;
    private SharedPreferences sp;
    private SharedPreferences tempSp;
    private String username;
    /**
     * This is the same list object as Constanst.Guojinums, not a copy, so the delete loop sees
     * whatever other code has put there. Each map is read as a single vid-to-person pair.
     */
    List<Map<String, GuojiPerson>> datas = Constanst.Guojinums;
    Person person;
    public final static int CODE = 2;
    private String tag = "changperson";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        helper = GuojiPersonDBHelper.newInstance(this);
        setContentView(R.layout.activity_change_passenger);
        // Logged-in users are identified by "netName" from "passwordFile", others by "name" from
        // "tempPasswordFile". If the key is absent, username stays null and is still sent to the
        // service.
        if (ToastUtil.isloginuser()) {
            sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
            username = sp.getString("netName", null);
        } else {
            tempSp = getSharedPreferences("tempPasswordFile", Context.MODE_PRIVATE);
            username = tempSp.getString("name", null);
        }

        // The confirm dialog is built once and reused. Its btn2 (cancel) and btn3 (confirm) go to
        // this activity's onClick alongside the title-bar buttons.
        View view = View.inflate(this, R.layout.confirm_menu, null);
        dialog = new Dialog(this, R.style.dialog);

        btn2 = (Button) view.findViewById(R.id.btn2);
        btn3 = (Button) view.findViewById(R.id.btn3);

        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        dialog.setContentView(view);
        setViews();
    }

    private void setViews() {
        change_ok = (Button) findViewById(R.id.top_home);
        return_button = (Button) findViewById(R.id.top_return);

        change_ok.setOnClickListener(this);
        return_button.setOnClickListener(this);
        changetitle = (TextView) findViewById(R.id.top_title);
        changetitle.setText("编辑乘机人");
        change_ok.setVisibility(View.VISIBLE);
        // The title bar's top_home button is reused as the delete button, so onClick handles
        // R.id.top_home as "open the confirm dialog".
        change_ok.setText("删除");
        change_ok.setTextColor(Color.RED);
        change_ok.setTextSize(20);

        find_nameandnum = (EditText) findViewById(R.id.find_nameandnum);
        listview = (ListView) findViewById(R.id.deletelist);
        // list is the adapter's backing list. appendData edits it in place, so the adapter sees
        // the change without being rebuilt.
        list = helper.getPersons();

        // adapter is still null when onCreate calls this the first time. Clearing only happens if
        // setViews runs again on the same activity.
        if (adapter != null) {
            adapter.clear();
        }
        adapter = new GuojiChangePassengerAdapter(this, list);
        Log.i("shuju", list.toString());
        listview.setAdapter(adapter);

        find_nameandnum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The hint is cleared on the first focus and is not put back when focus
                    // leaves.
                    find_nameandnum.setHint("");
                }
            }
        });

        find_nameandnum.addTextChangedListener(new TextWatcher() {
            // This field carries the query result from onTextChanged to afterTextChanged of the
            // same edit.
            private ArrayList<GuojiPerson> findPersons = new ArrayList<GuojiPerson>();

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The whole field text is read rather than s. The "" prefix keeps text non-null,
                // and an empty field is also passed to getFindPersons. The database query runs on
                // the main thread at every keystroke.
                String text = "";
                text += find_nameandnum.getText().toString();
                findPersons = helper.getFindPersons(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged follows onTextChanged for the same edit, so findPersons already
                // holds the matches for the current text.
                appendData(findPersons);
            }
        });
    }

    /**
     * Replaces the contents of list (the adapter's) in place rather than assigning a new list, and
     * tells the list view. A null argument leaves list empty.
     */
    public void appendData(List<GuojiPerson> p) {
        list.clear();
        if (p != null) {
            list.addAll(p);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            case R.id.top_home:
                // When Constanst.i is zero or below, the tap does nothing.
                if (Constanst.i > 0) {
                    dialog.show();
                }
                break;
            case R.id.btn2:
                dialog.dismiss();
                break;
            case R.id.btn3:
                // The local row is removed only when the server answers "00000". A failed parse
                // lands in the catch, and the loop moves on to the next entry. The server is asked
                // off the main thread; the toasts and the list go back to it.
                new Thread() {
                    public void run() {
                        for (Map<String, GuojiPerson> map : datas) {
                            // The vid is the map's first key. An empty map throws
                            // NoSuchElementException here, outside the try, which ends the thread
                            // before the list refresh is posted.
                            String vid = map.keySet().iterator().next();
                            GuojiPerson person = map.get(vid);
                            String Result = InterPersonService.getInstance().deletePerson(
                                    username, vid);
                            try {
                                GuojiPersonSave response = new Gson().fromJson(Result, GuojiPersonSave.class);
                                Log.i("Delete", Result);
                                if (response.ResultCode.equals("00000")) {
                                    Log.i("chulaichulai", "chulai");

                                    Log.i("chulaichulai", "chulai2");
                                    // The local row is deleted by the GuojiPerson object taken
                                    // from the map, not by the vid string.
                                    helper.deletePerson(person);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            ToastUtil.makeFailToast(GuojiChangePassengerActivity.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                System.out.println("exception");
                                e.getMessage();
                            }
                        }

                        Log.d(tag, "11");

                        runOnUiThread(new Runnable() {
                            public void run() {
                                Log.d(tag, "12");
                                // list and adapter are replaced together. That keeps the search
                                // watcher's appendData editing the list the shown adapter uses.
                                // Rows whose server delete failed are still in the database, so
                                // they reappear here.
                                list = helper.getPersons();
                                Log.d(tag, "13");
                                adapter = new GuojiChangePassengerAdapter(GuojiChangePassengerActivity.this, list);
                                Log.d(tag, "14");
                                listview.setAdapter(adapter);
                                Log.d(tag, "15");
                                dialog.dismiss();
                            }
                        });
                    }
                }.start();
                break;
            default:
                break;
        }
    }
}

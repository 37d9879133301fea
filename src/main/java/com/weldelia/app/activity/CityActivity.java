/*
 * Lets the user pick a city and returns its name and code to the calling screen as the activity
 * result. At startup it builds one sectioned list from the location service and the local
 * database: current city, history, hot cities, then inland cities grouped by letter. MyAdapter
 * draws that list with header rows and city rows, told apart by the shared groupkey list, and a
 * side letter index scrolls it. Tapping the search field switches to a second list driven by
 * MyAdapterAll, whose Filter matches typed text against all cities in Static.citys. Either list's
 * item click records the city in a history table and finishes with result code 0, while back and
 * return finish with code 3.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.entity.City;
import com.weldelia.app.entity.MyLetterListView;
import com.weldelia.app.international.activity.SearchFlightGuoJiActivity;
import com.weldelia.app.international.db.CityDBHelper;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state shared by both lists: list and groupkey feed the sectioned list, and result
 * feeds the search list.
 */
public class CityActivity extends Activity implements View.OnClickListener {
    private static final String TAG = CityActivity.class.getSimpleName();
    private Context ctx;
    private SharedPreferences sp;
    private MyLetterListView myletterlistview;
    /**
     * Master list for search mode, filled by showAllCity. Each map has CityNameC, CityCode and
     * PingYin, which are the three keys the search filter reads.
     */
    private List<Map<String, String>> result = new ArrayList<Map<String, String>>();
    private ListView listViewall;
    private EditText city_etsoso;
    private LinearLayout no_flight_lay;
    private Handler handler;
    private ImageView btn_del;
    private RelativeLayout searchRay, hideRealay;
    private ImageView imageview1, imageview2;
    private ListView lv_showcity;
    private TextView cityTitle, cancleText;
    private RelativeLayout hideLayout, Realayout;
    private LinearLayout cityLayout;
    /**
     * Flattened rows of the sectioned list. A header row holds only "key", and a city row holds
     * CityNameC and CityCode, plus AirPortName for history and hot rows.
     */
    private List<Map<String, String>> list;
    private Button btn_cityreturn;
    /**
     * Fixed section order. Inland cities are sorted into sections by comparing the part of
     * City.getValue() before the first "-" against these entries.
     */
    private String[] keys = {"当前城市", "历史", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z"};
    private Map<String, String> item;
    private String cityname, citycode, citygo;
    private String citynamegn;
    /**
     * Section keys that actually got a header row. MyAdapter uses membership here to decide
     * whether a row is a header.
     */
    private List<String> groupkey = new ArrayList<String>();
    private TextView overlay;
    /**
     * Posted on handler to hide the large letter overlay once the index is released.
     */
    private OverlayThread overlayThread = new OverlayThread();
    private LinearLayout searchlLayout;
    private String address;
    private LocationClient mLocClient;
    private MyAdapterAll alladapter;
    /**
     * Snapshot of the search rows taken on the first filter call. It is never reset, so later
     * filtering always searches that first snapshot.
     */
    private List<Map<String, String>> listFilter = null;
    private List<City> inlandCities, islandHotCities, islandHistoryCities;
    private MyDBHelper gnDBHelper;
    private CityDBHelper gjCityHelper;
    private MyAdapter adaptergn;
    /**
     * dy is the raw Y where the finger went down, and ddy is the last Y recorded during a move.
     * Both are compared to tell whether the list is being dragged down or up.
     */
    private float dy;
    private float ddy;
    private int flag = 0;
    private static final int UPDATE_TIME = 50000;
    private String pingyin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_flycity);
        ctx = this;
        sp = ctx.getSharedPreferences("sp", MODE_PRIVATE);

        // Handler bound to the main thread, used only to post and cancel overlayThread.
        handler = new Handler();
        ((WeldeLiaApplication) getApplication()).addActivity(this);
        ((WeldeLiaApplication) getApplication()).getLocal();
        // Read only after getLocal(). A null or empty value means showgnName adds no current-city
        // section.
        address = ((WeldeLiaApplication) getApplication()).localCity;
        gnDBHelper = new MyDBHelper();
        myletterlistview = new MyLetterListView(this);
        city_etsoso = (EditText) findViewById(R.id.city_etsos);
        city_etsoso.setOnClickListener(this);
        btn_cityreturn = (Button) findViewById(R.id.top_return);
        btn_cityreturn.setOnClickListener(this);
        cityTitle = (TextView) findViewById(R.id.top_title);
        cityTitle.setText("选择城市");
        hideLayout = (RelativeLayout) findViewById(R.id.hideLayout);
        cancleText = (TextView) findViewById(R.id.cancleText);
        cancleText.setOnClickListener(this);
        cityLayout = (LinearLayout) findViewById(R.id.cityLayout);
        Realayout = (RelativeLayout) findViewById(R.id.Realaout);
        btn_del = (ImageView) findViewById(R.id.btn_delete_copy);
        btn_del.setOnClickListener(this);
        searchlLayout = (LinearLayout) findViewById(R.id.searchlLayout);
        searchlLayout.setOnClickListener(this);
        listViewall = (ListView) findViewById(R.id.listViewall);
        // 获取国内城市列表
        inlandCities = gnDBHelper.getCitys(this);
        // 热门城市列表
        islandHotCities = gnDBHelper.getHotCitys(this);
        // 历史城市列表
        islandHistoryCities = gnDBHelper.getHistoryCitys(this);
        // The order is required: showgnName fills list and groupkey, and InitTextView finds
        // lv_showcity and overlay. InitViewPagerGuonei needs both to attach the adapter and its
        // listeners.
        showgnName();
        InitTextView();
        InitViewPagerGuonei();

    }

    /**
     * Back key finishes with result code 3, the same as the top return button, so the caller can
     * tell a cancel from a choice (code 0).
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent in = new Intent();
            setResult(3, in);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 取出所有城市数据
    private void showAllCity() {
        for (int i = 0; i < Static.citys.size(); i++) {

            Map<String, String> item = new HashMap<String, String>();
            item.put("CityNameC", Static.citys.get(i).getCityNameC());
            item.put("CityCode", Static.citys.get(i).getCityCode());
            item.put("PingYin", Static.citys.get(i).getCityNameE());
            result.add(item);
        }
        Log.e("all", result.size() + "");
    }

    // 组装国内城市列表：当前城市、历史、热门及按字母分组的所有城市
    private void showgnName() {

        groupkey = new ArrayList<String>();
        list = new ArrayList<Map<String, String>>();
        // 加入当前城市
        if (address != null && !address.equals("")) {
            // Wrapping the single located city in a list lets the same header-then-row pattern as
            // the other sections be reused.
            List<String> locationCities = new ArrayList<String>();
            locationCities.add(address);
            Log.d(TAG, locationCities.toString());
            for (String locationCityName : locationCities) {
                item = new HashMap<String, String>();
                if (!groupkey.contains("当前城市")) {
                    groupkey.add("当前城市");
                    item.put("key", "当前城市");
                    list.add(item);
                }
                item = new HashMap<String, String>();
                item.put("CityNameC", locationCityName);
                // Looks up the code using the first two characters of the located name plus the
                // literal "浦东". The address therefore needs at least two characters, or substring
                // throws.
                String localhonstCode = gnDBHelper.getCityCode(ctx, locationCityName.substring(0, 2) + "浦东");
                Log.e("code", locationCityName.substring(0, 2) + "浦东");
                item.put("CityCode", localhonstCode);
                Log.e("code", localhonstCode);
                list.add(item);
            }
        }

        // 加入历史
        for (int j = 0; j < islandHistoryCities.size(); j++) {
            item = new HashMap<String, String>();
            if (!groupkey.contains("历史")) {
                groupkey.add("历史");
                item.put("key", "历史");
                list.add(item);
            }
            item = new HashMap<String, String>();
            item.put("CityNameC", islandHistoryCities.get(j).getCityNameC());
            item.put("CityCode", islandHistoryCities.get(j).getCityCode());
            item.put("AirPortName", islandHistoryCities.get(j).getAirPortName());
            list.add(item);
        }
        // 加入热门
        for (int k = 0; k < islandHotCities.size(); k++) {
            item = new HashMap<String, String>();
            if (!groupkey.contains("热门")) {
                groupkey.add("热门");
                item.put("key", "热门");
                list.add(item);
            }
            item = new HashMap<String, String>();
            item.put("CityNameC", islandHotCities.get(k).getCityNameC());
            item.put("CityCode", islandHotCities.get(k).getCityCode());
            item.put("AirPortName", islandHotCities.get(k).getAirPortName());
            list.add(item);
        }
        // 加入所有国内城市
        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < inlandCities.size(); j++) {
                // A value whose text before the first "-" trims to "B" goes to section B.
                String key = inlandCities.get(j).getValue().split("-")[0].trim();

                if (key.equals(keys[i])) {
                    item = new HashMap<String, String>();
                    if (!groupkey.contains(key)) {
                        groupkey.add(key);
                        item.put("key", key);
                        list.add(item);
                    }
                    item = new HashMap<String, String>();
                    item.put("CityNameC", inlandCities.get(j).getCityNameC());
                    item.put("CityCode", inlandCities.get(j).getCityCode());
                    list.add(item);
                }

            }
        }
    }

    /**
     * Binds views used later by InitViewPagerGuonei and onClick, and must run before them.
     */
    private void InitTextView() {
        imageview1 = (ImageView) findViewById(R.id.imageview1);
        imageview2 = (ImageView) findViewById(R.id.imageview2);
        searchRay = (RelativeLayout) findViewById(R.id.searchRay);
        overlay = (TextView) findViewById(R.id.tvLetter);
        lv_showcity = (ListView) findViewById(R.id.listView);
        no_flight_lay = (LinearLayout) findViewById(R.id.no_flight_lay);
    }

    private void InitViewPagerGuonei() {
        myletterlistview = (MyLetterListView) findViewById(R.id.myletterlistview);
        // On each index touch, the matching header row is found, the list jumps to it, and the
        // letter is shown large. Cancelling the pending hide before posting a new one restarts the
        // 500 ms timer, so the overlay stays up while the finger keeps moving.
        myletterlistview.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (s.equalsIgnoreCase("热门")) {
                    s = "热门";
                } else if (s.equalsIgnoreCase("历史")) {
                    s = "历史";
                }
                // Header keys are unique because of the groupkey check in showgnName, so at most
                // one row matches. A letter with no section leaves the list where it is.
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, String> item = (HashMap<String, String>) list.get(i);
                    if (item.get("key") != null && item.get("key").equalsIgnoreCase(s)) {
                        int position = i;
                        lv_showcity.setSelection(position);
                        // For the hot and history sections the overlay text is set to empty, so
                        // only letters are shown large.
                        if (s.equalsIgnoreCase("热门") || s.equalsIgnoreCase("历史")) {
                            overlay.setVisibility(View.INVISIBLE);
                            s = "";
                        }
                        overlay.setText(s);
                        overlay.setTextSize(40);
                        overlay.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(overlayThread);
                        handler.postDelayed(overlayThread, 500);
                    }

                }

            }
        });

        adaptergn = new MyAdapter();

        adaptergn.notifyDataSetChanged();

        lv_showcity.setAdapter(adaptergn);

        // 监听lv_showcity上下滑动
        lv_showcity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int temp;
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:// 手指按下屏幕瞬间响应
                        dy = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:// 手指在屏幕上滑动时响应
                        if (ddy - dy > 0) {
                            temp = 1;
                        } else {
                            temp = 0;
                        }
                        if (ddy - dy != 0) {
                            if (flag == 0 || flag != temp) {
                                ddy = event.getRawY();

                                if (ddy - dy > 0) {
                                    searchlLayout.setVisibility(View.VISIBLE);
                                    city_etsoso.setFocusable(true);
                                    // Touching the search field switches to search mode like the
                                    // field's click branch in onClick. Returning false leaves the
                                    // touch to the EditText so it still focuses and fires its
                                    // click listener.
                                    city_etsoso.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            cancleText.setVisibility(View.VISIBLE);
                                            city_etsoso.setCursorVisible(true);
                                            city_etsoso.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                                            listViewall.setVisibility(View.VISIBLE);
                                            lv_showcity.setVisibility(View.GONE);
                                            hideLayout.setVisibility(View.GONE);
                                            cityLayout.setVisibility(View.GONE);
                                            myletterlistview.setVisibility(View.GONE);
                                            return false;
                                        }
                                    });

                                } else if (ddy - dy < 0) {
                                    searchlLayout.setVisibility(View.GONE);

                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
                return false;
            }

        });

        // Header rows are disabled by MyAdapter.isEnabled, so only city rows reach this handler.
        lv_showcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map map = (Map) parent.getItemAtPosition(position);
                // Header rows have no CityNameC, which is why this null check skips them.
                if (map.get("CityNameC") == null) {
                    Log.d(TAG, "空citynamec");
                } else {

                    citynamegn = map.get("CityNameC").toString();
                    Static.guoneicity = citynamegn;
                    citycode = map.get("CityCode").toString();
                    // 24-hour timestamp stored with the history entry. For example, 15:30 formats
                    // as "15:30:00".
                    SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());
                    String strs = d.format(curDate);
                    // The same map getView stored under tag_third for this row, so its name and
                    // code match what was displayed.
                    HashMap<String, String> map2 = (HashMap<String, String>) view.getTag(R.id.tag_third);
                    City city = new City();
                    gnDBHelper = new MyDBHelper();
                    String cityName = map2.get("CityNameC");
                    String cityCode = map2.get("CityCode");
                    city.setCityNameC(cityName);
                    city.setCityCode(cityCode);
                    city.setNowDate(strs);
                    // Saving here is what later makes the city appear in the history section
                    // returned by getHistoryCitys.
                    gnDBHelper.insertCity(city);

                    Log.d(TAG, "cityname=" + cityname + "citycode=" + citycode);
                    lv_showcity.setVisibility(lv_showcity.GONE);
                    Intent intent = new Intent(CityActivity.this, SearchFlightGuoJiActivity.class);
                    intent.putExtra("cityname", citynamegn);
                    intent.putExtra("citycode", citycode);
                    setResult(0, intent);
                    // getCallingActivity returns null unless this activity was started for a
                    // result, and toString is called on it, so callers must use
                    // startActivityForResult.
                    ComponentName callAc = CityActivity.this.getCallingActivity();
                    Log.d(TAG, callAc.toString());
                    Log.d(TAG, "setResult Success");
                    finish();

                }
            }
        });
    }

    /**
     * Holder for header rows, stored under tag_first.
     */
    class ViewHolderr {
        TextView text;
    }

    /**
     * Holder for city rows, stored under tag_second.
     */
    class ViewHolder2 {
        TextView tv_show_cityname;
        TextView tv_show_citycode;

    }

    @SuppressLint("DefaultLocale")
    private class MyAdapter extends BaseAdapter {

        final int TYPE_1 = 0;
        final int TYPE_2 = 1;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // 分组标题行不可点击
            if (groupkey.contains(((Map<String, String>) getItem(position)).get("key"))) {
                return false;
            } else {
                return super.isEnabled(position);
            }

        }

        @Override
        public int getItemViewType(int position) {

            HashMap<String, String> item = (HashMap<String, String>) getItem(position);
            Log.e("xiaosogn", groupkey.toString());

            // City rows have no "key", so item.get returns null. groupkey never holds null, so
            // contains(null) is false and the row becomes TYPE_2.
            return groupkey.contains(item.get("key")) ? TYPE_1 : TYPE_2;

        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderr vh = null;
            ViewHolder2 vh2 = null;
            int type = getItemViewType(position);
            // With getViewTypeCount returning 2, the ListView only recycles a view into a row of
            // the same type. This is why the holder can be read back from the tag matching the
            // type.
            if (convertView == null) {
                switch (type) {
                    case TYPE_1:
                        vh = new ViewHolderr();
                        convertView = LayoutInflater.from(CityActivity.this.getApplicationContext()).inflate(R.layout.city_group_list_item_tag, null);
                        vh.text = (TextView) convertView.findViewById(R.id.group_list_item_text);
                        convertView.setTag(R.id.tag_first, vh);
                        break;

                    case TYPE_2:
                        vh2 = new ViewHolder2();
                        convertView = LayoutInflater.from(CityActivity.this.getApplicationContext()).inflate(R.layout.city_showcity_item, null);
                        vh2.tv_show_cityname = (TextView) convertView.findViewById(R.id.tv_show_cityname);
                        vh2.tv_show_citycode = (TextView) convertView.findViewById(R.id.tv_show_citycode);
                        convertView.setTag(R.id.tag_second, vh2);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_1:
                        vh = (ViewHolderr) convertView.getTag(R.id.tag_first);
                        break;
                    case TYPE_2:
                        vh2 = (ViewHolder2) convertView.getTag(R.id.tag_second);
                        break;
                }
            }
            switch (type) {
                case TYPE_1:
                    HashMap<String, String> item = (HashMap<String, String>) getItem(position);
                    String cityName = item.get("key");
                    vh.text.setText(cityName);
                    // Storing the row's own map lets the click handler read back exactly the data
                    // this view shows.
                    convertView.setTag(R.id.tag_third, item);
                    break;
                case TYPE_2:
                    HashMap<String, String> item2 = (HashMap<String, String>) getItem(position);
                    String cityName2 = item2.get("CityNameC");
                    String cityCode = item2.get("CityCode");
                    vh2.tv_show_cityname.setText(cityName2);
                    vh2.tv_show_citycode.setText(cityCode);
                    convertView.setTag(R.id.tag_third, item2);
                    break;
            }

            return convertView;
        }

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Result code 3 marks a cancel, the same as the back key.
            case R.id.top_return: {
                Intent back_intent = new Intent();
                setResult(3, back_intent);
                finish();

            }
            break;
            // Leaves search mode: hides the keyboard, clears the field and brings back the
            // sectioned list and letter index. getCurrentFocus must return a view here, since its
            // window token is read.
            case R.id.cancleText:
                // 取消编辑框里面数据
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                city_etsoso.clearFocus();
                city_etsoso.setCursorVisible(false);
                city_etsoso.setText("");
                listViewall.setVisibility(View.GONE);
                hideLayout.setVisibility(View.VISIBLE);
                Realayout.setVisibility(View.VISIBLE);
                cancleText.setVisibility(View.GONE);
                myletterlistview.setVisibility(View.VISIBLE);
                no_flight_lay.setVisibility(View.GONE);
                lv_showcity.setVisibility(View.VISIBLE);

                break;

            // Enters search mode. setDataSource copies result as it is at that moment, which is
            // empty on the first tap, and only then is result refilled. The full list reaches the
            // adapter on the next beforeTextChanged.
            case R.id.city_etsos:
                cancleText.setVisibility(View.VISIBLE);
                city_etsoso.setCursorVisible(true);// 显示光标
                city_etsoso.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                listViewall.setVisibility(View.VISIBLE);
                lv_showcity.setVisibility(View.GONE);
                hideLayout.setVisibility(View.GONE);
                cityLayout.setVisibility(View.GONE);
                myletterlistview.setVisibility(View.GONE);
                alladapter = new MyAdapterAll(this);
                alladapter.setDataSource(result);
                listViewall.setAdapter(alladapter);
                result.clear();
                showAllCity();

                // Each tap on the field registers another watcher. After n taps, every edit runs n
                // watchers, each resetting the data source and filtering again.
                city_etsoso.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        // Re-copies result into the adapter before every edit, so the adapter
                        // starts from the full list rather than the last filtered subset.
                        alladapter.setDataSource(result);
                        listViewall.setAdapter(alladapter);
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        String ss = city_etsoso.getText().toString();
                        Log.e("ee", "ee");

                        // Set on every edit, each time replacing the previous listener, so clicks
                        // use the handler registered last.
                        listViewall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Map map = (Map) parent.getItemAtPosition(position);
                                if (map.get("CityNameC") == null) {
                                    Log.d(TAG, "空citynamec");
                                } else {
                                    citynamegn = map.get("CityNameC").toString();
                                    citycode = map.get("CityCode").toString();
                                    // 判断citycode 是国内 还是国际
                                    Log.e(TAG, "进入");
                                    gnDBHelper = new MyDBHelper();
                                    // A code with no name in the domestic database is treated as
                                    // international and stored through CityDBHelper. Otherwise it
                                    // is stored as a domestic history city.
                                    if (gnDBHelper.getCityName(ctx, citycode).equals("")) {
                                        Log.e(TAG, "国际" + citynamegn);
                                        // "hh" is the 12-hour clock with no AM/PM marker. For
                                        // example, 15:30 formats as "03:30:00", unlike the
                                        // domestic branch's "HH".
                                        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                                        Date curDate = new Date(System.currentTimeMillis());
                                        String strs = d.format(curDate);
                                        // The untagged view tag set in MyAdapterAll.getView,
                                        // holding that row's map.
                                        HashMap<String, String> map2 = (HashMap<String, String>) view.getTag();
                                        com.weldelia.app.international.entity.City city = new com.weldelia.app.international.entity.City();
                                        gjCityHelper = new CityDBHelper();
                                        String cityName = map2.get("CityNameC");
                                        city.setCityfullname(cityName);
                                        city.setNowdate(strs);
                                        gjCityHelper.insertCityGj(city);
                                        Log.d(TAG, "选择国际城市");
                                        Intent intent = new Intent(CityActivity.this, SearchFlightGuoJiActivity.class);
                                        // Keeps only the text before the first "(". For example,
                                        // "Name(XYZ)" returns "Name".
                                        intent.putExtra("cityname", citynamegn.split("\\(")[0]);
                                        intent.putExtra("citycode", citycode);
                                        intent.putExtra("citycode", citycode);
                                        setResult(0, intent);
                                        ComponentName callAc = CityActivity.this.getCallingActivity();
                                        Log.d(TAG, callAc.toString());
                                        Log.d(TAG, "setResult Success");
                                        finish();
                                    } else {
                                        Log.e(TAG + "国内", "国内" + citynamegn);
                                        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date curDate = new Date(System.currentTimeMillis());
                                        String strs = d.format(curDate);
                                        HashMap<String, String> map2 = (HashMap<String, String>) view.getTag();
                                        City city = new City();
                                        gnDBHelper = new MyDBHelper();
                                        String cityName = map2.get("CityNameC");
                                        String cityCode = map2.get("CityCode");
                                        city.setCityNameC(cityName);
                                        city.setCityCode(cityCode);
                                        city.setNowDate(strs);
                                        gnDBHelper.insertCity(city);

                                        Log.d(TAG + "国内", "选择国内城市");
                                        Intent intent = new Intent(CityActivity.this, SearchFlightGuoJiActivity.class);
                                        intent.putExtra("cityname", citynamegn);
                                        intent.putExtra("citycode", citycode);
                                        setResult(0, intent);
                                        ComponentName callAc = CityActivity.this.getCallingActivity();
                                        Log.d(TAG, callAc.toString());
                                        Log.d(TAG, "setResult Success");
                                        finish();
                                    }
                                }
                            }
                        });

                        // Filtering runs asynchronously, and the adapter's rows change only when
                        // publishResults runs.
                        alladapter.getFilter().filter(ss);
                        // 刷新界面
                        alladapter.notifyDataSetChanged();
                        myletterlistview.setVisibility(View.GONE);
                        // When the field is blank or only spaces, the delete button hides and the
                        // search list is replaced by an empty adapter. The cleared result does not
                        // limit later searches, which run on the listFilter snapshot.
                        if (city_etsoso.getText().toString().trim().length() == 0
                                && !result.contains(city_etsoso.getText().toString().trim().length())) {
                            btn_del.setVisibility(View.GONE);

                            result.clear();
                            alladapter = new MyAdapterAll(CityActivity.this);
                            alladapter.setDataSource(result);

                            listViewall.setAdapter(alladapter);
                            no_flight_lay.setVisibility(View.GONE);

                        } else {
                            btn_del.setVisibility(View.VISIBLE);
                        }
                    }
                });

                break;
            // setText("") also triggers the registered watchers. After that, result is emptied and
            // the search list is cleared.
            case R.id.btn_delete_copy:
                city_etsoso.setText("");
                result.clear();
                alladapter = new MyAdapterAll(this);
                alladapter.setDataSource(result);
                listViewall.setAdapter(alladapter);
                no_flight_lay.setVisibility(View.GONE);

                break;

        }

    }

    /**
     * Plain Runnable run on handler's main thread, not a separate thread, so it can touch the
     * overlay view.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }

    }

    /**
     * result is the list currently displayed, replaced by each filter pass, while datasource keeps
     * the list that was passed in. getView builds a new row every time.
     */
    public class MyAdapterAll extends BaseAdapter implements Filterable {
        List<Map<String, String>> datasource;
        private Context contexts;
        private List<Map<String, String>> result;
        Filter filter = null;
        private TextView tv_show_cityname, tv_show_airport, tv_show_citycode;

        public MyAdapterAll(Context context) {
            this.contexts = context;

        }

        @Override
        public int getCount() {

            // result is null until setDataSource is called, so the list shows zero rows before
            // that.
            return result == null ? 0 : result.size();
        }

        @Override
        public Object getItem(int position) {

            return result != null ? result.get(position) : null;
        }

        public void setDataSource(List<Map<String, String>> datasource) {
            this.datasource = datasource;
            // Copying the outer list means filter results replacing result leave the caller's list
            // intact. The maps inside are still shared.
            this.result = new ArrayList<Map<String, String>>(datasource);

            notifyDataSetChanged();

        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, String> item = (HashMap<String, String>) getItem(position);

            // convertView is ignored, so every call inflates a new row view.
            View view = LayoutInflater.from(CityActivity.this.getApplicationContext()).inflate(R.layout.city_showcity_item, null);
            tv_show_cityname = (TextView) view.findViewById(R.id.tv_show_cityname);
            tv_show_citycode = (TextView) view.findViewById(R.id.tv_show_citycode);
            tv_show_airport = (TextView) view.findViewById(R.id.tv_show_ariport);
            String cityName = item.get("CityNameC");
            String cityCode = item.get("CityCode");
            tv_show_cityname.setText(cityName);
            tv_show_citycode.setText(cityCode);
            // Tagged without an id. The search click handler reads this map back with getTag().
            view.setTag(item);
            return view;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call, but listFilter is an activity field, so all of
            // them share one snapshot.
            filter = new Filter() {

                @SuppressWarnings("unchecked")
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<Map<String, String>> FilteredArrList = new ArrayList<Map<String, String>>();
                    // Taken once from whatever result holds on the first filter call. A later
                    // setDataSource does not change what is searched.
                    if (listFilter == null) {

                        listFilter = new ArrayList<Map<String, String>>(result);
                    }
                    // An empty query returns the whole snapshot and sends no message, so the
                    // no-result layout keeps its last state.
                    if (constraint == null || constraint.length() == 0) {

                        results.count = listFilter.size();
                        results.values = listFilter;
                    } else {
                        // Matching is a case-insensitive substring test on name, code or PingYin.
                        // For example, "sha" matches any city whose PingYin contains "Sha". Every
                        // row needs all three values, since toString is called on each.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < listFilter.size(); i++) {
                            String cityname = listFilter.get(i).get("CityNameC").toString();

                            String citycode = listFilter.get(i).get("CityCode").toString();
                            pingyin = listFilter.get(i).get("PingYin").toString();
                            if (cityname.toLowerCase().contains(constraint.toString()) || citycode.toLowerCase().contains(constraint.toString())
                                    || pingyin.toLowerCase().contains(constraint.toString())) {
                                FilteredArrList.add(listFilter.get(i));
                            }
                        }
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;

                        // Any match sends message 2, which hides the no-result layout. Zero
                        // matches send message 1, which shows it.
                        if (results.count >= 1 || results.values.equals(constraint.toString())) {
                            Log.e("xiao", "有结果时进入");
                            Message msg = new Message();
                            msg.what = 2;
                            // performFiltering runs on a worker thread, so the visibility changes
                            // are sent to the handler instead of touching views here.
                            handlers.sendMessage(msg);

                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            handlers.sendMessage(msg);
                            Log.e("xiaosong", results.count + "无结果时大印sss");
                        }

                    }
                    return results;
                }

                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread and swaps the displayed rows for the filtered list.
                    result = (List<Map<String, String>>) results.values;
                    notifyDataSetChanged();
                }
            };
            return filter;

        }
    }

    /**
     * Applies search-state visibility on the main thread. Both cases keep the sectioned list
     * hidden, and only case 1 shows the no-result layout.
     */
    private Handler handlers = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    lv_showcity.setVisibility(View.GONE);
                    no_flight_lay.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    lv_showcity.setVisibility(View.GONE);
                    no_flight_lay.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Stops the location client only if one is held and running, then drops the reference.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
            mLocClient = null;
        }
    }

}

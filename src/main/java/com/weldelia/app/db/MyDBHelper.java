/*
 * Reads a city catalogue from the local SQLite file address.db and keeps a short recent-city
 * history table, cityhistorygn. Each read method first calls DBHelper.getOrOpenDB, which opens one
 * writable database on first use, keeps it in the static db field shared by all MyDBHelper
 * instances, and re-runs the create-if-not-exists for the history table. Queries map cursor rows
 * onto City objects by column name and close the cursor before returning. insertCity writes
 * through that same static db without opening it, so a read method must have run before it.
 */
package com.weldelia.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldelia.app.entity.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDBHelper {

    private static final int VERSION = 1;
    /**
     * Shared by every MyDBHelper instance; null until the first getOrOpenDB call, then reused for
     * the life of the process.
     */
    private static SQLiteDatabase db = null;

    Context context;
    /**
     * A bare file name, so Android resolves it inside the app's own databases directory.
     */
    private static final String DBNAME="address.db";
    //获取城市信息列表
    public List<City> getCitys(Context context){
        List<City> citys = new ArrayList<City>();
        db = DBHelper.getOrOpenDB(context);
        String sql = "select * from city";
        // Returns every row of city in storage order; an empty table gives an empty list, never
        // null.
        Cursor cursor = db.rawQuery(sql, null);
        while(cursor.moveToNext()){
            City city = new City();
            city.setId(cursor.getString(cursor.getColumnIndex("id")));
            city.setCityNameC(cursor.getString(cursor.getColumnIndex("CityNameC")));
            city.setCityCode(cursor.getString(cursor.getColumnIndex("CityCode")));
            city.setAirPortName(cursor.getString(cursor.getColumnIndex("AirPortName")));
            city.setCityNameE(cursor.getString(cursor.getColumnIndex("CityNameE")));
            city.setIsHot(cursor.getString(cursor.getColumnIndex("IsHot")));
            city.setValue(cursor.getString(cursor.getColumnIndex("Value")));
            // IsUse is the only column here read as an int rather than a string.
            city.setIsUse(cursor.getInt(cursor.getColumnIndex("IsUse")));
            citys.add(city);
        }

        cursor.close();

        return citys;

    }
    //读取Value列，返回的map为空
    public Map<String, List<String>> getValues(Context context){
        Map<String, List<String>> values = new HashMap<String, List<String>>();
        List<String> list = new ArrayList<String>();
        db = DBHelper.getOrOpenDB(context);
        String sql = "select Value from city";
        Cursor cursor = db.rawQuery(sql, null);
        while(cursor.moveToNext()){
            list.add(cursor.getString(0));
        }
        cursor.close();

        return values;
    }
    //获取热门城市
    public List<City> getHotCitys(Context context){
        List<City> hotcitys = new ArrayList<City>();
        db = DBHelper.getOrOpenDB(context);
        // IsHot has text affinity, so SQLite compares the literal 1 as text and rows holding '1'
        // match.
        String sql = "select * from city where IsHot = 1";
        Cursor cursor = db.rawQuery(sql, null);
        while(cursor.moveToNext()){
            City hotCity = new City();
            hotCity.setId(cursor.getString(cursor.getColumnIndex("id")));
            hotCity.setCityNameC(cursor.getString(cursor.getColumnIndex("CityNameC")));
            hotCity.setCityCode(cursor.getString(cursor.getColumnIndex("CityCode")));
            hotCity.setAirPortName(cursor.getString(cursor.getColumnIndex("AirPortName")));
            hotCity.setCityNameE(cursor.getString(cursor.getColumnIndex("CityNameE")));
            hotCity.setIsHot(cursor.getString(cursor.getColumnIndex("IsHot")));
            hotCity.setValue(cursor.getString(cursor.getColumnIndex("Value")));
            hotCity.setIsUse(cursor.getInt(cursor.getColumnIndex("IsUse")));
            hotcitys.add(hotCity);
        }
        cursor.close();

        return hotcitys;
    }
    //获取机场名称
    public String getAirport(Context context,String cityName){
        String airport = new String();
        db = DBHelper.getOrOpenDB(context);
        String sql = "select AirPortName from city where CityCode = ?";
        // String.valueOf on a null argument yields the text "null", which is then searched for
        // literally; the value is matched against CityCode, and when several rows match only the
        // first is used.
        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(cityName)});

        // With no matching row the empty string from above is returned, not null.
        if(cursor.moveToFirst()){
            airport = cursor.getString(0);
        }
        cursor.close();
        return airport;
    }
    //获取城市名称
    public String getCityName(Context context,String cityCode){
        String cityname = new String();
        db = DBHelper.getOrOpenDB(context);
        String sql = "select CityNameC from city where CityCode = ?";
        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(cityCode)});

        if(cursor.moveToFirst()){
            cityname = cursor.getString(0);
        }
        cursor.close();
        return cityname;
    }
    //获取城市编号
    public String getCityCode(Context context,String cityName){
        String citycode = "";
        db = DBHelper.getOrOpenDB(context);
        String sql = "select CityCode from city where CityNameC = ?";
        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(cityName)});

        if(cursor.moveToFirst()){
            citycode = cursor.getString(0);
        }
        cursor.close();
        return citycode;
    }
    //获取历史城市信息
    public List<City> getHistoryCitys(Context context){
        List<City> historycitys = new ArrayList<City>();
        db = DBHelper.getOrOpenDB(context);
        // Newest three first, but NowDate is compared as text, so this order is by time only when
        // the stored date strings sort lexically, e.g. "2-digit month/day, year first" formats.
        String sql = "select * from cityhistorygn order by NowDate desc Limit 3 offset 0 ";
        Cursor cursor = db.rawQuery(sql, null);
        while(cursor.moveToNext()){
            // Only four fields are filled; id, IsHot, Value and the other City fields keep their
            // defaults.
            City hotCity = new City();
            hotCity.setCityNameC(cursor.getString(cursor.getColumnIndex("CityNameC")));
            hotCity.setCityCode(cursor.getString(cursor.getColumnIndex("CityCode")));
            hotCity.setAirPortName(cursor.getString(cursor.getColumnIndex("AirPortName")));
            hotCity.setNowDate(cursor.getString(cursor.getColumnIndex("NowDate")));
            historycitys.add(hotCity);
        }
        cursor.close();

        return historycitys;
    }
    //插入城市信息
    public void insertCity(City city){
        ContentValues values = new ContentValues();
        values.put("CityNameC", city.getCityNameC());
        values.put("CityCode", city.getCityCode());
        values.put("NowDate",city.getNowDate());
        values.put("AirPortName", city.getAirPortName());

        try{
            // replace is INSERT OR REPLACE; because CityNameC is the primary key, choosing a city
            // already in history overwrites its row (refreshing NowDate) instead of adding a
            // second one.
            db.replace("cityhistorygn", null, values);
            Log.d("MyDBhelper","insert success");
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Opens address.db at schema version 1; used only through the static getOrOpenDB.
     */
    private static class DBHelper extends SQLiteOpenHelper {


        /**
         * CityNameC as primary key limits history to one row per Chinese city name.
         */
        public static final String CITYHISTORYGN = "create table if not exists "
                + "cityhistorygn("
                + "CityNameC varchar(255) " + " PRIMARY KEY, "
                + "CityCode\tvarchar(255), "
                + "NowDate varchar(255), "
                + "AirPortName\tvarchar(255) " + ") ";

        public static final String CITY = "create table if not exists "
                + "city("
                +"CityNameC\tvarchar(255), "
                +"CityNameE\tvarchar(255), "
                +"CityCode\tvarchar(255), "
                +"IsHot varchar(255), "
                +"Value\tvarchar(255), "
                +"IsUse\tvarchar(255), "
                +"AirPortName\tvarchar(255) " + ") ";

        private DBHelper(Context context) {
            super(context, DBNAME, null, 1);
        }
        private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
        public static SQLiteDatabase getOrOpenDB(Context context){
            // Only the first call builds a helper; later calls ignore their context and reuse the
            // stored database.
            if (db == null) {
                DBHelper dbHelper = new DBHelper(context);
                db = dbHelper.getWritableDatabase();
            }
            // Runs on every call so the history table exists even when the file already existed
            // and onCreate never ran for it.
            db.execSQL(CITYHISTORYGN);
            return db;
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CITYHISTORYGN);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db  , int oldVersion , int newVersion) {
            // An upgrade drops and recreates only the history table, losing recent cities; the
            // city table is left as is.
            String sql2 = "drop table if exists " + "cityhistorygn";
            db.execSQL(sql2);
            onCreate(db);
        }
    }




}

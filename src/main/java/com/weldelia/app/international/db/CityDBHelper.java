/*
 * Reads international city, country, airport and airline lookup data from a SQLite database, and
 * records recently searched cities. Every query method first calls DBHelper.getOrOpenDB, which
 * opens a writable handle once, caches it in the shared static db field, and makes sure the citygj
 * history table exists. Each lookup runs parameterized SQL, maps the cursor rows onto City objects
 * or strings, and closes the cursor before returning. insertCityGj uses the cached handle without
 * opening it, so a query method must have run earlier in the process or the insert does not
 * happen.
 */
package com.weldelia.app.international.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldelia.app.international.entity.City;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 国际机票城市数据库
 *
 */
public class CityDBHelper {
	/**
	 * Database file name and schema version given to SQLiteOpenHelper; raising VERSION makes
	 * onUpgrade drop and rebuild citygj.
	 */
	private final static String DBNAME = "inter_address.db";
	private final static int VERSION = 1;
	/**
	 * Static, so every CityDBHelper instance shares one handle; only getOrOpenDB assigns it, and
	 * nothing here closes it.
	 */
	private static SQLiteDatabase db = null;
	Context context;

	/**
	 * 获得所有的国际城市数据
	 *
	 * @param context
	 * @return
	 */
	public List<City> getCitys(Context context) {
		List<City> citys = new ArrayList<City>();
		db = DBHelper.getOrOpenDB(context);
		String sql = "select * from inter_cities";
		Cursor cursor = db.rawQuery(sql, null);
		// Builds one City per row of inter_cities, reading each column by name, including PingYin.
		while (cursor.moveToNext()) {
			City city = new City();
			city.setCityfullname(cursor.getString(cursor
					.getColumnIndex("cityfullname")));
			city.setCitychinesename(cursor.getString(cursor
					.getColumnIndex("CityChineseName")));
			city.setCityengLishname(cursor.getString(cursor
					.getColumnIndex("CityEnglishName")));
			city.setCitycode(cursor.getString(cursor.getColumnIndex("CityCode")));
			city.setValue(cursor.getString(cursor.getColumnIndex("Value")));
			city.setIshot(cursor.getString(cursor.getColumnIndex("IsHot")));
			city.setPingyin(cursor.getString(cursor.getColumnIndex("PingYin")));
			citys.add(city);
		}
		cursor.close();
		return citys;
	}

	/**
	 * 查询国家的名称
	 *
	 * @param context
	 * @return
	 */
	public List<String> getCountryNames(Context context) {
		LinkedList<String> counterys = new LinkedList<String>();
		db = DBHelper.getOrOpenDB(context);
		String sql = "select CountryName from tbl_countries";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor
					.getColumnIndex("CountryName"));
			counterys.add(name);
		}
		cursor.close();
		// Added at the head after the query, so it always comes first and the list is never empty,
		// even when tbl_countries has no rows.
		counterys.addFirst("中国");
		return counterys;
	}

	/**
	 * 查询国家的编号
	 *
	 * @param context
	 * @return
	 */
	public String getCountryCode(Context context, String cname) {
		String sql = "Select CountryCode from tbl_countries where CountryName=?";
		db = DBHelper.getOrOpenDB(context);
		// String.valueOf turns a null name into the text "null", which is then matched literally.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(cname) });
		String code = new String();
		// Each row overwrites code, so with several matches the last row wins; with none the empty
		// string is returned.
		while (cursor.moveToNext()){
			 code = cursor.getString(cursor.getColumnIndex("CountryCode"));
		}
		cursor.close();
		return code;

	}

	/**
	 * 查询编号对应的国家名称; no match returns an empty string.
	 *
	 * @param context
	 * @return
	 */
	public String getCountryName(Context context, String code) {
		String sql = "Select CountryName from tbl_countries where CountryCode=?";
		db = DBHelper.getOrOpenDB(context);
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(code) });
		String name = new String();
		// Same pattern as getCountryCode: the last match wins, and no match leaves the empty
		// string.
		while (cursor.moveToNext()){
			 name = cursor.getString(cursor.getColumnIndex("CountryName"));
		}
		cursor.close();
		return name;
	}

	/**
	 * 获得所有的国际热门城市数据（单纯显示城市名即可）
	 *
	 * @param context
	 * @return
	 */
	public List<City> getHotCitys(Context context) {
		List<City> hotcitys = new ArrayList<City>();
		db = DBHelper.getOrOpenDB(context);
		// Only the name column is selected, and distinct folds repeated names, so the other City
		// fields stay unset.
		String sql = "select distinct cityfullname from inter_cities where IsHot=1";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			City hotCity = new City();
			hotCity.setCityfullname(cursor.getString(cursor
					.getColumnIndex("cityfullname")));
			hotcitys.add(hotCity);
		}
		cursor.close();
		return hotcitys;
	}

	/**
	 * 获得所有的国际热门城市所有数据（多选城市时使用）
	 *
	 * @param context
	 * @return
	 */
	public List<City> getHotCitysY(Context context) {
		List<City> hotcitys = new ArrayList<City>();
		db = DBHelper.getOrOpenDB(context);
		// Same rows as getHotCitys but with all columns mapped; unlike getCitys, PingYin is not
		// read.
		String sql = "select * from inter_cities where IsHot=1";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			City hotCity = new City();
			hotCity.setCityfullname(cursor.getString(cursor
					.getColumnIndex("cityfullname")));
			hotCity.setCitychinesename(cursor.getString(cursor
					.getColumnIndex("CityChineseName")));
			hotCity.setCityengLishname(cursor.getString(cursor
					.getColumnIndex("CityEnglishName")));
			hotCity.setCitycode(cursor.getString(cursor.getColumnIndex("CityCode")));
			hotCity.setValue(cursor.getString(cursor.getColumnIndex("Value")));
			hotCity.setIshot(cursor.getString(cursor.getColumnIndex("IsHot")));
			hotcitys.add(hotCity);
		}
		cursor.close();
		return hotcitys;
	}

	/**
	 * 通过airportcode获取机场中文名称，查不到时返回传入的代码
	 *
	 * @param airportcode
	 * @return
	 */
	public String getAirportName(Context context, String airportcode) {
		db = DBHelper.getOrOpenDB(context);
		String sql = "select airportchinesename from cities_all where airportcode= ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(airportcode) });
		// Only the first match is used; with no match the code passed in is returned, e.g. an
		// unknown "XYZ" comes back as "XYZ".
		if (cursor.moveToFirst()) {
			String airportchinesename = cursor.getString(0);
			airportcode = airportchinesename;
		}
		cursor.close();
		return airportcode;
	}

	/**
	 * 获取历史查询的城市数据信息
	 *
	 * @param context
	 * @return
	 */
	public List<City> getHistoryGjCitys(Context context) {
		List<City> historycity = new ArrayList<City>();

		db = DBHelper.getOrOpenDB(context);
		// The three most recent entries; nowdate is varchar, so the order comes from text
		// comparison.
		String sql = "select * from citygj order by nowdate desc Limit 3 offset 0 ";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			City city = new City();
			city.setCityfullname(cursor.getString(cursor
					.getColumnIndex("cityfullname")));
			city.setNowdate(cursor.getString(cursor.getColumnIndex("nowdate")));
			historycity.add(city);
		}
		cursor.close();
		return historycity;
	}

	/**
	 * 通过航空公司代码获取中文名称，查不到时返回传入的代码
	 */
	public String getAirlineName(Context context, String CorpCode) {
		db = DBHelper.getOrOpenDB(context);
		String sql = "select CHName from inter_airline where CorpCode= ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(CorpCode) });
		// Same fallback: with no matching CorpCode, the code passed in is returned.
		if (cursor.moveToFirst()) {
			String CHName = cursor.getString(0);
			CorpCode = CHName;
		}
		cursor.close();
		return CorpCode;
	}


	/**
	 * Reverse of getAirlineName: finds the CorpCode in inter_airline for a Chinese airline name,
	 * or the empty string if there is none.
	 */
	public String getAirportCode(Context context, String name) {
		String airportcode = new String();
		db = DBHelper.getOrOpenDB(context);
		String sql = "select CorpCode from inter_airline where  CHName= ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name) });
		if (cursor.moveToFirst()) {
			airportcode = cursor.getString(0);
			Log.d("CityDBHelper", "查询航空公司三字码：" + airportcode);
		}
		cursor.close();
		return airportcode;
	}

	/**
	 * 查重，显示城市名称，查不到时返回传入的代码
	 *
	 * @param airportcode
	 * @return
	 */
	public String getCityName(Context context, String airportcode) {
		db = DBHelper.getOrOpenDB(context);
		// distinct folds repeated names for one code, and the first row is taken; otherwise the
		// code passed in is returned.
		String sql = "select distinct citychinesename from cities_all where airportcode=  ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(airportcode) });
		if (cursor.moveToFirst()) {
			String name = cursor.getString(0);
			airportcode = name;
		}
		cursor.close();
		return airportcode;
	}


	/**
	 * Returns the first CityCode for the Chinese name, or "" when no row matches.
	 */
	public String getCityGjCode(Context context, String citychinesename) {
		String citycode = "";
		db = DBHelper.getOrOpenDB(context);
		String sql = "select CityCode from inter_cities where CityChineseName= ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(citychinesename) });
		if (cursor.moveToFirst()) {
			citycode = cursor.getString(0);
		}
		cursor.close();

		return citycode;
	}

	/**
	 * 获取国际出发/到达城市名称
	 *
	 * @param context
	 * @return
	 */
	public String getCityGjName(Context context, String citygocodegj) {
		String citygjname = "";
		db = DBHelper.getOrOpenDB(context);
		// 查询数据库的语句
		String sql = "select CityChineseName from inter_cities where CityCode= ?";
		Cursor cursonr = db.rawQuery(sql, new String[] { String.valueOf(citygocodegj) });
		// On a fresh cursor, moveToNext lands on the first row, so only the first match is used.
		if (cursonr.moveToNext()) {
			citygjname = cursonr.getString(0);
		}
		cursonr.close();
		return citygjname;

	}

	/**
	 * 国际 - 插入历史查询城市的数据库
	 *
	 * @param city
	 */
	public void insertCityGj(City city) {
		// 如果存在执行覆盖操作，不存在执行插入操作

		ContentValues values = new ContentValues();
		values.put("cityfullname", city.getCityfullname());
		values.put("nowdate", city.getNowdate());
		try {
			// cityfullname is the primary key, so searching the same city again replaces its row
			// with the new nowdate instead of adding a duplicate; errors are printed and not
			// rethrown.
			db.replace("citygj", null, values);
			Log.d("CityDBHelper", "insert success");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens inter_address.db and owns the citygj schema; reached only through getOrOpenDB.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		private DBHelper(Context context) {
			super(context, DBNAME, null, VERSION);
		}

		private DBHelper(Context context, String name,
						 SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);

		}

		/**
		 * History table keyed by city name, which is what lets replace overwrite an earlier entry.
		 */
		public static final String CITY = "create table if not exists citygj(" + "cityfullname varchar(255)  PRIMARY KEY, "
				+ "nowdate varchar(255) ) ";

		/**
		 * 获取或打开数据库
		 *
		 * @return SQLiteDatabase
		 */
		public static SQLiteDatabase getOrOpenDB(Context context) {
			// Opens lazily, using the Context of the first call; later calls reuse the cached
			// handle.
			if (db == null) {
				db = new DBHelper(context).getWritableDatabase();
			}
			// Runs on every call, so citygj exists even in a database file whose onCreate never
			// ran; when the table already exists, nothing changes.
			db.execSQL(CITY);
			return db;
		}

		/**
		 * 在1版本数据库新增表
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			//航班查询 - 城市信息表
			db.execSQL(CITY);
		}

		/**
		 * 升级时删除历史城市表后重建
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 最简单的办法就是删除这个表(版本升高后),在新建
			String sql = "drop table if exists citygj";
			// Dropping the table before onCreate rebuilds it, so all search history is lost on a
			// version change.
			db.execSQL(sql);
			onCreate(db);
		}
	}
}

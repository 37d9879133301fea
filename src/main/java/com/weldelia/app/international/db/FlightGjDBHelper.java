/*
 * Caches an international flight search result in a local SQLite database and reads it back
 * filtered and ordered. insertDatas opens the shared database through DBHelper, which empties and
 * recreates the flightInfo and Seg tables, then writes each flight and its segments in one
 * transaction. The read methods query flightInfo, or whatever table expression the caller passes,
 * and map each row to a FlightInfoEntity. setFlightInfoSeg then attaches the Seg rows whose
 * TimeForeignKey matches. Every method uses the static db handle, so insertDatas must run before
 * any read.
 */
package com.weldelia.app.international.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldelia.app.international.entity.FlightInfoEntity;
import com.weldelia.app.international.entity.SegEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 国际查询的数据库管理类
 * 包括筛选、排序
 */
public class FlightGjDBHelper {

	/**
	 * Complementary filters on column C: the first matches rows whose value is C or F, the second
	 * the remaining values; a NULL in C matches neither.
	 */
	public static final String C_I = "C in ('C','F')";
	public static final String C_II = "C not in ('C','F')";
	/**
	 * Departure-time windows for getChangFlight's time list, compared as text (stime matches the
	 * Stime column because SQLite names are case-insensitive), so Stime must be zero-padded HH:mm.
	 * Bounds are inclusive, so a 12:00, 13:00 or 19:00 departure falls into two adjacent windows.
	 */
	public static final String TIME_zs = "stime>=\"06:00\" and stime<=\"12:00\"";
	public static final String TIME_zw = "stime>=\"12:00\" and stime<=\"13:00\"";
	public static final String TIME_xw = "stime>=\"13:00\" and stime<=\"19:00\"";
	public static final String TIME_ws = "stime>=\"19:00\" and stime<=\"24:00\"";

	/**
	 * Schema version passed to SQLiteOpenHelper; it is read only when DBHelper is constructed,
	 * which happens once while the shared db stays non-null.
	 */
	private static int VERSION = 3;

	public static int getVERSION() {
		return VERSION;
	}

	/**
	 * Adds the distance between the current and the given value, so the version never decreases:
	 * from 3, passing 5 gives 5, and passing 1 also gives 5.
	 */
	public void setVERSION(int vERSION) {
		int i = Math.abs(FlightGjDBHelper.VERSION - vERSION);
		FlightGjDBHelper.VERSION += i;
	}

	/**
	 * Creates the two tables of FlightGj.db; onUpgrade drops both and rebuilds them through
	 * onCreate, discarding their rows.
	 */
	private static class DBHelper extends SQLiteOpenHelper {

		/**
		 * One row per flight; TimeForeignKey links it to its rows in Seg. Pc and Tx are float, so
		 * min(Pc) compares numerically, while most other prices are stored as text.
		 */
		public static final String SQL_FLIGHT = "create table if not exists flightInfo(" //存储机票信息的表
				+ "Arr	varchar(255), Corp   varchar(255), ChdPc	varchar(255), ChdTx varchar(255), "
				+ "ChdTt	varchar(255), CTp	varchar(255), Dep	varchar(255), Pc	float, Stime   varchar(255), "
				+ "Etime   varchar(255), Tx   float, Tt   varchar(255), HanShui varchar(255), EndPrice varchar(255), InfPc   varchar(255), "
				+ "InfTx   varchar(255), InfTt   varchar(255), Fb	varchar(255), S	varchar(255), EP	varchar(255), "
				+ "ED	varchar(255), D   varchar(255), SortD   Float, IsTran Integer, TimeForeignKey varchar(255)) ";

		/**
		 * One row per flight segment; several rows may share a TimeForeignKey, which is how
		 * setFlightInfoSeg groups them back under their flight.
		 */
		public static final String SQL_SEG = "create table if not exists Seg(" //存储Seg的表
				+ "id   PRIMARY KEY, Corp   varchar(255), Arr	varchar(255), ArrTm	varchar(255), "
				+ "Days	varchar(255), ArrT	varchar(255), CC	varchar(255), CL	varchar(255), CN 	varchar(255), "
				+ "Dep varchar(255), DepTm	varchar(255), DepT	 varchar(255), Md	varchar(255), No	varchar(255), "
				+ "Ts	varchar(255), SrN	varchar(255), M varchar(255), StopNo varchar(255), SecNo varchar(255),"
				+ "TimeForeignKey varchar(255))";

		public DBHelper(Context context) {
			super(context, "FlightGj.db", null, VERSION);
		}

		/**
		 * Opens the database once and caches it in the outer static db, but drops and recreates
		 * both tables on every call, so each call discards everything inserted before.
		 */
		public static SQLiteDatabase getOrOpenDB(Context context) {
			if (db == null) {
				db = new DBHelper(context).getWritableDatabase();
			}
			String sql1 = "drop table if exists flightInfo";
			String sql3 = "drop table if exists Seg";
			db.execSQL(sql1);
			db.execSQL(sql3);
			db.execSQL(SQL_FLIGHT);
			db.execSQL(SQL_SEG);
			return db;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_FLIGHT);
			db.execSQL(SQL_SEG);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String sql1 = "drop table if exists flightInfo";
			String sql2 = "drop table if exists Seg";
			db.execSQL(sql1);
			db.execSQL(sql2);
			onCreate(db);
		}
	}

	/**
	 * Single handle shared by every method; it stays null until insertDatas runs, and the read
	 * methods use it without opening it.
	 */
	private static SQLiteDatabase db = null;

	/**
	 * 插入整条信息
	 */
	public void insertDatas(Context context, List<FlightInfoEntity> flitersFlights) {
		// Opening wipes the tables first, so the list passed here replaces any earlier result
		// rather than adding to it.
		db = DBHelper.getOrOpenDB(context);
		insertFlight(flitersFlights);
	}

	/**
	 * 获取最低价格
	 */
	public String getMinPrice()
	{
		// An aggregate without GROUP BY always yields exactly one row, so moveToNext succeeds even
		// on an empty table; min(Pc) is then NULL and this returns null. The result column is
		// named by the expression text min(Pc).
		Cursor c = db.query("flightInfo", new String[]{"min(Pc)"}, null, null, null, null, null);
		c.moveToNext();
		String min = c.getString(c.getColumnIndex("min(Pc)"));
		return min;
	}
	
	/**
	 * 获取不重复的Corp列表
	 */
	public List<String> getCompanyGjCode(String sql)
	{
		List<String> list = new ArrayList<String>();
		
		// The sql argument is used as the table name; putting distinct in the column list makes
		// the statement SELECT distinct Corp, and the result column is named Corp.
		Cursor c = db.query(sql, new String[]{"distinct Corp"}, null, null, null, null, null);
		
		while(c.moveToNext())
		{
			String corp = c.getString(c.getColumnIndex("Corp"));
			list.add(corp);
			Log.d("Corp", "corp为："+corp);
		}
		return list;
	}

	/**
	 * 通过时间、航空公司、是否经停获取筛选内容
	 * @param sql 语句
	 * @param time 起飞时间
	 * @param Company 航空公司
	 * @param isTran 是否经停
	 */
	public List<FlightInfoEntity> getChangFlight(String sql, List<String> time, List<String> Company, String isTran){
		// Builds one WHERE clause from up to three optional parts joined by and. Time windows are
		// inlined as OR-ed SQL from the TIME_ constants, while carriers and the transfer flag are
		// bound as ? arguments. Example: time [TIME_zs, TIME_ws], Company [A, B] and isTran 1 give
		// (zs-window or ws-window) and Corp in (?,?) and IsTran = ? with arguments A, B, 1.
		List<FlightInfoEntity> list = new ArrayList<FlightInfoEntity>();

		String selection = "";
		List<String> selectionArgs = new ArrayList<String>();

		if(time != null && time.size() != 0)
		{
			selection += "(";
			for (String s:time) {
				Log.i("s:",s);
				selection += s + " or ";
			}
			if (!time.isEmpty()) {
				// Drops the trailing " or " (four characters) left by the loop.
				selection = selection.substring(0, selection.length() - 4);
			}

			selection += ")";
		}
		if(Company != null && Company.size() != 0)
		{
			// The and is added only when a time group precedes the carrier list.
			if(time != null && time.size() != 0){
				selection += " and ";
			}
			selection += " Corp in (";
			for (String c : Company) {
				selection += "?,";
				selectionArgs.add(c);
			}
			// Drops the trailing comma, turning ?,?, into ?,?.
			selection = selection.substring(0, selection.length() - 1);
			selection += ")";
		}
		if (isTran != null && !isTran.equals(""))
		{
			// The and is added only if a time or carrier part was written before.
			if ((Company != null && Company.size() != 0) || (time != null && time.size() != 0))
			{
				selection += " and ";
			}
			selection += "IsTran = ?";
			selectionArgs.add(isTran);
		}

		Log.i("selection:", selection.toString());
		Log.d("sql",sql.toString());
		Log.d(selection,selection.toString());
		String exSql = "select *,datetime(Stime) s form flightInfo where " + selection + " order by s";
		Log.d("查询数据库的语句", exSql);

		// With all three filters absent, selection stays empty and the query gets no WHERE clause,
		// so it returns every row. Ordering by Stime as text is chronological for zero-padded
		// HH:mm values.
		Cursor c = db.query(sql, new String[] { "*,Stime" }, selection,
				selectionArgs.toArray(new String[selectionArgs.size()]), null, null, "Stime");
		Log.e("text:", "" + c);
		Log.i("selection2:", selection.toString());
		while(c.moveToNext())
		{
			FlightInfoEntity f = new FlightInfoEntity();
			f.setArr(c.getString(c.getColumnIndex("Arr")));
			f.setCorp(c.getString(c.getColumnIndex("Corp")));
			f.setChdPc(c.getString(c.getColumnIndex("ChdPc")));
			f.setChdTt(c.getString(c.getColumnIndex("ChdTt")));
			f.setChdTx(c.getString(c.getColumnIndex("ChdTx")));
			f.setCTp(c.getString(c.getColumnIndex("CTp")));
			f.setDep(c.getString(c.getColumnIndex("Dep")));
			f.setPc(c.getString(c.getColumnIndex("Pc")));
			f.setStime(c.getString(c.getColumnIndex("Stime")));
			f.setEtime(c.getString(c.getColumnIndex("Etime")));
			f.setTx(c.getString(c.getColumnIndex("Tx")));
			f.setTt(c.getString(c.getColumnIndex("Tt")));
			f.setInfPc(c.getString(c.getColumnIndex("InfPc")));
			f.setInfTx(c.getString(c.getColumnIndex("InfTx")));
			f.setInfTt(c.getString(c.getColumnIndex("InfTt")));
			f.setFb(c.getString(c.getColumnIndex("Fb")));
			f.setS(c.getString(c.getColumnIndex("S")));
			f.setED(c.getString(c.getColumnIndex("ED")));
			f.setEP(c.getString(c.getColumnIndex("EP")));
			f.setTimeForeignKey(c.getString(c.getColumnIndex("TimeForeignKey")));
			f.setD(c.getString(c.getColumnIndex("D")));
			f.setSortD(c.getString(c.getColumnIndex("SortD")));
			f.setIsTran(c.getString(c.getColumnIndex("IsTran")));

			list.add(f);
		}
		// Segments are attached afterwards with one extra query per flight.
		return setFlightInfoSeg(list);
	}

	/**
	 * 默认排序
	 */
	public List<FlightInfoEntity> sortPFlightInfoGj(String sql) {
		// No columns, selection or order are passed, so rows come back in whatever order the given
		// table or subquery yields; any sorting must be part of sql.
		List<FlightInfoEntity> list = new ArrayList<FlightInfoEntity>();
		
		Cursor c = db.query(sql, null, null, null, null, null, null);
		
		while(c.moveToNext())
		{
			FlightInfoEntity f = new FlightInfoEntity();
			f.setArr(c.getString(c.getColumnIndex("Arr")));
			f.setCorp(c.getString(c.getColumnIndex("Corp")));
			f.setChdPc(c.getString(c.getColumnIndex("ChdPc")));
			f.setChdTt(c.getString(c.getColumnIndex("ChdTt")));
			f.setChdTx(c.getString(c.getColumnIndex("ChdTx")));
			f.setCTp(c.getString(c.getColumnIndex("CTp")));
			f.setDep(c.getString(c.getColumnIndex("Dep")));
			f.setPc(c.getString(c.getColumnIndex("Pc")));
			f.setStime(c.getString(c.getColumnIndex("Stime")));
			f.setEtime(c.getString(c.getColumnIndex("Etime")));
			f.setTx(c.getString(c.getColumnIndex("Tx")));
			f.setTt(c.getString(c.getColumnIndex("Tt")));
			f.setInfPc(c.getString(c.getColumnIndex("InfPc")));
			f.setInfTx(c.getString(c.getColumnIndex("InfTx")));
			f.setInfTt(c.getString(c.getColumnIndex("InfTt")));
			f.setFb(c.getString(c.getColumnIndex("Fb")));
			f.setS(c.getString(c.getColumnIndex("S")));
			f.setED(c.getString(c.getColumnIndex("ED")));
			f.setEP(c.getString(c.getColumnIndex("EP")));
			f.setTimeForeignKey(c.getString(c.getColumnIndex("TimeForeignKey")));
			f.setD(c.getString(c.getColumnIndex("D")));
			f.setSortD(c.getString(c.getColumnIndex("SortD")));
			f.setIsTran(c.getString(c.getColumnIndex("IsTran")));
			list.add(f);
		}
		c.close();
		Log.d("FlightGjDBHelper", "size" + list.size()+"");
		return setFlightInfoSeg(list);
	}

	/**
	 * 默认排序，价格取含税整笔数据
	 */
	public List<FlightInfoEntity> sortPFlightInfoGjHanShui(String sql) {
		// Same mapping as sortPFlightInfoGj, except for the Pc value.
		List<FlightInfoEntity> list = new ArrayList<FlightInfoEntity>();

		Cursor c = db.query(sql, null, null, null, null, null, null);

		while(c.moveToNext())
		{
			FlightInfoEntity f = new FlightInfoEntity();
			f.setArr(c.getString(c.getColumnIndex("Arr")));
			f.setCorp(c.getString(c.getColumnIndex("Corp")));
			f.setChdPc(c.getString(c.getColumnIndex("ChdPc")));
			f.setChdTt(c.getString(c.getColumnIndex("ChdTt")));
			f.setChdTx(c.getString(c.getColumnIndex("ChdTx")));
			f.setCTp(c.getString(c.getColumnIndex("CTp")));
			f.setDep(c.getString(c.getColumnIndex("Dep")));
			// Pc is filled from HanShui here, so callers see the tax-inclusive price in the Pc
			// field.
			f.setPc(c.getString(c.getColumnIndex("HanShui")));
			f.setStime(c.getString(c.getColumnIndex("Stime")));
			f.setEtime(c.getString(c.getColumnIndex("Etime")));
			f.setTx(c.getString(c.getColumnIndex("Tx")));
			f.setTt(c.getString(c.getColumnIndex("Tt")));
			f.setInfPc(c.getString(c.getColumnIndex("InfPc")));
			f.setInfTx(c.getString(c.getColumnIndex("InfTx")));
			f.setInfTt(c.getString(c.getColumnIndex("InfTt")));
			f.setFb(c.getString(c.getColumnIndex("Fb")));
			f.setS(c.getString(c.getColumnIndex("S")));
			f.setED(c.getString(c.getColumnIndex("ED")));
			f.setEP(c.getString(c.getColumnIndex("EP")));
			f.setTimeForeignKey(c.getString(c.getColumnIndex("TimeForeignKey")));
			f.setD(c.getString(c.getColumnIndex("D")));
			f.setSortD(c.getString(c.getColumnIndex("SortD")));
			f.setIsTran(c.getString(c.getColumnIndex("IsTran")));
			list.add(f);
		}

		Log.e("xianshi",list.toString());

		Log.d("FlightGjDBHelper", "size" + list.size()+"");
		return setFlightInfoSeg(list);
	}

	/**
	 * 按传入的表或查询读取全部航班
	 */
	public List<FlightInfoEntity> sortFlight_IGj(String sql) {
		// Reads every row of the given table in its natural order and maps all fields from the
		// same columns as sortPFlightInfoGj, then attaches segments.
		List<FlightInfoEntity> list = new ArrayList<FlightInfoEntity>();

		Cursor c = db.query(sql, null, null, null, null, null, null);

		while(c.moveToNext())
		{
			FlightInfoEntity f = new FlightInfoEntity();
			f.setDep(c.getString(c.getColumnIndex("Dep")));
			f.setArr(c.getString(c.getColumnIndex("Arr")));
			f.setCorp(c.getString(c.getColumnIndex("Corp")));
			f.setChdPc(c.getString(c.getColumnIndex("ChdPc")));
			f.setChdTt(c.getString(c.getColumnIndex("ChdTt")));
			f.setChdTx(c.getString(c.getColumnIndex("ChdTx")));
			f.setCTp(c.getString(c.getColumnIndex("CTp")));
			f.setStime(c.getString(c.getColumnIndex("Stime")));
			f.setEtime(c.getString(c.getColumnIndex("Etime")));
			f.setPc(c.getString(c.getColumnIndex("Pc")));
			f.setTx(c.getString(c.getColumnIndex("Tx")));
			f.setTt(c.getString(c.getColumnIndex("Tt")));
			f.setInfPc(c.getString(c.getColumnIndex("InfPc")));
			f.setInfTx(c.getString(c.getColumnIndex("InfTx")));
			f.setInfTt(c.getString(c.getColumnIndex("InfTt")));
			f.setFb(c.getString(c.getColumnIndex("Fb")));
			f.setS(c.getString(c.getColumnIndex("S")));
			f.setED(c.getString(c.getColumnIndex("ED")));
			f.setEP(c.getString(c.getColumnIndex("EP")));
			f.setTimeForeignKey(c.getString(c.getColumnIndex("TimeForeignKey")));
			f.setD(c.getString(c.getColumnIndex("D")));
			f.setSortD(c.getString(c.getColumnIndex("SortD")));
			f.setIsTran(c.getString(c.getColumnIndex("IsTran")));
			list.add(f);
		}
		Log.i("f.size:", "" + list.size());
		return setFlightInfoSeg(list);
	}

	private List<FlightInfoEntity> setFlightInfoSeg(
			List <FlightInfoEntity> flightInfos) {
		// Runs one Seg lookup per flight, keyed by TimeForeignKey; a flight with no matching
		// segments gets an empty list. Each flight's TimeForeignKey must be non-null, because
		// rawQuery rejects null bind values. The same entity objects are returned, with segments
		// set, in input order.
		List<FlightInfoEntity> flightInfoEntities = new ArrayList<FlightInfoEntity>();
		for (FlightInfoEntity flightInfoEntity : flightInfos) {
			Cursor c = db.rawQuery("select * from seg where TimeForeignKey = ?", new String[] {flightInfoEntity.getTimeForeignKey()});
			ArrayList<SegEntity> segList = new ArrayList<SegEntity>();
			while(c.moveToNext()){
				SegEntity seg = new SegEntity();
				seg.setCorp(c.getString(c.getColumnIndex("Corp")));
				seg.setArr(c.getString(c.getColumnIndex("Arr")));
				seg.setArrTm(c.getString(c.getColumnIndex("ArrTm")));
				seg.setDays(c.getString(c.getColumnIndex("Days")));
				seg.setArrT(c.getString(c.getColumnIndex("ArrT")));
				seg.setCC(c.getString(c.getColumnIndex("CC")));
				seg.setCL(c.getString(c.getColumnIndex("CL")));
				seg.setCN(c.getString(c.getColumnIndex("CN")));
				seg.setDep(c.getString(c.getColumnIndex("Dep")));
				seg.setDepTm(c.getString(c.getColumnIndex("DepTm")));
				seg.setDepT(c.getString(c.getColumnIndex("DepT")));
				seg.setMd(c.getString(c.getColumnIndex("Md")));
				seg.setNo(c.getString(c.getColumnIndex("No")));
				seg.setTs(c.getString(c.getColumnIndex("Ts")));
				seg.setSrN(c.getString(c.getColumnIndex("SrN")));
				seg.setM(c.getString(c.getColumnIndex("M")));
				seg.setStopNo(c.getString(c.getColumnIndex("StopNo")));
				seg.setSecNo(c.getString(c.getColumnIndex("SecNo")));
				seg.setTimeForeignKey(c.getString(c.getColumnIndex("TimeForeignKey")));
				segList.add(seg);
			}
			c.close();
			flightInfoEntity.setSegs(segList);
			flightInfoEntities.add(flightInfoEntity);
		}

		return flightInfoEntities;
	}
	
	private void insertFlight(List<FlightInfoEntity> flitersFlights) {
		// The whole batch, flights and their segments, runs in one transaction that commits at
		// setTransactionSuccessful and endTransaction. db.insert reports a failed row by returning
		// -1 rather than throwing, so such a row is simply absent afterwards.
		Iterator<FlightInfoEntity> ite = flitersFlights.iterator();
		
		db.beginTransaction();
		while (ite.hasNext()) {
			FlightInfoEntity flight = ite.next();
			ContentValues values = new ContentValues();
			values.put("Arr", flight.getArr());	
			values.put("Corp", flight.getCorp());
			values.put("ChdPc", flight.getChdPc());
			values.put("ChdTt", flight.getChdTt());
			values.put("ChdTx", flight.getChdTx());
			values.put("CTp", flight.getCTp());
			values.put("Dep", flight.getDep());
			values.put("ED", flight.getED());
			values.put("EP", flight.getEP());
			values.put("Fb", flight.getFb());
			values.put("InfPc", flight.getInfPc());
			values.put("InfTx", flight.getInfTx());
			values.put("InfTt", flight.getInfTt());
			values.put("Pc", flight.getPc());
			values.put("Stime", flight.getStime());
			values.put("Etime", flight.getEtime());
			values.put("S", flight.getS());
			values.put("Tt", flight.getTt());
			values.put("Tx", flight.getTx());
			values.put("TimeForeignKey", flight.getTimeForeignKey());
			values.put("D", flight.getD());
			// SQLite column names are case-insensitive, so SORTD is stored in the SortD column.
			values.put("SORTD", flight.getSortD());
			values.put("HanShui", flight.getHanShui());
			values.put("EndPrice", flight.getEndPrice());
			values.put("IsTran", flight.getIsTran());
			db.insert("flightInfo", null, values);
			// Segments are written right after their flight, inside the same transaction.
			insertSeg(flight.getSegs());
			Log.d("insert flightInfo","insert success");
			Log.d("Pc",flight.getPc());
			Log.d("HanShui",flight.getHanShui()+"");
			Log.d("EndPrice",flight.getEndPrice()+"");
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	private void insertSeg(List<SegEntity> segs) {
		Log.d("setlist",segs.toString());
		// Each segment keeps the TimeForeignKey it already carries; nothing copies it from the
		// parent flight, so the two keys must already match for setFlightInfoSeg to find the
		// segment.
		for (SegEntity seg : segs) {
			ContentValues values = new ContentValues();
			values.put("Corp", seg.getCorp());
			values.put("Arr", seg.getArr());
			values.put("ArrTm", seg.getArrTm());
			values.put("Days", seg.getDays());
			values.put("ArrT", seg.getArrT());
			values.put("CC", seg.getCC());
			values.put("CL", seg.getCL());
			values.put("CN", seg.getCN());
			values.put("Dep", seg.getDep());
			values.put("DepTm", seg.getDepTm());
			values.put("DepT", seg.getDepT());
			values.put("Md", seg.getMd());
			values.put("No", seg.getNo());
			values.put("Ts", seg.getTs());
			values.put("SrN", seg.getSrN());
			values.put("M", seg.getM());
			values.put("StopNo", seg.getStopNo());
			values.put("SecNo", seg.getSecNo());
			values.put("TimeForeignKey", seg.getTimeForeignKey());
			
			db.insert("Seg", null, values);
			Log.d("insert Seg","insert success");
		}
	}
}

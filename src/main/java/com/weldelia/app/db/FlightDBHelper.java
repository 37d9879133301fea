/*
 * Caches flight search results in a local SQLite database and reads them back for filtering and
 * sorting. insertDatas and insertDatasTo empty and refill the flight and flightto tables through
 * DBHelper.getOrOpenDB, which also sets the one static db handle that every other method reads.
 * The query methods never open db themselves, so an insert method must have run first, on any
 * instance, in the same process. Rows are copied column by column into Flight objects, or into
 * Cabin objects grouped by FlightNo.
 */
package com.weldelia.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldelia.app.serializable.flight.Cabin;
import com.weldelia.app.serializable.flight.Flight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FlightDBHelper. 管理单程机票,去程和返程机票数据库.
 *
 */
public class FlightDBHelper {
    
    /**
     * Shared by all instances and by DBHelper; it stays null until getOrOpenDB first runs, and
     * nothing in this class closes or resets it.
     */
    private static SQLiteDatabase db = null;
    
    /**
     * Passed to SQLiteOpenHelper only when a DBHelper is constructed, which happens only while db
     * is null; a change after that does not reach the open handle.
     */
    private static int VERSION = 3;
    
    /**
     * 按起飞时间段筛选的条件, s 为 datetime(Stime).
     */
    public static final String TIME_zs = "(s>=datetime(\"06:00\") and s<=datetime(\"12:00\"))";      //上午
    /**
     * Both ends are inclusive, so a departure at exactly 12:00, 13:00 or 19:00 satisfies two
     * neighbouring conditions; joined with or, such a row is still returned once. The alias s
     * exists only in the query built by getChangFlight.
     */
    public static final String TIME_zw = "(s>=datetime(\"12:00\") and s<=datetime(\"13:00\"))";      //中午
    public static final String TIME_xw = "(s>=datetime(\"13:00\") and s<=datetime(\"19:00\"))";      //下午
    public static final String TIME_ws = "(s>=datetime(\"19:00\") and s<=datetime(\"24:00\"))";      //晚上
    
    /**
     * 按舱位代码筛选的条件.
     */
    public static final String C_I = "C in ('C','F')";
    /**
     * C_II is the negation of C_I, but under SQL rules a row whose C is NULL matches neither
     * condition.
     */
    public static final String C_II = "C not in ('C','F')";

    public static int getVERSION() {
        return VERSION;
    }
    
    public void setVERSION(int version) {
        // Adds the distance between the stored and the requested version, so VERSION never
        // decreases: from 3, setVERSION(5) gives 3+2=5, and setVERSION(1) also gives 3+2=5.
        int changei = Math.abs(VERSION - version);
        // this.VERSION writes the static field, so every instance and the next DBHelper see the
        // new value.
        this.VERSION += changei;
    }
    
    /**
     * Besides filling flight, this call sets the shared db that the query methods depend on.
     */
    public void insertDatas(Context context, List<Flight> flitersFlights) {
        db = DBHelper.getOrOpenDB(context);
        // A null where clause removes every row but keeps the table, so afterwards flight holds
        // only the given list.
        db.delete("flight", null, null);
        insertFlight(flitersFlights);
    }
    
    /**
     * Same as insertDatas, for the flightto table, whose rows carry no KT.
     */
    public void insertDatasTo(Context context, List<Flight> flitersFlightsTo) {
        db = DBHelper.getOrOpenDB(context);
        db.delete("flightto", null, null);
        insertFlightTo(flitersFlightsTo);
    }
    
    public String getMinPrice() {
        String minp = "";
        // min over the float-declared P column compares numbers, because SQLite stores numeric
        // text in such a column as REAL.
        Cursor cursor = db.query("flight", new String[] { "min(P)" },
                null, null, null, null, null);
        cursor.moveToNext();
        // On an empty table the aggregate still yields one row holding NULL, so getString returns
        // null, not the initial empty string.
        minp = cursor.getString(cursor.getColumnIndex("min(P)"));
        return minp;
    }

    public List<String> getCompanyCode(String FlightType) {
        List<String> Companys = new ArrayList<String>();
        // FlightType is used as the table name, such as flight or flightto. The column string
        // makes the query SELECT distinct AirLine, whose result column is named AirLine, which is
        // why the lookup below uses that name.
        Cursor cursor = db.query(FlightType, new String[] { "distinct AirLine" }, null,
                null, null, null, null);

        Log.d("sql", FlightType);
        while (cursor.moveToNext()) {
            // No order is requested, so codes come back in the order SQLite yields them; a NULL
            // AirLine adds a null entry.
            String value = cursor.getString(cursor.getColumnIndex("AirLine"));
            Companys.add(value);
            Log.d("sql", value);
        }
        Log.d("sql", Companys.toString());
        return Companys;
    }

    /**
     * Same query and result as getCompanyCode; only the log tag differs.
     */
    public List<String> getCompanyGoCode(String FlightType) {
        List<String> Companys = new ArrayList<String>();
        Cursor cursor = db.query(FlightType, new String[] { "distinct AirLine" }, null,
                null, null, null, null);

        Log.d("sqlg", FlightType);
        while (cursor.moveToNext()) {
            String value = cursor.getString(cursor.getColumnIndex("AirLine"));
            Companys.add(value);
            Log.d("sqlg", value);
        }
        Log.d("sqlg", Companys.toString());
        return Companys;
    }

    /**
     * Reads the Cabin rows that match the raw SQL selection, or all rows for null, and groups them
     * into lists keyed by FlightNo.
     */
    public Map<String, List<Cabin>> getCabin(String selection) {
        Map<String, List<Cabin>> flightsMap = new HashMap<String, List<Cabin>>();
        Cabin f = null;
        List<Cabin> flights = new ArrayList<Cabin>();
        // No orderBy is given, so the grouping below depends on storage order keeping rows of one
        // FlightNo next to each other.
        Cursor cursor = db.query("Cabin", null, selection, null,
                null, null, null);
        while (cursor.moveToNext()) {
            String key = cursor.getString(cursor.getColumnIndex("FlightNo"));
            f = new Cabin();
            // T and XF are int and float columns; getString returns their text form.
            f.setC(cursor.getString(cursor.getColumnIndex("C")));
            f.setN(cursor.getString(cursor.getColumnIndex("N")));
            f.setD(cursor.getString(cursor.getColumnIndex("D")));
            f.setP(cursor.getString(cursor.getColumnIndex("P")));
            f.setK(cursor.getString(cursor.getColumnIndex("K")));
            f.setID(cursor.getString(cursor.getColumnIndex("ID")));
            f.setT(cursor.getString(cursor.getColumnIndex("T")));
            f.setXF(cursor.getString(cursor.getColumnIndex("XF")));
            f.setPI(cursor.getString(cursor.getColumnIndex("PI")));
            f.setChange(cursor.getString(cursor.getColumnIndex("Change")));
            f.setReturn(cursor.getString(cursor.getColumnIndex("Return")));
            f.setRT(cursor.getString(cursor.getColumnIndex("RT")));
            f.setRM(cursor.getString(cursor.getColumnIndex("RM")));
            f.setRID(cursor.getString(cursor.getColumnIndex("RID")));
            f.setOfficeNum(cursor.getString(cursor.getColumnIndex("OfficeNum")));
            f.setTicketSpeed(cursor.getString(cursor.getColumnIndex("TicketSpeed")));
            f.setWorkTime(cursor.getString(cursor.getColumnIndex("WorkTime")));
            f.setVtWorkTime(cursor.getString(cursor.getColumnIndex("vtWorkTime")));
            f.setPolicyType(cursor.getString(cursor.getColumnIndex("PolicyType")));

            // A new list starts only for an unseen key; otherwise the row joins the list made most
            // recently. For keys A, A, B the map ends with A holding two cabins and B one, so rows
            // of one FlightNo must arrive consecutively.
            if (!flightsMap.containsKey(key)) {
                flights = new ArrayList<Cabin>();
            }

            flights.add(f);
            // put repeats for each row of a key but stores the same list object again, so no
            // earlier rows are lost.
            flightsMap.put(key, flights);
        }
        return flightsMap;
    }


    /**
     * Same mapping and grouping as getCabin over all Cabin rows, ordered so each flight's cabins
     * are consecutive and sorted by K.
     */
    public Map<String, List<Cabin>> sortCabin_I(boolean ks) {
        Map<String, List<Cabin>> flightsMap = new HashMap<String, List<Cabin>>();
        Cabin f = null;
        List<Cabin> flights = new ArrayList<Cabin>();
        String orderBy = "FlightNo,K asc";
        // ks only sets K's direction; FlightNo has none of its own and always sorts ascending, so
        // ks false gives FlightNo ascending with K descending inside each flight.
        if (ks == true) {
            orderBy = "FlightNo,K asc";
        } else {
            orderBy = "FlightNo,K desc";
        }
        Cursor cursor = db.query("Cabin", null, null, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            String key = cursor.getString(cursor.getColumnIndex("FlightNo"));
            f = new Cabin();
            f.setC(cursor.getString(cursor.getColumnIndex("C")));
            f.setN(cursor.getString(cursor.getColumnIndex("N")));
            f.setD(cursor.getString(cursor.getColumnIndex("D")));
            f.setP(cursor.getString(cursor.getColumnIndex("P")));
            f.setK(cursor.getString(cursor.getColumnIndex("K")));
            f.setID(cursor.getString(cursor.getColumnIndex("ID")));
            f.setT(cursor.getString(cursor.getColumnIndex("T")));
            f.setXF(cursor.getString(cursor.getColumnIndex("XF")));
            f.setPI(cursor.getString(cursor.getColumnIndex("PI")));
            f.setChange(cursor.getString(cursor.getColumnIndex("Change")));
            f.setReturn(cursor.getString(cursor.getColumnIndex("Return")));
            f.setRT(cursor.getString(cursor.getColumnIndex("RT")));
            f.setRM(cursor.getString(cursor.getColumnIndex("RM")));
            f.setRID(cursor.getString(cursor.getColumnIndex("RID")));
            f.setOfficeNum(cursor.getString(cursor.getColumnIndex("OfficeNum")));
            f.setTicketSpeed(cursor.getString(cursor.getColumnIndex("TicketSpeed")));
            f.setWorkTime(cursor.getString(cursor.getColumnIndex("WorkTime")));
            f.setVtWorkTime(cursor.getString(cursor.getColumnIndex("vtWorkTime")));
            f.setPolicyType(cursor.getString(cursor.getColumnIndex("PolicyType")));

            if (!flightsMap.containsKey(key)) { // 不重复
                flights = new ArrayList<Cabin>();
            }

            flights.add(f);
            flightsMap.put(key, flights);
        }
        return flightsMap;
    }
    
    /**
     * Filters the given table by departure periods and airline codes and returns one Flight per
     * FlightNo, earliest departure first. Each stime entry is a raw SQL condition on the alias s,
     * such as TIME_zs, pasted into the WHERE clause, while airline codes are bound as arguments.
     */
    public List<Flight> getChangFlight(String table, List<String> stime, List<String> AirLine) {
        List<Flight> flights = new ArrayList<Flight>();
        List<String> args = new ArrayList<String>();
        StringBuffer sb = new StringBuffer("");
        if (stime != null && stime.size() != 0) {
            sb.append("(");
            for (String s : stime) {
                Log.i("s:",s);
                sb.append(s + " or ");
            }
            // Trims the trailing " or " (4 characters): for entries X and Y the buffer "(X or Y or
            // " becomes "(X or Y", then ")" closes it.
            if (!stime.isEmpty())
                sb = sb.delete(sb.length() - 4, sb.length());
            sb.append(")");
        }
        // With both lists present the clause reads "(X or Y) and  AirLine in (?,?)" with args [a,
        // b] for codes a and b. With both null or empty the selection is an empty string, which
        // query treats as no WHERE, so every row is returned.
        if (AirLine != null && AirLine.size() != 0) {
            if (stime != null && stime.size()!= 0) {
                sb.append(" and ");
            }
            sb.append(" AirLine in (");
            for (String a: AirLine) {
                // 航空公司代码作为参数绑定
                sb.append("?,");
                args.add(a);
            }
            // Removes the comma after the last placeholder.
            sb = sb.delete(sb.length() - 1, sb.length());
            sb.append(")");
        }
        Log.i("selectionguonei:", sb.toString());
        // datetime(Stime) s adds the alias the time conditions compare against, and SQLite lets
        // WHERE refer to a result alias. Grouping by FlightNo keeps one row per flight number, its
        // other columns taken from one row of that group that this code does not choose; the
        // result is ordered by s.
        Cursor cursor = db.query(table, new String[] { "*,datetime(Stime) s" }, 
                sb.toString(), args.toArray(new String[0]), "FlightNo", null, "s");
        Log.e("selectionguoneie:", cursor.toString());
        while (cursor.moveToNext()) {
            Flight f = new Flight();
            f.setSDate(cursor.getString(cursor.getColumnIndex("Sdate")));
            f.setSCity(cursor.getString(cursor.getColumnIndex("Scity")));
            f.setEcity(cursor.getString(cursor.getColumnIndex("Ecity")));
            f.setFlightNo(cursor.getString(cursor.getColumnIndex("FlightNo")));
            f.setAirLine(cursor.getString(cursor.getColumnIndex("AirLine")));
            f.setFlightType(cursor.getString(cursor.getColumnIndex("FlightType")));
            f.setFModelType(cursor.getString(cursor.getColumnIndex("FModelType")));
            f.setStime(cursor.getString(cursor.getColumnIndex("Stime")));
            f.setEtime(cursor.getString(cursor.getColumnIndex("Etime")));
            f.setStop(cursor.getString(cursor.getColumnIndex("Stop")));
            f.setTax(cursor.getString(cursor.getColumnIndex("Tax")));
            f.setAirT(cursor.getString(cursor.getColumnIndex("AirT")));
            f.setC(cursor.getString(cursor.getColumnIndex("C")));
            f.setN(cursor.getString(cursor.getColumnIndex("N")));
            f.setD(cursor.getString(cursor.getColumnIndex("D")));
            f.setP(cursor.getString(cursor.getColumnIndex("P")));
            f.setK(cursor.getString(cursor.getColumnIndex("K")));
            f.setKT(cursor.getString(cursor.getColumnIndex("KT")));
            f.setPolicyID(cursor.getString(cursor.getColumnIndex("PolicyID")));
            flights.add(f);
        }
        return flights;
    }
    
    /**
     * Returns every row of the named table in the order SQLite yields them; no sorting or
     * filtering happens here.
     */
    public List<Flight> sortPFlight(String FlightType) {

        List<Flight> flights = new ArrayList<Flight>();
        Cursor cursor = db.query(FlightType, null, null, null, null, null,
        null);
        while (cursor.moveToNext()) {
            Flight f = new Flight();

            f.setSDate(cursor.getString(cursor.getColumnIndex("Sdate")));
            f.setSCity(cursor.getString(cursor.getColumnIndex("Scity")));
            f.setEcity(cursor.getString(cursor.getColumnIndex("Ecity")));
            f.setFlightNo(cursor.getString(cursor.getColumnIndex("FlightNo")));
            f.setAirLine(cursor.getString(cursor.getColumnIndex("AirLine")));
            f.setFlightType(cursor.getString(cursor.getColumnIndex("FlightType")));
            f.setFModelType(cursor.getString(cursor.getColumnIndex("FModelType")));
            f.setStime(cursor.getString(cursor.getColumnIndex("Stime")));
            f.setEtime(cursor.getString(cursor.getColumnIndex("Etime")));
            f.setStop(cursor.getString(cursor.getColumnIndex("Stop")));
            f.setTax(cursor.getString(cursor.getColumnIndex("Tax")));
            f.setAirT(cursor.getString(cursor.getColumnIndex("AirT")));
            f.setC(cursor.getString(cursor.getColumnIndex("C")));
            f.setN(cursor.getString(cursor.getColumnIndex("N")));
            f.setD(cursor.getString(cursor.getColumnIndex("D")));
            f.setP(cursor.getString(cursor.getColumnIndex("P")));
            f.setK(cursor.getString(cursor.getColumnIndex("K")));
            f.setKT(cursor.getString(cursor.getColumnIndex("KT")));
            f.setPolicyID(cursor.getString(cursor.getColumnIndex("PolicyID")));

            flights.add(f);
        }
        Log.i("f.size:",flights.size()+"");
        return flights;
    }

    /**
     * Same body and result as sortPFlight.
     */
    public List<Flight> sortFlight_I(String FlightType) {

        List<Flight> flights = new ArrayList<Flight>();
        Cursor cursor = db.query(FlightType, null, null, null, null, null,
                null);
        while (cursor.moveToNext()) {
            Flight f = new Flight();

            f.setSDate(cursor.getString(cursor.getColumnIndex("Sdate")));
            f.setSCity(cursor.getString(cursor.getColumnIndex("Scity")));
            f.setEcity(cursor.getString(cursor.getColumnIndex("Ecity")));
            f.setFlightNo(cursor.getString(cursor.getColumnIndex("FlightNo")));
            f.setAirLine(cursor.getString(cursor.getColumnIndex("AirLine")));
            f.setFlightType(cursor.getString(cursor.getColumnIndex("FlightType")));
            f.setFModelType(cursor.getString(cursor.getColumnIndex("FModelType")));
            f.setStime(cursor.getString(cursor.getColumnIndex("Stime")));
            f.setEtime(cursor.getString(cursor.getColumnIndex("Etime")));
            f.setStop(cursor.getString(cursor.getColumnIndex("Stop")));
            f.setTax(cursor.getString(cursor.getColumnIndex("Tax")));
            f.setAirT(cursor.getString(cursor.getColumnIndex("AirT")));
            f.setC(cursor.getString(cursor.getColumnIndex("C")));
            f.setN(cursor.getString(cursor.getColumnIndex("N")));
            f.setD(cursor.getString(cursor.getColumnIndex("D")));
            f.setP(cursor.getString(cursor.getColumnIndex("P")));
            f.setK(cursor.getString(cursor.getColumnIndex("K")));
            f.setKT(cursor.getString(cursor.getColumnIndex("KT")));
            f.setPolicyID(cursor.getString(cursor.getColumnIndex("PolicyID")));

            flights.add(f);
        }
        Log.i("f.size:",flights.size()+"");
        return flights;
    }

    /**
     * Each Flight becomes one row of flight, with columns matching SQL_FLIGHT, KT included.
     */
    private void insertFlight(List<Flight> flights) {
        for(Flight f : flights) {
            ContentValues values = new ContentValues();
            values.put("Sdate",f.getSDate());
            values.put("Scity",f.getSCity());
            values.put("Ecity",f.getEcity());
            values.put("FlightNo",f.getFlightNo());
            values.put("AirLine",f.getAirLine());
            values.put("FlightType",f.getFlightType());
            values.put("FModelType",f.getFModelType());
            values.put("Stime",f.getStime());
            values.put("Etime",f.getEtime());
            values.put("Stop",f.getStop());
            values.put("Tax",f.getTax());
            values.put("AirT",f.getAirT());
            values.put("C",f.getC());
            values.put("N",f.getN());
            values.put("D",f.getD());
            values.put("P",f.getP());
            values.put("K",f.getK());
            values.put("P",f.getP());
            values.put("PolicyID",f.getPolicyID());
            values.put("KT",f.getKT());
            // insert reports a failed row by returning -1 rather than throwing, and the loop goes
            // on with the next flight.
            db.insert("flight", null, values);
            Log.d("insert Flight", "insert success");
        }
    }

    /**
     * Same mapping as insertFlight but into flightto and without KT, since SQL_FLIGHTTO defines no
     * KT column.
     */
    private void insertFlightTo(List<Flight> flights) {
        for(Flight f : flights) {
            ContentValues values = new ContentValues();
            values.put("Sdate",f.getSDate());
            values.put("Scity",f.getSCity());
            values.put("Ecity",f.getEcity());
            values.put("FlightNo",f.getFlightNo());
            values.put("AirLine",f.getAirLine());
            values.put("FlightType",f.getFlightType());
            values.put("FModelType",f.getFModelType());
            values.put("Stime",f.getStime());
            values.put("Etime",f.getEtime());
            values.put("Stop",f.getStop());
            values.put("Tax",f.getTax());
            values.put("AirT",f.getAirT());
            values.put("C",f.getC());
            values.put("N",f.getN());
            values.put("D",f.getD());
            values.put("P",f.getP());
            values.put("K",f.getK());
            values.put("P",f.getP());
            values.put("PolicyID",f.getPolicyID());
            db.insert("flightto", null, values);
        }
    }


    /**
     * Opens Flight.db and owns its schema: three tables, created on install and dropped and
     * recreated empty on each version change.
     */
    private static class DBHelper extends SQLiteOpenHelper{
        
        public DBHelper(Context context) {
            // VERSION is read here, at construction. Opening a file stored at a higher version
            // with a lower VERSION goes to SQLiteOpenHelper's onDowngrade, which this class does
            // not override and which throws by default.
            super(context, "Flight.db", null,VERSION);
        }

        /**
         * The call that opens db drops and recreates flight, Cabin and flightto. Later calls only
         * create missing tables. The handle is kept in the static db and reused.
         */
        public static SQLiteDatabase getOrOpenDB(Context context){
            // getWritableDatabase runs onCreate or onUpgrade before it returns, so on a new
            // install the tables are created and then dropped again here, and rows stored by an
            // earlier process are discarded.
            if(db == null ){
                DBHelper helper = new DBHelper(context);
                db =  helper.getWritableDatabase();
            String sql = "drop table if exists flight";
            db.execSQL(sql);
            sql = "drop table if exists Cabin";
            db.execSQL(sql); 
            sql = "drop table if exists flightto";
            db.execSQL(sql);
            }
            // These three statements define the same columns as SQL_FLIGHT, SQL_CABIN and
            // SQL_FLIGHTTO; a column change must be made in both places and in the insert and read
            // methods, which use the same names.
            db.execSQL("create table if not exists flight(Sdate	varchar(255), Scity	varchar(255), Ecity	varchar(255), FlightNo varchar(255), AirLine	varchar(255), FlightType	varchar(255), FModelType varchar(255), Stime	varchar(255), Etime	varchar(255), Stop	varchar(255), Tax	float, AirT	varchar(255), C	varchar(255), N	varchar(255), D	varchar(255), P	float, K	float, KT varchar(255), PolicyID	varchar(255) ) ");
            db.execSQL("create table if not exists Cabin(FlightNo varchar(255),C	varchar(255),N	varchar(255),D	varchar(255),P	float,K	float,ID	varchar(255),T	int,XF 	float,PI varchar(255),Change	varchar(255),Return	varchar(255),RT	varchar(255),RM	varchar(255),RID	varchar(255),OfficeNum	varchar(255),TicketSpeed varchar(255),WorkTime varchar(255),vtWorkTime varchar(255),PolicyType varchar(255))");
            db.execSQL("create table if not exists flightto(Sdate	varchar(255), Scity	varchar(255), Ecity	varchar(255), FlightNo varchar(255), AirLine	varchar(255), FlightType	varchar(255), FModelType varchar(255), Stime	varchar(255), Etime	varchar(255), Stop	varchar(255), Tax	float, AirT	varchar(255), C	varchar(255), N	varchar(255), D	varchar(255), P	float, K	float, PolicyID	varchar(255) ) ");
            // Returns the shared handle, the same object stored in the outer db field.
            return db;
        }


        /**
         * Schema of flight, the only table with KT. Tax, P and K are float, so numeric text put
         * into them is stored as REAL.
         */
        public static final String SQL_FLIGHT ="create table if not exists flight(" +
        		"Sdate	varchar(255), " +
        		"Scity	varchar(255), " +
        		"Ecity	varchar(255), " +
        		"FlightNo varchar(255), " +
        		"AirLine	varchar(255), " +
        		"FlightType	varchar(255), " +
        		"FModelType varchar(255), " +
        		"Stime	varchar(255), " +
        		"Etime	varchar(255), " +
        		"Stop	varchar(255), " +
        		"Tax	float, " +
        		"AirT	varchar(255), " +
        		"C	varchar(255), " +
        		"N	varchar(255), " +
        		"D	varchar(255), " +
        		"P	float, " +
        		"K	float, " +
                "KT varchar(255), " +
        		"PolicyID	varchar(255) ) ";
        		
        		
        /**
         * Schema of Cabin; its rows link to flights only through the FlightNo text, with no key or
         * index.
         */
        public static final String SQL_CABIN = "create table if not exists Cabin(" +
        		"FlightNo varchar(255)," +
        		"C	varchar(255)," +
        		"N	varchar(255)," +
        		"D	varchar(255)," +
        		"P	float," +
        		"K	float," +
        		"ID	varchar(255)," +
        		"T	int," +
        		"XF 	float," +
        		"PI varchar(255)," +
        		"Change	varchar(255)," +
        		"Return	varchar(255)," +
        		"RT	varchar(255)," +
        		"RM	varchar(255)," +
        		"RID	varchar(255)," +
                "OfficeNum	varchar(255)," +
                "TicketSpeed varchar(255)," +
                "WorkTime varchar(255)," +
                "vtWorkTime varchar(255)," +
        		"PolicyType varchar(255))";
        
        /**
         * Schema of flightto: the flight columns minus KT.
         */
        public static final String SQL_FLIGHTTO = "create table if not exists flightto(" +
        		"Sdate	varchar(255), " +
        		"Scity	varchar(255), " +
        		"Ecity	varchar(255), " +
        		"FlightNo varchar(255), " +
        		"AirLine	varchar(255), " +
        		"FlightType	varchar(255), " +
        		"FModelType varchar(255), " +
        		"Stime	varchar(255), " +
        		"Etime	varchar(255), " +
        		"Stop	varchar(255), " +
        		"Tax	float, " +
        		"AirT	varchar(255), " +
        		"C	varchar(255), " +
        		"N	varchar(255), " +
        		"D	varchar(255), " +
        		"P	float, " +
        		"K	float, " +
        		"PolicyID	varchar(255) ) ";

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only when Flight.db does not exist yet, and builds the three tables
            // from these constants.
            db.execSQL(SQL_FLIGHT);
            db.execSQL(SQL_CABIN);
            db.execSQL(SQL_FLIGHTTO);
        }

        /**
         * Any version change drops all three tables and recreates them empty, the same as
         * getOrOpenDB does when it first opens db.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Without these drops, onCreate's if-not-exists statements would leave the old tables,
            // their rows and their columns unchanged.
            String sql = "drop table if exists flight";
            db.execSQL(sql);
            sql = "drop table if exists Cabin";
            db.execSQL(sql); 
            sql= "drop table if exists flightto";
            db.execSQL(sql); 
            onCreate(db);
        }
    }
}

/*
 * Keeps a local SQLite list of passenger records, one row per GuojiPerson with a unique vid, and
 * lets callers add, search, update, mark and delete them. Every method works through one static
 * SQLiteDatabase that newInstance opens on its first call and that all helper objects then share,
 * so newInstance must run before any other method. Rows come in through insertPerson, which skips
 * a repeated vid, or savePerson, whose insert of a repeated vid fails and leaves the stored row
 * unchanged. Reads rebuild GuojiPerson objects column by column. The ischeck column marks chosen
 * rows and drives both filtering and the sort order of lists.
 */
package com.weldelia.app.international.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldelia.app.international.entity.GuojiPerson;

import java.util.ArrayList;
import java.util.List;

public class GuojiPersonDBHelper extends SQLiteOpenHelper {

	private static final String TAG = GuojiPersonDBHelper.class.getSimpleName();
	/**
	 * Static, so one open connection is shared by every instance; it stays null until the first
	 * newInstance call.
	 */
	private static SQLiteDatabase db;

	
	/**
	 * Counts rows with count(*) and reads the value back using that same expression as the column
	 * name; an empty table, or a cursor with no row, gives true.
	 */
	public boolean tabIsEmpty(){
		Cursor cursor = db.query("GuojiPerson", new String[]{"count(*)"}, null, null, null, null, null);
		int count = 0;
		if( cursor.moveToNext() ){
			count = cursor.getInt(cursor.getColumnIndex("count(*)"));
		}
		return count == 0 ? true : false;		
	}
	
	/**
	 * Same count(*) query as tabIsEmpty, returning the number itself, or 0 if the cursor yields no
	 * row.
	 */
	public int getPersonNum(){
		Cursor cursor = db.query("GuojiPerson", new String[]{"count(*)"}, null, null, null, null, null);
		int count = 0;
		if( cursor.moveToNext() ){
			count = cursor.getInt(cursor.getColumnIndex("count(*)"));
		}
		return count;
	}

	/**
	 * Names the database file and fixes version 1; the open helper does not open the file until
	 * getWritableDatabase is called.
	 */
	public GuojiPersonDBHelper(Context context) {
		super(context, "GuojiPersonDB.db", null, 1);
	}

	// The table is created here rather than in onCreate, on every call
	public static GuojiPersonDBHelper newInstance(Context context) {
		GuojiPersonDBHelper dbHelper = new GuojiPersonDBHelper(context);
		// Only the first helper opens the connection, and later helpers reuse it, so the context
		// passed to later calls does not change which database is used.
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// id is an integer primary key, so SQLite assigns it when an insert leaves it out; vid is
		// unique, which lets insertPerson skip repeats and makes savePerson's insert fail on them.
		// Every other column is declared varchar and so has text affinity.
		db.execSQL("create table if not exists GuojiPerson(   id integer primary key, name varchar(255), passengertype varchar(255), sex varchar(255), guoji varchar(255), birthdate varchar(255), cardtype varchar(255), number varchar(255), cardfadi varchar(255), cardyouxiaoqi varchar(255), ischeck varchar(255), vid varchar(255) unique)");
		return dbHelper;
	}
	
     /**
      * Inserts each person in list order through insertPerson, one statement at a time, so a
      * repeated vid is skipped and the loop goes on.
      */
     public void insertPersons(List<GuojiPerson> persons){
    	 for(GuojiPerson p : persons){
    		 insertPerson(p);
    	 }
     }
     
     /**
      * Stores each person through savePerson; a row that fails to insert does not stop the rest.
      */
     public void savePersons(List<GuojiPerson> persons){
    	 for(GuojiPerson p : persons){
    		 savePerson(p);
    	 }
     }

	/**
	 * Builds the row from ContentValues, so a null field is stored as SQL NULL and id is left for
	 * SQLite to assign.
	 */
	private void savePerson(GuojiPerson person) {
		ContentValues value = new ContentValues();
		value.put("name", person.getName());
		value.put("passengertype", person.getPersontype());
		value.put("sex", person.getSex());
		value.put("guoji", person.getGuoji());
		value.put("birthdate", person.getBirthdate());
		value.put("cardtype", person.getCardType());
		value.put("number", person.getNumber());
		value.put("cardfadi", person.getQianfadi());
		value.put("cardyouxiaoqi", person.getYouxiaoqi());
		value.put("ischeck", person.getIscheck());
		value.put("vid", person.getVid());	
	
		// SQLiteDatabase.insert reports a constraint failure, such as a repeated vid, by logging
		// it and returning -1 rather than throwing, so the existing row stays as it was.
		try {
			db.insert("GuojiPerson", null, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
     
     // Rows with an existing vid are skipped
     public void insertPerson(GuojiPerson person){
    	 // Each field goes through String.valueOf before binding, so a null object field is stored
    	 // as the text null rather than SQL NULL, and a number becomes its decimal text.
    	 String insertsql = "insert or ignore into GuojiPerson"
 				+ "(name,passengertype,sex,guoji,birthdate,cardtype,number,cardfadi,cardyouxiaoqi,ischeck,vid)"
 				+ " values(?,?,?,?,?,?,?,?,?,?,?)";
 		db.execSQL(insertsql, new Object[]{
 						String.valueOf(person.getName()),
 						String.valueOf(person.getPersontype()),
 						String.valueOf(person.getSex()),
 						String.valueOf(person.getGuoji()),
 				 	 	String.valueOf(person.getBirthdate()),
 				 	 	String.valueOf(person.getCardType()),
 					    String.valueOf(person.getNumber()),
 					    String.valueOf(person.getQianfadi()),
						String.valueOf(person.getYouxiaoqi()),
						String.valueOf(person.getIscheck()),
						String.valueOf(person.getVid())});
     }
     
     public ArrayList<GuojiPerson> getIScheckPersons(){
    	 // The where clause is passed inside the table argument, so the statement built is select
    	 // * from GuojiPerson where ischeck = 1; because ischeck has text affinity, the literal 1
    	 // is compared as text and matches rows holding "1".
    	 Cursor c = db.query("GuojiPerson where ischeck = 1", null, null, null, null, null, null);
  			ArrayList<GuojiPerson> mp = new ArrayList<GuojiPerson>();
  			// Maps each column by name into a new GuojiPerson; the same mapping is repeated in
  			// getFindPersons and getPersons, so a new column has to be added in all three.
  			while (c.moveToNext()) {
  				GuojiPerson person = new GuojiPerson();
  				person.setId(c.getInt(c.getColumnIndex("id")));
  				person.setName(c.getString(c.getColumnIndex("name")));
  				person.setNumber(c.getString(c.getColumnIndex("number")));
  				// getInt converts the stored text, so "1" reads as 1 and text that is not a number
  				// reads as 0.
  				person.setIscheck(c.getInt(c.getColumnIndex("ischeck")));
  				person.setVid(c.getString(c.getColumnIndex("vid")));
  				person.setCardType(c.getString(c.getColumnIndex("cardtype")));
 				person.setBirthdate(c.getString(c.getColumnIndex("birthdate")));
  				person.setGuoji(c.getString(c.getColumnIndex("guoji")));
 			    person.setPersontype(c.getString(c.getColumnIndex("passengertype")));
  			    person.setQianfadi(c.getString(c.getColumnIndex("cardfadi")));
  				person.setSex(c.getString(c.getColumnIndex("sex")));
  				person.setYouxiaoqi(c.getString(c.getColumnIndex("cardyouxiaoqi")));
  				mp.add(person);
  			}
  			return mp;
     }
     
/**
 * Runs the same filtered select as getIScheckPersons and returns only the cursor's row count,
 * without building objects.
 */
public int getcheckpersoncount(){
	 Cursor c = db.query("GuojiPerson where ischeck = 1", null, null, null, null, null, null);
  	return c.getCount();
}

     /**
      * Matches find as a substring of name or number: for example, find "135" gives the pattern
      * %135% and matches any number containing 135. A % or _ inside find acts as a wildcard, and a
      * null find becomes the pattern %null%. Results are ordered by ischeck descending, which as
      * text puts "1" before "0".
      */
     public ArrayList<GuojiPerson> getFindPersons(String find){
    	 Cursor c = db.query("GuojiPerson", null,
    			 "name like ? or number like ?",
    			 new String[]{"%" + find + "%", "%" + find + "%"}, null, null, "ischeck desc");
  			ArrayList<GuojiPerson> mp = new ArrayList<GuojiPerson>();
  			while (c.moveToNext()) {
  				GuojiPerson person = new GuojiPerson();
  				person.setId(c.getInt(c.getColumnIndex("id")));
  				person.setName(c.getString(c.getColumnIndex("name")));
  				person.setNumber(c.getString(c.getColumnIndex("number")));
  				person.setIscheck(c.getInt(c.getColumnIndex("ischeck")));
  				person.setVid(c.getString(c.getColumnIndex("vid")));
 				person.setCardType(c.getString(c.getColumnIndex("cardtype")));
				person.setBirthdate(c.getString(c.getColumnIndex("birthdate")));
 				person.setGuoji(c.getString(c.getColumnIndex("guoji")));
			    person.setPersontype(c.getString(c.getColumnIndex("passengertype")));
			    person.setQianfadi(c.getString(c.getColumnIndex("cardfadi")));
 				person.setSex(c.getString(c.getColumnIndex("sex")));
 				person.setYouxiaoqi(c.getString(c.getColumnIndex("cardyouxiaoqi")));
 				mp.add(person);
  			}
  			return mp;
     }
     public ArrayList<GuojiPerson> getPersons(){
    	 // The order by clause is passed inside the table argument, which puts every row with
    	 // ischeck 1 ahead of those with 0.
    	 Cursor c = db.query("GuojiPerson order by ischeck desc", null, null, null, null, null, null);
  			ArrayList<GuojiPerson> mp = new ArrayList<GuojiPerson>();
  			while (c.moveToNext()) {
  				GuojiPerson person = new GuojiPerson();
  				person.setId(c.getInt(c.getColumnIndex("id")));
  				person.setName(c.getString(c.getColumnIndex("name")));
  				person.setNumber(c.getString(c.getColumnIndex("number")));
  				person.setIscheck(c.getInt(c.getColumnIndex("ischeck")));
  				person.setVid(c.getString(c.getColumnIndex("vid")));
  				person.setCardType(c.getString(c.getColumnIndex("cardtype")));
 				person.setBirthdate(c.getString(c.getColumnIndex("birthdate")));
  				person.setGuoji(c.getString(c.getColumnIndex("guoji")));
 			    person.setPersontype(c.getString(c.getColumnIndex("passengertype")));
  			    person.setQianfadi(c.getString(c.getColumnIndex("cardfadi")));
  				person.setSex(c.getString(c.getColumnIndex("sex")));
  				person.setYouxiaoqi(c.getString(c.getColumnIndex("cardyouxiaoqi")));
  			    mp.add(person);
  			}
  			return mp;
     }
     
     /**
      * Deletes each listed person by vid through deletePerson(GuojiPerson).
      */
     public void deleteListPerson(ArrayList<GuojiPerson> mp){
    	 for(GuojiPerson p : mp){
    		 deletePerson(p);
    	 }
     }
     
     public void deleteWhereIsCheck(){
  		// Compares ischeck with the text '1', the form the text-affinity column holds after any of
  		// the inserts or updates here.
  		String deletesql = "delete from GuojiPerson where ischeck = '1'";
    	db.execSQL(deletesql);
     }
     
     /**
      * Rewrites each listed person's row by vid; a person whose vid has no row changes nothing.
      */
     public void updataCheckPerson(ArrayList<GuojiPerson> mp){
    	for(GuojiPerson p : mp){
    		      updataPerson(p);
    	}
     }
     
     /**
      * Overwrites every column except id and vid in the row whose vid matches; all values are
      * bound as text through String.valueOf, as in insertPerson.
      */
     public void updataPerson(GuojiPerson p){
    	 Log.i("updata:", "!!!!!!!!");
		String updatasql = "update GuojiPerson set "
				+ "name = ?,"
				+ "number =?,"
				+ "ischeck=?,"
				+ "cardtype =?,"
				+ "passengertype = ?, "
				+ "sex=?,"
				+ "guoji =?,"
				+ "birthdate =?,"
				+ "cardfadi =?,"
				+ "cardyouxiaoqi =? "
				+ "where vid =?";
		Log.d("guojiPersonDBHelper", updatasql);
		db.execSQL(updatasql, new Object[]{
				String.valueOf(p.getName()),
				String.valueOf(p.getNumber()),
				String.valueOf(p.getIscheck()),
				String.valueOf(p.getCardType()),
				String.valueOf(p.getPersontype()),
				String.valueOf(p.getSex()),
				String.valueOf(p.getGuoji()),
				String.valueOf(p.getBirthdate()),
				String.valueOf(p.getQianfadi()),
				String.valueOf(p.getYouxiaoqi()),
				String.valueOf(p.getVid())});
		Log.i("updata:", "111111");
     }
     
     public void deletePerson(GuojiPerson p){
    	 // Matches on vid only; the person's id and other fields play no part.
    	 db.delete("GuojiPerson", "vid=?", new String[]{p.getVid()});
     }
     
     /**
      * Removes every row in one statement, with the same effect as clear.
      */
     public void deleteAllPerson(){
    	 db.delete("GuojiPerson", null, null);
     }
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * The constructor fixes version 1, so the open helper has no newer version to upgrade to.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Sets ischeck on the row with this id; the column's text affinity stores the int as text, so
	 * 1 becomes "1", which the ischeck = 1 filters then match.
	 */
	public void setIsChecked(int id, int isChecked) {
		ContentValues values = new ContentValues();
		values.put("ischeck", isChecked);
		db.update("GuojiPerson", values, "id"
				+ "=?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * Unlike updataPerson, passes values through ContentValues, so null fields become SQL NULL;
	 * vid is written back with its own value and also selects the row.
	 */
	public void updatePerson(GuojiPerson guojiPerson){
		ContentValues value = new ContentValues();
		value.put("name", guojiPerson.getName());
		value.put("passengertype", guojiPerson.getPersontype());
		value.put("sex", guojiPerson.getSex());
		value.put("guoji", guojiPerson.getGuoji());
		value.put("birthdate", guojiPerson.getBirthdate());
		value.put("cardtype", guojiPerson.getCardType());
		value.put("number", guojiPerson.getNumber());
		value.put("cardfadi", guojiPerson.getQianfadi());
		value.put("cardyouxiaoqi", guojiPerson.getYouxiaoqi());
		value.put("ischeck", guojiPerson.getIscheck());
		value.put("vid", guojiPerson.getVid());
		db.update("GuojiPerson", value, "vid" +"=?",new String[]{String.valueOf(guojiPerson.getVid())});
	}
	
	/**
	 * Builds the statement by putting id inside quotes, so id 7 gives where id='7'; the integer
	 * primary key compares the quoted 7 as a number, so the row still matches.
	 */
	public void deletePerson(long id) {
		String sql = "delete from GuojiPerson where "
				+ "id" + "='" + id + "'";
		db.execSQL(sql);
	}
	
	public void deletePerson(String vid){
		Log.i("delete guojiperson:",vid);
		db.delete("GuojiPerson", "vid" + " = ?", new String[]{vid});
	}
	
	/**
	 * Deletes every row with exactly this name, so two passengers who share a name are both
	 * removed.
	 */
	public void deletePersonName(String name){
		Log.i("delete person:",name);
		db.delete("GuojiPerson", "name" + " = ?", new String[]{name});
	}
	
	/**
	 * Clears the mark on every row in one statement.
	 */
	public void setEmptyCheck(){
		String sql = "update GuojiPerson set ischeck=0";
		db.execSQL(sql);
	}
	
	/**
	 * Writes the same ischeck value to every row: for example, 0 clears all marks and 1 marks all
	 * rows.
	 */
	public void setEmptyIsCheck(int isChecked){
		ContentValues value = new ContentValues();
		value.put("ischeck", isChecked);
		db.update("GuojiPerson", value, null, null);
	}
	
	/**
	 * Deletes every row but keeps the table, so the helper stays usable without another
	 * newInstance call.
	 */
	public void clear(){
		String sql = "delete from GuojiPerson";
		db.execSQL(sql);
	}
	

}

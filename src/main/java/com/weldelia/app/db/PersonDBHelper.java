/*
 * Stores passenger records (name, number, ischeck flag, vid, card type) in a Person table inside
 * PersonDB.db. newInstance must be called before any other method: it opens the writable database
 * once into the static db field that every instance method uses and creates the table if missing,
 * since onCreate and onUpgrade do nothing. The methods count, insert, query rows into Person
 * objects, update by vid or id, delete, and replace the whole table in one transaction through
 * download. ischeck marks selection, 1 for selected and 0 otherwise, and most listing reads return
 * selected rows first.
 */
package com.weldelia.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.util.Log;

import com.weldelia.app.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class PersonDBHelper extends SQLiteOpenHelper{
	/**
	 * Shared by all instances; set only in newInstance and kept for the life of the process.
	 */
	private static SQLiteDatabase db;
	private static final String TAG = PersonDBHelper.class.getSimpleName();
	public PersonDBHelper(Context context) {
		super(context, "PersonDB.db", null, 1);
	}


	/**
	 * 判空
	 * @return 若记录为0，则返回true
	 */
	public boolean tabIsEmpty(){
		int count = 0;
		boolean result = false;
		// The result column is literally named "count(*)", which is why getColumnIndex finds it;
		// true only when the count is 0.
		Cursor c = db.query("Person", new String[]{"count(*)"}, null, null, null, null, null);
		if(c.moveToNext()){
			count = c.getInt(c.getColumnIndex("count(*)"));
		}
		c.close();

		if(count == 0){
			result = true;
		}

		return result;
	}

	public int getPersonNum(){
		int count = 0;
		Cursor c = db.query("Person", new String[]{"count(*)"}, null, null, null, null, null);
		if(c.moveToNext()){
			count = c.getInt(c.getColumnIndex("count(*)"));
		}
		c.close();

		return count;
	}


	/**
	 * 初始化一个人考信息表，用于存储乘机考用户的信息
	 * @param context
	 * @return 返回一个DBHelper的工具信息
	 */
	public static PersonDBHelper newInstance(Context context){
		PersonDBHelper helper = new PersonDBHelper(context);
		// Later calls reuse the first database even with another context, though each call returns
		// a fresh helper object.
		if (db == null) {
			db = helper.getWritableDatabase();
		}

		// id integer primary key is assigned automatically as the rowid; vid unique means a second
		// row with the same vid is refused, ignored by insertPerson and rejected with -1 by
		// db.insert.
		db.execSQL("create table if not exists Person( " +
				" id integer primary key, "
				+ " name varchar(255), "
				+ "number varchar(255), "
				+ "ischeck varchar(255), "
				+ "vid varchar(255) unique, "
				+ "cardtype varchar(255) "
				+ ")");

		return helper;

	}

	/**
	 * 将乘机考用户信息存入数据库"Person"表中
	 * @param persons 待存入用户
	 */
	public void insertPersons(List<Person> persons){

		for(Person person:persons){
			insertPerson(person);
		}

	}
	public void savePersons(List<Person> persons){

		for(Person person:persons){
			savePerson(person);
		}

	}
	public void savePerson(Person person){
		ContentValues values = new ContentValues();
		values.put("name", person.getName());
		values.put("number", person.getNumber());
		values.put("ischeck", person.getIscheck());
		values.put("vid", person.getVid());
		values.put("cardtype", person.getCardType());
		try {
			db.insert("Person", null, values);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void insertPerson(Person person) {
		// String.valueOf stores a null field as the text "null" and the int ischeck as text such
		// as "1"; table names are case-insensitive, so person is the Person table.
		String inserOrIngore = "insert or ignore into person(name,number,ischeck,vid,cardtype) values(?,?,?,?,?)";
		db.execSQL(inserOrIngore, new Object[]{
				String.valueOf(person.getName()),
				String.valueOf(person.getNumber()),
				String.valueOf(person.getIscheck()),
				String.valueOf(person.getVid()),
				String.valueOf(person.getCardType())});
	}

	//获取所有被选中的人员信息
	public ArrayList<Person> getIScheckPersons(){
		// The filter rides in the table argument, so it is appended after FROM; ischeck has text
		// affinity, so the literal 1 matches rows holding '1'.
		Cursor c = db.query("Person where ischeck = 1", null, null, null, null, null, null);
		ArrayList<Person> list = new ArrayList<Person>();

		while(c.moveToNext()){
			Person p  = new Person();
			p.setId(c.getInt(c.getColumnIndex("id")));
			p.setName(c.getString(c.getColumnIndex("name")));
			p.setNumber(c.getString(c.getColumnIndex("number")));
			p.setIscheck(c.getInt(c.getColumnIndex("ischeck")));
			p.setVid(c.getString(c.getColumnIndex("vid")));
			p.setCardType(c.getString(c.getColumnIndex("cardtype")));
			list.add(p);
		}

		c.close();
		return list;

	}

	//获取所有被选中的人员信息个数
	public int getcheckpersoncount(){
		Cursor c = db.query("Person where ischeck = 1", new String[]{"id"}, null, null, null, null, null);
		// Counts the rows of the filtered result, the same rows getIScheckPersons would return.
		int count = c.getCount();
		c.close();

		return count;
	}


	//根据 name或number获取人员信息
	public ArrayList<Person> getFindPersons(String text){
		// Substring match on either column, e.g. text "13" becomes "%13%"; % or _ typed in text
		// act as wildcards, and a null text searches for "%null%".
		String pattern = "%" + text + "%";
		Cursor c = db.query("Person", null, "name like ? or number like ?", new String[]{pattern, pattern}, null, null, "ischeck desc");
		ArrayList<Person> list = new ArrayList<Person>();

		while(c.moveToNext()){
			Person p  = new Person();
			p.setId(c.getInt(c.getColumnIndex("id")));
			p.setName(c.getString(c.getColumnIndex("name")));
			p.setNumber(c.getString(c.getColumnIndex("number")));
			p.setIscheck(c.getInt(c.getColumnIndex("ischeck")));
			p.setVid(c.getString(c.getColumnIndex("vid")));
			p.setCardType(c.getString(c.getColumnIndex("cardtype")));
			list.add(p);
		}

		c.close();
		return list;
	}

	/**
	 * 从Person表中取出所有用户信息，存入list中返回
	 * @return 返回一个List，包含所有乘机考数据库中的用户信息
	 */
	public ArrayList<Person> getPersons(){
		// ischeck desc on text values puts '1' rows before '0' rows.
		Cursor c = db.query("Person", null, null, null, null, null, "ischeck desc");
		ArrayList<Person> list = new ArrayList<Person>();

		while(c.moveToNext()){
			Person p  = new Person();
			p.setId(c.getInt(c.getColumnIndex("id")));
			p.setName(c.getString(c.getColumnIndex("name")));
			p.setNumber(c.getString(c.getColumnIndex("number")));
			p.setIscheck(c.getInt(c.getColumnIndex("ischeck")));
			p.setVid(c.getString(c.getColumnIndex("vid")));
			p.setCardType(c.getString(c.getColumnIndex("cardtype")));
			list.add(p);
		}

		c.close();
		return list;
	}
	public ArrayList<Person> getPersonsNoCheck(){
		Cursor c = db.query("Person", null, null, null, null, null, "ischeck desc");
		ArrayList<Person> list = new ArrayList<Person>();

		while(c.moveToNext()){
			Person p  = new Person();
			p.setId(c.getInt(c.getColumnIndex("id")));
			p.setName(c.getString(c.getColumnIndex("name")));
			p.setNumber(c.getString(c.getColumnIndex("number")));
			// Same query as getPersons, but every returned object is marked unselected; the table
			// itself is not changed.
			p.setIscheck(0);
			p.setVid(c.getString(c.getColumnIndex("vid")));
			p.setCardType(c.getString(c.getColumnIndex("cardtype")));
			list.add(p);
		}

		c.close();
		return list;
	}

	/**
	 * 删除乘机考用户ArrayList
	 * @param list
	 */
	public void deleteListPerson(ArrayList<Person> list){
		for(Person person:list){
			deletePerson(person);
		}
	}

	//删除数据库中所有选中的乘机考用户信息
	public void deleteWhereIsCheck(){
		// Text '1' matches both rows stored by insertPerson and by savePerson, because the
		// column's text affinity converts the integer 1 on insert.
		String sql = "delete from Person where ischeck = '1'";
		db.execSQL(sql);
	}

	/**
	 * 批量更新用户信息
	 * @param list
	 */
	public void updataCheckPerson(ArrayList<Person> list){
		for(Person person:list){
			updataPerson(person);
		}
	}

	/**
	 * 更新用户信息 针对于vid存在时
	 * @param p
	 */
	public void updataPerson(Person p){
		Log.i("updata:", "!!!!!!!!");
		// Keyed by vid, so the row's id and vid stay as they are; with no matching vid nothing is
		// changed and no error is raised.
		String sql = "update Person set name = ?"+
				",number =?"+
				",ischeck=?"+
				",cardtype =?"+
				" where vid =?";
		Log.d("PersonDBHelper", sql);
		db.execSQL(sql, new Object[]{
				String.valueOf(p.getName()),
				String.valueOf(p.getNumber()),
				String.valueOf(p.getIscheck()),
				String.valueOf(p.getCardType()),
				String.valueOf(p.getVid())});
		Log.i("updata:", "111111");
	}

	public void updataPersonsp(Person p){
		Log.i("updata:", "!!!!!!!!");
		// Same update keyed by id instead, which leaves vid untouched.
		String sql = "update Person set name = ?"+
				",number =?"+
				",ischeck=?"+
				",cardtype =?"+
				" where id =?";
		Log.d("PersonDBHelper", sql);
		db.execSQL(sql, new Object[]{
				String.valueOf(p.getName()),
				String.valueOf(p.getNumber()),
				String.valueOf(p.getIscheck()),
				String.valueOf(p.getCardType()),
				String.valueOf(p.getId())});
		Log.i("updata:", "111111");
	}

	public void deletePerson(Person p){
		db.delete("Person", "vid=?", new String[]{p.getVid()});
	}
	public void deleteAllPerson(){
		db.delete("Person", null, null);
	}

	public List<Person> download(List<Person> persons){
		// The listener callbacks do nothing; the transaction only makes the delete and all inserts
		// commit together.
		db.beginTransactionWithListener(new SQLiteTransactionListener() {
			@Override
			public void onBegin() {

			}

			@Override
			public void onCommit() {

			}

			@Override
			public void onRollback() {

			}
		});
		
		// The table is cleared first so the list fully replaces it; within the list a repeated vid
		// is refused by insert and that row is skipped.
		db.delete("Person", null, null);
		for (Person person : persons) {

			ContentValues values = new ContentValues();
			values.put("name", person.getName());
			values.put("number", person.getNumber());
			values.put("ischeck", person.getIscheck());
			values.put("vid", person.getVid());
			values.put("cardtype", person.getCardType());
			try {
				db.insert("Person", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached even when single inserts failed, since those are caught, so the surviving rows
		// are committed.
		db.setTransactionSuccessful();
		db.endTransaction();
		// Returns the argument unchanged; ids assigned by the database are not copied back.
		return persons;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db , int oldVersion , int newVersion) {

	}


	/**
	 * 把某个人员变成选中或非选中
	 */
	public void setIsChecked(int id,int check){
		ContentValues values = new ContentValues();
		values.put("ischeck", check);
		// ischeck is written as an integer for the single row with this id.
		db.update("Person", values, "id=?", new String[]{String.valueOf(id)});
	}

	/**
	 * 更新人员信息
	 * @param p
	 */
	public void updatePerson(Person p){
		// Unlike updataPerson, leaves ischeck as it is.
		ContentValues values = new ContentValues();
		values.put("name", p.getName());
		values.put("number", p.getNumber());
		values.put("vid", p.getVid());
		values.put("cardtype", p.getCardType());
		db.update("Person", values, "vid=?", new String[]{String.valueOf(p.getVid())});
	}

	//删除某个人员信息
	public void deletePerson(long itemId){
		// itemId is quoted as text, e.g. id='5'; the integer affinity of id converts it so the row
		// still matches.
		db.execSQL("delete from Person where id='"+itemId+"'");
	}

	/**
	 * 根据vid删除人员信息
	 */
	public void deletePerson(String vid){
		// Android rejects a null bind value, so a null vid throws IllegalArgumentException rather
		// than deleting.
		db.delete("Person", "vid = ?", new String[]{vid});
	}
	public void deletePersonName(String name){
		Log.i("delete person:", name);
		// Removes every row with that exact name, not just one.
		db.delete("Person", "name = ?", new String[]{name});
	}
	/**
	 * 把所有人员信息，设置成未选中
	 */
	public void setEmptyCheck(){
		db.execSQL("update Person set ischeck=0");
	}

	/**设置成是否选中
	 * @param check 选中状态1为选中，0为非选中
	 */
	public void setEmptyIsCheck(int check){
		ContentValues values = new ContentValues();
		values.put("ischeck", check);

		// Sets the given value on every row, e.g. 1 selects everyone.
		db.update("Person", values, null, null);
	}

	/**
	 * 清空Person表的所有信息
	 */
	public void clear(){
		db.execSQL("delete from Person");
	}
}

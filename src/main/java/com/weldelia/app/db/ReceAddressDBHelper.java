/*
 * Stores receiving addresses in one SQLite table, ReceAddress, and converts rows to and from
 * MyReceiveAddress objects. All instances share one static database handle. newInstance opens that
 * handle on its first call, and every other method uses it, so newInstance must run before any
 * query or the handle is still null. The table is created by newInstance, not onCreate, and has a
 * text ischeck column that marks the selected addresses. Writes either replace the whole table
 * (insertAddss), append rows (saveAddss), or update and delete rows matched by id, by address
 * text, or by address plus contact.
 */
package com.weldelia.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldelia.app.entity.MyReceiveAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReceAddressDBHelper extends SQLiteOpenHelper {
	/**
	 * Static, so it outlives any one helper. It is assigned only once, by the first newInstance
	 * call, and later helpers reuse it even when they are built from another Context.
	 */
	private static SQLiteDatabase db;
	private final static String TAG = ReceAddressDBHelper.class
			.getSimpleName();

	public ReceAddressDBHelper(Context context) {
		// Uses the database file ReceAddressDB.db at schema version 1. Because onCreate and
		// onUpgrade are empty, the table comes only from newInstance.
		super(context, "ReceAddressDB.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * 判断表格是否为空
	 */
	public boolean tabIsEmpty() {
		boolean bool = false;
		int columnName = 0;
		// Counts the rows with count(*) and returns true only when that count is 0. If the cursor
		// returned no row, the count would also stay 0.
		Cursor cursor = db.query("ReceAddress",
				new String[] { "count(*)" }, null, null, null, null, null);
		if (cursor.moveToNext()) {
			columnName = cursor.getInt(cursor.getColumnIndex("count(*)"));
		}
		cursor.close();
		if (0 == columnName) {
			bool = true;
		} else {
			bool = false;
		}
		return bool;
	}

	/**
	 * 取得表格中记录的条数
	 */
	public int getAddressNum() {
		int columnName = 0;
		// Runs the same count(*) query as tabIsEmpty but returns the number itself, so 3 rows give
		// 3.
		Cursor cursor = db.query("ReceAddress",
				new String[] { "count(*)" }, null, null, null, null, null);
		if (cursor.moveToNext()) {
			columnName = cursor.getInt(cursor.getColumnIndex("count(*)"));
		}
		cursor.close();
		return columnName;
	}

	public static ReceAddressDBHelper newInstance(Context ctx) {
		ReceAddressDBHelper dbHelper = new ReceAddressDBHelper(ctx);
		// Only the first call opens the database; later calls keep the existing handle.
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		// Runs on every call, and "if not exists" makes repeat calls harmless. id is an integer
		// primary key, so SQLite assigns it when an insert leaves it out, as every insert in this
		// class does.
		db.execSQL("create table if not exists " + "ReceAddress"
				+ "( " + "	id integer primary key, " + " "
				+ " ischeck varchar(255), vid varchar(255), province varchar(255), city varchar(255), district varchar(255), address varchar(255), zip varchar(255), contact varchar(255) )");
		return dbHelper;
	}

	/**
	 * 清空地址表后插入地址列表
	 * 
	 * @param addss
	 */
	public void insertAddss(List<MyReceiveAddress> addss) {
		// Clearing first means the table ends up holding exactly the given list, so an empty list
		// leaves the table empty.
		db.delete("ReceAddress", null, null);// 删除表中所有内容
		Iterator<MyReceiveAddress> ite = addss.iterator();
		while (ite.hasNext()) {
			MyReceiveAddress addss2 = ite.next();
			Log.i("insertAddss", "insert success");
			insertAddress(addss2);
		}
	}

	/**
	 * 保存地址
	 * 
	 * @param addss
	 */
	public void saveAddss(List<MyReceiveAddress> addss) {
		// Appends each address without clearing the table, unlike insertAddss.
		Iterator<MyReceiveAddress> ite = addss.iterator();
		while (ite.hasNext()) {
			MyReceiveAddress addss2 = ite.next();
			saveAddress(addss2);
		}
	}

	/**
	 * 保存单个地址到地址表中
	 * 
	 * @param address
	 */
	private void saveAddress(MyReceiveAddress address) {
		// ischeck is not put, so these rows hold NULL there. Such rows never match
		// getIScheckAddss, and they sort after the 1 and 0 rows in getFindAddss.
		ContentValues cv = new ContentValues();
		cv.put("vid", address.getVid());
		cv.put("province", address.getProvince());
		cv.put("city", address.getCity());
		cv.put("district", address.getDistrict());
		cv.put("address", address.getAddress());
		cv.put("zip", address.getZip());
		cv.put("contact", address.getContact());
		// A failing insert is printed and swallowed, so the loop in saveAddss goes on to the next
		// address.
		try {
			db.insert("ReceAddress", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将地址插入到地址表中
	 * 
	 * @param address
	 */
	public void insertAddress(MyReceiveAddress address) {
		ContentValues cv = new ContentValues();
		// New rows start unchecked as the text "0"; setIsChecked later writes an integer into the
		// same column.
		cv.put("ischeck", "0");
		cv.put("vid", address.getVid());
		cv.put("province", address.getProvince());
		cv.put("city", address.getCity());
		cv.put("district", address.getDistrict());
		cv.put("address", address.getAddress());
		cv.put("zip", address.getZip());
		cv.put("contact", address.getContact());
		try {
			db.insert("ReceAddress", null, cv);
			Log.d(TAG, "insert success");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查找address表中是否有勾选的地址，并返回
	 * 
	 */
	public ArrayList<MyReceiveAddress> getIScheckAddss() {
		// The where clause is folded into the table argument, and query builds SELECT * FROM it.
		// This reads every column of the rows whose ischeck is 1, as set by setIsChecked(id, 1).
		Cursor cursor = db.query("ReceAddress where ischeck = 1", null, null,
				null, null, null, null);
		ArrayList<MyReceiveAddress> list = new ArrayList<MyReceiveAddress>();
		while (cursor.moveToNext()) {
			MyReceiveAddress address = new MyReceiveAddress();
			// ischeck itself is not copied into the entity; only id and the address fields are.
			address.setId(cursor.getInt(cursor.getColumnIndex("id")));
			address.setVid(cursor.getString(cursor.getColumnIndex("vid")));
			address.setProvince(cursor.getString(cursor
					.getColumnIndex("province")));
			address.setCity(cursor.getString(cursor.getColumnIndex("city")));
			address.setDistrict(cursor.getString(cursor
					.getColumnIndex("district")));
			address.setAddress(cursor.getString(cursor
					.getColumnIndex("address")));
			address.setZip(cursor.getString(cursor.getColumnIndex("zip")));
			address.setContact(cursor.getString(cursor
					.getColumnIndex("contact")));
			list.add(address);
		}
		cursor.close();
		return list;
	}

	/**
	 * 按省份或城市查找地址，勾选的排在前面
	 * 
	 * @param address
	 */
	public ArrayList<MyReceiveAddress> getFindAddss(String address) {
		// Wraps the text in % so LIKE matches it anywhere in province or city, ignoring ASCII
		// case. For example, "hang" becomes "%hang%" and matches the city "Hangzhou". A null
		// argument becomes the literal "%null%".
		String pattern = "%" + address + "%";
		Cursor cursor = db.query("ReceAddress", null,
				"province like ? or city like ?", new String[] { pattern,
						pattern }, null, null, "ischeck desc");
		ArrayList<MyReceiveAddress> list = new ArrayList<MyReceiveAddress>();
		while (cursor.moveToNext()) {
			MyReceiveAddress address1 = new MyReceiveAddress();
			address1.setId(cursor.getInt(cursor.getColumnIndex("id")));
			address1.setVid(cursor.getString(cursor.getColumnIndex("vid")));
			address1.setProvince(cursor.getString(cursor
					.getColumnIndex("province")));
			address1.setCity(cursor.getString(cursor.getColumnIndex("city")));
			address1.setDistrict(cursor.getString(cursor
					.getColumnIndex("district")));
			address1.setAddress(cursor.getString(cursor
					.getColumnIndex("address")));
			address1.setZip(cursor.getString(cursor.getColumnIndex("zip")));
			address1.setContact(cursor.getString(cursor
					.getColumnIndex("contact")));
			list.add(address1);
		}
		cursor.close();

		return list;
	}

	/**
	 * 在地址表中查找所有地址，并返回
	 * 
	 */
	public ArrayList<MyReceiveAddress> getAddss() {
		// "order by id desc" is appended to the table name, so rows come back highest id first;
		// ids 1, 2, 3 return as 3, 2, 1.
		Cursor cursor = db.query("ReceAddress order by id desc", null, null, null,
				null, null, null, null);
		ArrayList<MyReceiveAddress> list = new ArrayList<MyReceiveAddress>();
		while (cursor.moveToNext()) {
			
			MyReceiveAddress address = new MyReceiveAddress();
			address.setId(cursor.getInt(cursor.getColumnIndex("id")));
			address.setVid(cursor.getString(cursor.getColumnIndex("vid")));
			address.setProvince(cursor.getString(cursor
					.getColumnIndex("province")));
			address.setCity(cursor.getString(cursor.getColumnIndex("city")));
			address.setDistrict(cursor.getString(cursor
					.getColumnIndex("district")));
			address.setAddress(cursor.getString(cursor
					.getColumnIndex("address")));
			address.setZip(cursor.getString(cursor.getColumnIndex("zip")));
			address.setContact(cursor.getString(cursor
					.getColumnIndex("contact")));
			list.add(address);
		}
		cursor.close();
		return list;
	}

	/**
	 * 根据list中的地址集合, 删除地址表中相对应的所有项
	 * 
	 * @param delAddss
	 */
	public void deleteListAddss(ArrayList<MyReceiveAddress> delAddss) {
		// Each entry deletes by address and contact, not by id, so one entry removes every row
		// that shares those two values.
		Iterator<MyReceiveAddress> ite = delAddss.iterator();
		while (ite.hasNext()) {
			MyReceiveAddress delAddss2 = ite.next();
			deleteAddress(delAddss2);
		}
	}

	/**
	 * 更新被勾选的地址
	 * 
	 * @param list
	 */
	public void updataCheckAddss(ArrayList<MyReceiveAddress> list) {
		// Rewrites the stored address fields of each entry's row, matched by id; ischeck is not
		// written.
		Iterator<MyReceiveAddress> ite = list.iterator();
		while (ite.hasNext()) {
			MyReceiveAddress addss2 = ite.next();
			updataAddress(addss2);
		}
	}

	/**
	 * 更新地址表中的单个地址
	 * 
	 * @param address
	 */
	private void updataAddress(MyReceiveAddress address) {
		Log.i("updata:", "!!!!!!!!");
		ContentValues cv = new ContentValues();
		cv.put("vid", address.getVid());
		cv.put("province", address.getProvince());
		cv.put("city", address.getCity());
		cv.put("district", address.getDistrict());
		cv.put("address", address.getAddress());
		cv.put("zip", address.getZip());
		cv.put("contact", address.getContact());
		// An id with no matching row updates nothing and raises no error.
		db.update("ReceAddress", cv, "id=?",
				new String[] { String.valueOf(address.getId()) });
	}

	/**
	 * 删除ReceiveAddress表中的项 给外部使用
	 * 
	 * @param address
	 */
	public void deleteAddress(MyReceiveAddress address) {
		// Rows are matched on address text and contact together; the id is ignored.
		db.delete("ReceAddress", "address=? and contact=?", new String[] {
				address.getAddress(), address.getContact() });
	}

	/**
	 * 删除所有地址
	 */
	public void deleteAllAddresss() {
		db.delete("ReceAddress", null, null);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 设置选择
	 * 
	 * @param id
	 * @param isChecked
	 */
	public void setIsChecked(int id, int isChecked) {
		ContentValues cv = new ContentValues();
		// Stored as an integer, for example 1 for checked; getIScheckAddss reads back the rows
		// where ischeck is 1.
		cv.put("ischeck", isChecked);

		db.update("ReceAddress", cv, "id=?",
				new String[] { String.valueOf(id) });

	}

	/**
	 * 更新地址
	 * 
	 * @param address
	 */
	public void updateAddress(MyReceiveAddress address) {
		// Writes the same columns as updataAddress but is public; ischeck keeps its value.
		ContentValues cv = new ContentValues();
		cv.put("vid", address.getVid());
		cv.put("province", address.getProvince());
		cv.put("city", address.getCity());
		cv.put("district", address.getDistrict());
		cv.put("address", address.getAddress());
		cv.put("zip", address.getZip());
		cv.put("contact", address.getContact());
		db.update("ReceAddress", cv, "id=?",
				new String[] { String.valueOf(address.getId()) });

	}

	/**
	 * 删除地址
	 * 
	 * @param id
	 */
	public void deleteAddress(long id) {
		// Both statements delete the row with this id, so once the first has run, the second
		// normally finds no row left.
		db.execSQL("delete from " + " ReceAddress " + " where id=" + "'" + id
				+ "'");
		db.delete("ReceAddress", "id = ?", new String[] { id + "" });
	}

	/**
	 * 删除地址
	 * 
	 * @param address
	 */
	public void deleteAddress(String address) {
		Log.i("delete address:", address);
		// Deletes every row whose address text equals the argument exactly, whatever its contact.
		db.delete("ReceAddress", "address = ?", new String[] { address });
	}

	/**
	 * 清除所有地址的勾选状态
	 */
	public void setEmptyCheck() {
		// Resets every row to 0, including the NULL rows from saveAddress. Calling it before
		// setIsChecked(id, 1) leaves that row as the only checked address.
		db.execSQL("update ReceAddress set ischeck=0");

	}
}

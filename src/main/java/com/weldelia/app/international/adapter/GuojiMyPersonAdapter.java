/*
 * Backs a list of international passengers for a chooser screen, where each row shows the
 * passenger's name and number. The passengers are held in memory. removePerson deletes the stored
 * record through GuojiPersonDBHelper by its vid and then drops it from the list. appendData
 * replaces the list contents and removeData empties them. A null list given to the constructor
 * becomes an empty list, so getCount never reads null.
 */
package com.weldelia.app.international.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.entity.Person;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.international.entity.GuojiPerson;

import java.util.ArrayList;
import java.util.List;

/**
 * 国际常用乘机人适配器
 * 
 */
public class GuojiMyPersonAdapter extends BaseAdapter {
	private ArrayList<GuojiPerson> datas = new ArrayList<GuojiPerson>();
	private LayoutInflater inflater;
	private ViewHodler vh;
	private List<GuojiPerson> persons;
	private Person p;
	private GuojiPersonDBHelper helper;

	public GuojiMyPersonAdapter(Context context, List<GuojiPerson> persons) {
		inflater = LayoutInflater.from(context);
		helper = new GuojiPersonDBHelper(context);
		setPersons(persons);
	}

	/**
	 * A non-null argument is kept by reference, so later adds and removes here also change the
	 * caller's list.
	 */
	private void setPersons(List<GuojiPerson> persons) {
		if (persons != null) {
			this.persons = persons;
		} else {
			this.persons = new ArrayList<GuojiPerson>();
		}
	}

	/**
	 * The database delete must come before the in-memory removal, because getItem(position) has to
	 * still find the passenger to read its vid.
	 */
	public void removePerson(int position) {
		helper.deletePerson(getItem(position).getVid());
		remove(position);
		notifyDataSetChanged();
	}

	/**
	 * This only changes the list; the caller must call notifyDataSetChanged for the view to
	 * update.
	 */
	public void remove(int position) {
		persons.remove(position);
	}

	public List<GuojiPerson> getPersons() {
		return persons;
	}

	public void addData(List<GuojiPerson> persons) {
		for (int i = 0; i < persons.size(); i++) {
			this.persons.add(persons.get(i));
			notifyDataSetChanged();
		}

	}
	/***
	 * 加载数据
	 * @param persons
	 */
	public void appendData(List<GuojiPerson> persons) {
		// Clearing first means a null argument leaves the list empty, and a list of 3 given while
		// 5 are shown leaves exactly 3.
		this.persons.clear();
		if (persons != null) {
			this.persons.addAll(persons);
		}
		notifyDataSetChanged();
	}

	public void removeData() {
		appendData((List<GuojiPerson>) null);
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public GuojiPerson getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		vh = null;
		// convertView is ignored and a new row is inflated on every call, so no state from a
		// recycled row carries over; the checkbox is found but never set here.
		convertView = inflater.inflate(R.layout.choose_passenger_item, null);
		vh = new ViewHodler();
		vh.name = (TextView) convertView.findViewById(R. id.choose_name);
		vh.num = (TextView) convertView.findViewById(R. id.choose_num);
		vh.check = (CheckBox) convertView.findViewById(R. id.choose_check);
		vh.name.setText(getItem(position).getName());
		vh.num.setText(getItem(position).getNumber());
		return convertView;
	}
	
	/**
	 * 增加常用乘机人信息
	 */
	public void addPersonItem(GuojiPerson person) {
		// No refresh is triggered here, so the caller must notify the adapter after adding.
		persons.add(person);
	}

	class ViewHodler {
		private TextView name, num;
		private CheckBox check;
		private boolean ischeck;
	}

}

/*
 * Lists saved passengers by name and number so one can be chosen, and can delete them from the
 * database as well as from the list. appendData and removeData refill or empty the held list in
 * place, so a caller holding the same list sees the change.
 */
package com.weldelia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterPassengerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Person> persons;
	private ArrayList<Person> datas = new ArrayList<Person>();
	private Person p;
	private PersonDBHelper helper;
	
	public PersonalCenterPassengerAdapter(Context context,List<Person> persons){
		this.inflater = LayoutInflater.from(context);
		// A PersonDBHelper is created once here and used for every delete.
		helper = new PersonDBHelper(context);
		setPersons(persons);
	}
	
	private void setPersons(List<Person> persons) {
		if(persons != null) {
			this.persons = persons;
		} else {
			this.persons = new ArrayList<Person>();
		}
	}

	public void removePerson(int position){
		helper.deletePerson(getItem(position).getVid());//删除乘机人，用乘机人的vid（不是id!!!）去删除
		remove(position);	
		notifyDataSetChanged();
	}

	public void removePersonsp(int position){
		helper.deletePerson(getItem(position).getId());//删除乘机人，用乘机人的id去删除
		remove(position);	
		notifyDataSetChanged();
	}

	public void remove(int position){
		persons.remove(position);
	}
	
	public List<Person> getPersons() {
		return persons;
	}

	/**
	 * Clears the held list and copies p's entries into it, keeping the same list instance; a null
	 * p leaves the list empty.
	 */
	public void appendData(List<Person> p){
		persons.clear();
		if(p != null)
			persons.addAll(p);
		
		notifyDataSetChanged();
	}
	
	/**
	 * Adds the new entries after the existing ones instead of replacing them.
	 */
	public void addData(List<Person> p){
		persons.addAll(p);
		notifyDataSetChanged();
	}
	
	public void removeData(){
		appendData(null);
	}
	
	public int getCount() {
		return persons.size();
	}

	public Person getItem(int position) {
		return persons.get(position);
	}

	/**
	 * The person's id is used as the row id.
	 */
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	class ViewHodler{
    	private TextView name;
    	private TextView num;
    	private boolean ischeck;
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler vh = null;
		if(convertView == null) {
			vh = new ViewHodler();
			convertView = inflater.inflate(R.layout.choose_passenger_item, null);
			vh.name = (TextView) convertView.findViewById(R.id.choose_name);
			vh.num = (TextView) convertView.findViewById(R.id.choose_num);
			convertView.setTag(vh);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}
		vh.name.setText(getItem(position).getName());
		vh.num.setText(getItem(position).getNumber());
		
		return convertView;
	}
	

	/**
	 * Adds the person without calling notifyDataSetChanged, so the list shows the new person only
	 * after a later notify.
	 */
	public void addPersonItem(Person person) {
		persons.add(person);
	}
	
}

/*
 * Shows the chosen passengers, each with a name, a number and a delete icon. When a passenger is
 * removed with that icon, it reports the remaining count to a CallbackAdapter. The list is held by
 * reference: the constructor and appendData take the caller's list instead of copying it. A null
 * list becomes an empty list in the constructor, and in appendData a null clears the current list.
 */
package com.weldelia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class PassengerAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Person> persons;
		private ViewHodler vh;
		private Context context;
		private Activity activity;
	 	CallbackAdapter callback;
		private PersonDBHelper helper;
		
	public PassengerAdapter(Activity context, List<Person> persons,
				CallbackAdapter callback) {
			super();
			this.inflater = LayoutInflater.from(context);
			this.activity = context;
			this.context = context;
			this.callback = callback;
			setPersons(persons);
		}

	/**
	 * Null becomes a new empty list, so getCount and getView always have a list to read.
	 */
	private void setPersons(List<Person> persons) {
		if(persons != null){
			this.persons = persons;
		}else{
			this.persons = new ArrayList<Person>();
		}
		notifyDataSetChanged();
	}

	/**
	 * A non-null list replaces the current one rather than being added to it. Null clears the
	 * current list, which is also the caller's list.
	 */
	public void appendData(List<Person> p){
		if(p == null){
			persons.clear();
		}else{
			persons = p;
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * Copies the name and number onto each held person whose id matches p's id. Persons without a
	 * match stay unchanged, and nothing is added.
	 */
	public void appendPerson(Person p){
		for (Person person : persons) {
			if(p.getId() == person.getId()){
				person.setName(p.getName());
				person.setNumber(p.getNumber());
			}
		}
		notifyDataSetChanged();
	}
	
	public void removeData(){
		appendData(null);
	}
	
	//获取选过的乘机人的个数
	public int getCount() {
		return persons.size();
	}

	//删除乘机人
	public void removeItem(){
		if(getCount() != 0){
			Person p = new Person();
			helper = PersonDBHelper.newInstance(context);
			helper.deletePerson(p);
			notifyDataSetChanged();
		}
	}
	
	public Person getItem(int position) {
		return persons.get(position);
	}

	/**
	 * The person's own id is used, so the id stays with the person when rows move.
	 */
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	public void remove(int position){
		persons.remove(position);
	}
	
	/**
	 * The database row is deleted before the list entry is removed, because getItem(position) must
	 * still find this person.
	 */
	public void removePerson(int position){
		helper = PersonDBHelper.newInstance(context);
		helper.deletePerson(getItem(position));
		remove(position);
		notifyDataSetChanged();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		vh = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.filling_item, null);
			vh = new ViewHodler();
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.num = (TextView) convertView.findViewById(R.id.num);
			vh.deleteImg = (ImageView) convertView.findViewById(R.id.deleteImg);
			convertView.setTag(vh);
		}else{
			vh = (ViewHodler) convertView.getTag();
		}
		
		final Person p = getItem(position);
		vh.name.setText(p.getName());
		vh.num.setText(p.getNumber());
		
		vh.deleteImg.setTag(position);//给删除图标加上标签
		// The icon does not delete from the database. It drops the person from the list, tells the
		// callback the new size, sets the check flag to 0 and saves that through updataPersonsp.
		// position is the value captured at bind time, and notifyDataSetChanged rebinds the
		// visible rows so their icons get fresh positions.
		vh.deleteImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {//此时的position为刚传进来的点击乘机人在乘机人列表中的位置
				Person p = persons.get(position);
				persons.remove(p);
				callback.clickButton(persons.size());
				p.setIscheck(0);
				Log.e("person", persons.toString());
				PersonDBHelper.newInstance(context).updataPersonsp(p);
				notifyDataSetChanged();
			}
		});
	
		setListener(p);
		return convertView;
	}
		
	  /**
	   * Implemented by the host to learn how many passengers remain after one is removed with a
	   * row's delete icon.
	   */
	  public interface CallbackAdapter {
	        public void clickButton(int count);
	   }
	  
	  class ViewHodler{
	    	private TextView name;
	    	private TextView num;
	    	@SuppressWarnings("unused")
			private ImageButton bt;
	    	private ImageView deleteImg;
	    }
	  
	    private void setListener(Person p){
	    }
}

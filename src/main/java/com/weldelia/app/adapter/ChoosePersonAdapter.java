/*
 * Backs a passenger list in which each row shows a name and number, a check image that toggles the
 * person's check flag, and an edit icon that opens PassengerUpdActivity. Check taps write the flag
 * to the Person in the list and through PersonDBHelper. They also keep the shared static
 * Constanst.i in step as a count of checked rows, which the callback constructor seeds from the
 * database. Edit taps record the row index in pos and start the activity for a result. The host
 * screen must pass its result to this adapter's onActivityResult so that an edited person can
 * replace that row.
 */
package com.weldelia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.activity.PassengerUpdActivity;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.Constanst;
import com.weldelia.app.entity.Person;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChoosePersonAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Scratch holder reused across getView calls; the click listeners never read it and take the
	 * row from the view's tag instead.
	 */
	private ViewHodler vh;
	private PersonDBHelper helper;
	private List<Person> persons;
	private CallbackAdapters callback=null;
	/**
	 * Index of the row whose edit icon was last tapped; replace and onActivityResult both write to
	 * this slot, and it is 0 until a tap sets it.
	 */
	private int pos;
	private int poss;
	public ChoosePersonAdapter(Context context,List<Person> persons,CallbackAdapters callback){
		this.context=context;
		inflater=LayoutInflater.from(context);
		helper=PersonDBHelper.newInstance(context);
		this.callback=callback;
		this.setPersons(persons);
		// Seeds the shared counter from the database so that later check taps count on from the
		// stored total.
		Constanst.i=helper.getcheckpersoncount();
	}
	/**
	 * Leaves callback null: check taps then report no count.
	 */
	public ChoosePersonAdapter(Context context,List<Person> persons){
		this.context=context;
		inflater=LayoutInflater.from(context);
		helper=PersonDBHelper.newInstance(context);
		this.setPersons(persons);
	}
	/**
	 * Keeps the caller's list itself rather than a copy, so appendData and replace change that
	 * list too; null becomes an empty list.
	 */
	private void setPersons(List<Person> persons){
		if(persons!=null){
			this.persons=persons;
		}else{
			this.persons=new ArrayList<Person>();
		}
	}
	public List<Person> getPersons() {
		return persons;
	}
	/**
	 * Replaces the whole contents rather than adding: it clears first and then copies p in, so
	 * passing null empties the list.
	 */
	public void appendData(List<Person> p){
		persons.clear();
		if(p!=null){
			persons.addAll(p);
		}
		notifyDataSetChanged();
	}
	public void replace(Person p){
		persons.remove(pos);
		persons.add(pos, p);
		notifyDataSetChanged();
	}
	@Override  
    public int getCount() {
	    return persons.size(); 
    }  
  
	@Override  
    public Person getItem(int position) {  
        return persons.get(position);
    }  
  
	@Override  
    public long getItemId(int position) {  
        // Uses the person's own id, so an id stays tied to a person when rows shift.
        return getItem(position).getId();  
    }  
  
	@Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
        if(convertView==null){
        	vh=new ViewHodler();
        	convertView=inflater.inflate(R.layout.choose_person_item, null);
        	vh.name=(TextView) convertView.findViewById(R.id.choose_name);
        	vh.num=(TextView) convertView.findViewById(R.id.choose_num);
        	vh.check=(ImageView) convertView.findViewById(R.id.choose_check);
        	vh.update_img=(ImageView) convertView.findViewById(R.id.update_img);
        	convertView.setTag(vh); 
        }else{
        	vh=(ViewHodler)convertView.getTag();
        }
        vh.name.setText(getItem(position).getName());
        vh.num.setText(getItem(position).getNumber());
        if(getItem(position).getIscheck()==0){
        	vh.check.setBackgroundResource(R.drawable.checkbox_no_2);
        }else{
        	vh.check.setBackgroundResource(R.drawable.select_offf);
        }
        // Positions go on the tags because recycled views are reused for other rows; each tap
        // reads the current tag to find its row.
        vh.update_img.setTag(position);
        vh.check.setTag(position);
        vh.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				poss=Integer.parseInt(v.getTag().toString());
				Log.e("位置",""+poss);
				Person p=new Person();
				p=getItem(poss);
				// Flips the flag in memory and in the database, moves the counter by one, and
				// reports the new value when there is a callback.
				if(p.getIscheck()==0){
					p.setIscheck(1);
					helper.setIsChecked(p.getId(), 1);
		        	Log.d("ischeck",helper.getIScheckPersons().toString());
		        	Constanst.i=Constanst.i+1;
		        	Log.e("constant i",""+Constanst.i);
		        	if(callback!=null)
		        		callback.clickButton(Constanst.i);
		        	notifyDataSetChanged();
				}else{
					p.setIscheck(0);
	        		helper.setIsChecked(p.getId(), 0);
	        		Log.d("isnotcheck",helper.getIScheckPersons().toString());
	        		Constanst.i=Constanst.i-1;
	        		// Clamps at zero, e.g. unchecking while the counter is 0 leaves 0 rather than
	        		// -1.
	        		if(Constanst.i<0){
	        			Constanst.i=0;
	        		}
	        		if(callback!=null)
	        			callback.clickButton(Constanst.i);
	        		notifyDataSetChanged();
				}
			}
		});
        vh.update_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pos=Integer.parseInt(v.getTag().toString());
				Bundle bundle=new Bundle();
				bundle.putSerializable("person",(Serializable) persons.get(position));
				if(persons.get(position).getVid()==null){
					Log.i("person", "vid is null");
				}
				Intent update_intent=new Intent(context, PassengerUpdActivity.class);
				update_intent.putExtras(bundle);
				((FragmentActivity) context).startActivityForResult(update_intent, 0);
			}
        	
        });
         
        return convertView;  
    }
	
	class ViewHodler{
    	private LinearLayout leftlay;
    	private TextView name;
    	private TextView num;
    	private ImageView check,update_img;
    }
	
	
	/**
	 * Not an override, so it runs only when the host forwards its result. It switches on
	 * resultCode, ignores requestCode, and needs non-null data for codes 1 and 2. Code 1 only logs
	 * the returned person and refreshes; code 2 puts the person2 extra into the slot at pos.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			
			Bundle bundle=data.getExtras();
			
			Person getPersonA;
			
			getPersonA=(Person) bundle.getSerializable("person");
			
			Log.i("xiao", getPersonA.toString());
			
			notifyDataSetChanged();
			
			break;
		case 2:
			Bundle bundle2=data.getExtras();
			
			Person person2=(Person) bundle2.getSerializable("person2");
			
			persons.remove(pos);
			persons.add(pos, person2);
			
			notifyDataSetChanged();
			break;
		default:
			break;
		}
		
		
	}
	/**
	 * Receives the checked count after each toggle.
	 */
	public interface CallbackAdapters {
		public void clickButton(int i);
	}
	
	
	
}

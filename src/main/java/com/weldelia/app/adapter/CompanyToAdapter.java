/*
 * Lists company names with checkboxes like CompanyAdapter, but keeps no per-row array: a row shows
 * as checked when CompanyName contains its name. Each getView call inflates a fresh view, so no
 * listener from another row can be left attached.
 */
package com.weldelia.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weldelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class CompanyToAdapter extends BaseAdapter {  
    private List<String> list;  
    private LayoutInflater inflater;  
    private ArrayList<String> CompanyName;
    private Activity activity;
         
    public CompanyToAdapter(List<String> list,Activity activity) {  
        this.list = list;  
        this.inflater = LayoutInflater.from(activity);  
        this.activity=activity;
        CompanyName=new ArrayList<String>();
    }  
  
    @Override  
    public int getCount() {  
        return list.size();  
    }  
    
    public ArrayList<String> getCompanyName(){
    	return CompanyName;
    }
  
    @Override  
    public String getItem(int position) {  
        return list.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
  
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
         
    	 View view=inflater.inflate(R.layout.px_dialog, null);  
            TextView Company_name=(TextView) view.findViewById(R.id.px_dialog_airline);  
            CheckBox Company_ok=(CheckBox) view.findViewById(R.id.px_dialog_ok);  
            Company_name.setText(getItem(position));
            // Set before the listener is attached, so showing a row never changes CompanyName.
            Company_ok.setChecked(CompanyName.contains(getItem(position)));
            Company_ok.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking adds the name and unticking removes one copy; two rows with the same
					// name both show as checked once either is ticked.
					if(isChecked){
							CompanyName.add(getItem(position));
					}else{
							CompanyName.remove(getItem(position));
					}
				}
			});
        return view;  
           
    }  
  
}

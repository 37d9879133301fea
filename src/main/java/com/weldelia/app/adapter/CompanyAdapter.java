/*
 * Lists company names, each with a checkbox, and collects the checked names in CompanyName in the
 * order they were ticked, for callers to read through getCompanyName. Per-row state lives in the
 * checks array, indexed by position, so a recycled row can be restored to the right state.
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

public class CompanyAdapter extends BaseAdapter {  
    private List<String> list;  
    private LayoutInflater inflater;  
    private int poss;
    private ArrayList<String> CompanyName;
    private boolean[] checks;
    private Activity activity;
         
    public CompanyAdapter(List<String> list,Activity activity) {  
        this.list = list;  
        // Sized once from the list here, so the list must not grow after construction or
        // checks[pos] goes out of range.
        checks=new boolean[list.size()];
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
        ViewHolder vh;  
        if(convertView==null){  
            convertView=inflater.inflate(R.layout.px_dialog, null);  
            vh=new ViewHolder();  
            vh.Company_name=(TextView) convertView.findViewById(R.id.px_dialog_airline);
            vh.Company_ok=(CheckBox) convertView.findViewById(R.id.px_dialog_ok);
            convertView.setTag(vh);  
        }else{  
            vh=(ViewHolder) convertView.getTag();  
        }   
        vh.Company_name.setText(getItem(position)); 
        vh.Company_ok.setTag(position);
        final int pos= position;
        // The new listener is attached before the setChecked call below; otherwise restoring the
        // state would fire the previous row's listener with this row's value.
        vh.Company_ok.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Returns when nothing changed, which is the case when setChecked just restores
				// checks[pos], so restoring a row never adds its name twice.
				if(checks[pos]==isChecked) return;
				poss=Integer.parseInt(buttonView.getTag().toString());
				checks[pos]=isChecked;
					if(isChecked){
						CompanyName.add(getItem(poss));
					}else{
						// Removes the first equal string, so when two rows share a name,
						// unchecking either one removes one copy.
						CompanyName.remove(getItem(poss));
					}
			}
		});
        vh.Company_ok.setChecked(checks[pos]);
        return convertView;  
    }  
  
    class ViewHolder{  
        TextView Company_name;
        CheckBox Company_ok;
    }  
  
}

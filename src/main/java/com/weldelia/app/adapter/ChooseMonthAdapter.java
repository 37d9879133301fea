/*
 * Shows months, taking each row's ItemYear and ItemText from a map in the given list, and
 * highlights the row whose index equals DateActivity.position. Each row view's original background
 * is saved when it is inflated, so a recycled view can get it back.
 */
package com.weldelia.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.activity.DateActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: ChooseMonthAdapter.java
 */
public class ChooseMonthAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, Object>> lstImageItem;
    private Context mContext;
    private ViewHolder holder;

    public ChooseMonthAdapter(Context c,ArrayList<HashMap<String, Object>> lst) {
        super();
        this.lstImageItem=lst;
        this.mContext=c;
        this.mInflater=LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        return lstImageItem.size();
    }
    @Override
    public Object getItem(int position) {
        return lstImageItem.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder{
        // 年份
        private TextView itemyear;
        // 月份
        private TextView ItemText;
        // 年月框
        private RelativeLayout rl1;
        // 年月框原背景
        private Drawable rl1Bg;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        if (convertView==null) {
            holder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.date_month, null);
            holder.itemyear=(TextView)convertView.findViewById(R.id.itemyear);
            holder.ItemText=(TextView)convertView.findViewById(R.id.ItemText);
            holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl_month);
            // Saved before any highlight is applied, so a recycled view that was highlighted can
            // be restored to its original drawable.
            holder.rl1Bg = holder.rl1.getBackground();
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Each map must hold ItemYear and ItemText; a missing key makes toString() throw
        // NullPointerException.
        holder.itemyear.setText(lstImageItem.get(position).get("ItemYear").toString());
        holder.ItemText.setText(lstImageItem.get(position).get("ItemText").toString());
        // DateActivity.position is static, so the highlight follows the index that activity last
        // stored. A change shows only after the list is redrawn.
        if (position==DateActivity.position) {
            holder.rl1.setBackgroundResource(R.drawable.bg_onmonth);
        } else {
            holder.rl1.setBackgroundDrawable(holder.rl1Bg);
        }
        return convertView;
    }

}

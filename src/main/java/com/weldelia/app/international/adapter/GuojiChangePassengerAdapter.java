/*
 * Lists passengers for a change of passengers and lets the user tick them. Each tick updates three
 * places together: the person's ischeck field, the database row through GuojiPersonDBHelper, and
 * the shared Constanst.Guojinums list with its Constanst.i counter. The constructor empties
 * Guojinums and zeroes the counter, so creating the adapter starts a new selection. Each chosen
 * person is stored as a one-entry map from vid to person. getView builds the same kind of map to
 * test membership, and that test relies on map equality comparing keys and values.
 */
package com.weldelia.app.international.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.entity.Constanst;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.international.entity.GuojiPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GuojiChangePassengerAdapter extends BaseAdapter {

	private ArrayList<GuojiPerson> persons;
	private Context context;
	private ViewHolder vh;
	private GuojiPerson p;
	private GuojiPersonDBHelper helper;
	private LayoutInflater inflater;

	public GuojiChangePassengerAdapter(Context context,
			ArrayList<GuojiPerson> persons) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.persons = persons;
		// Each adapter builds its own helper, and every tick and delete goes through it.
		helper = new GuojiPersonDBHelper(this.context);
		Constanst.Guojinums.clear();
		Constanst.i = 0;
	}

	public int getCount() {

		return persons.size();
	}

	public GuojiPerson getItem(int position) {

		return persons.get(position);
	}

	public long getItemId(int position) {
		return getItem(position).getId();
	}

	/**
	 * 删除一个item
	 * 
	 * @param position
	 */
	public void removePerson(int position) {
		// The row is deleted by name while the item is still at position, then the list entry is
		// dropped.
		helper.deletePerson(getItem(position).getName());
		remove(position);
		this.notifyDataSetChanged();
	}

	/**
	 * 清空数据
	 */
	public void clear() {

		// persons is the list given to the constructor or setPersons, so clearing it empties the
		// caller's list too.
		if (persons != null) {
			persons.clear();
			this.notifyDataSetChanged();
		}

	}

	public void remove(int position) {
		persons.remove(position);
		this.notifyDataSetChanged();
	}

	/**
	 * 在指定位置插入一个item
	 * 
	 * @param position
	 * @param p
	 */
	public void addItem(int position, GuojiPerson p) {
		persons.add(position, p);
		this.notifyDataSetChanged();

	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		// A new row is inflated on every call and contentView is ignored, so each row gets fresh
		// listeners.
		View view = inflater.inflate(R.layout.update_passenger_item, null);
		TextView editName = (TextView) view.findViewById(R.id.choose_name);
		TextView editNum = (TextView) view.findViewById(R.id.choose_num);
		// The row layout's tick is an image, as in ChangePassengerAdapter: its background shows the
		// state, and its selected flag holds it.
		ImageView check = (ImageView) view.findViewById(R.id.choose_check);
		ImageView update_img = (ImageView) view.findViewById(R.id.update_img);
		if (getItem(position).getIscheck() == 1) {
			check.setBackgroundResource(R.drawable.checkbox_no_2);
		} else {
			check.setBackgroundResource(R.drawable.checkbox_no_2);
		}

		// The tag carries the position into the click listener, which parses it back into its own
		// position variable.
		check.setTag(position);
		Map<String, GuojiPerson> row = new HashMap<String, GuojiPerson>();
		row.put(getItem(position).getVid(), getItem(position));
		// The tick shows selected only when Guojinums holds an equal vid-to-person map, for
		// example after the same row was ticked earlier in this selection.
		if (Constanst.Guojinums.contains(row)) {
			check.setSelected(true);
			check.setBackgroundResource(R.drawable.select_offf);
		}
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View buttonView) {
				// Toggles from the view's selected flag: a tick adds the map, raises Constanst.i
				// and stores 1; an untick removes an equal map, lowers the counter and stores 0.
				// Ticking two rows and unticking one leaves the counter at 1 and one map in
				// Guojinums.
				boolean isChecked = !buttonView.isSelected();
				buttonView.setSelected(isChecked);
				buttonView.setBackgroundResource(isChecked ? R.drawable.select_offf : R.drawable.checkbox_no_2);
				Map<String, GuojiPerson> map = new HashMap<String, GuojiPerson>();
				int position = Integer.parseInt(buttonView.getTag().toString());
				if (isChecked) {
					Constanst.i++;
					helper.setIsChecked(getItem(position).getId(), 1);
					getItem(position).setIscheck(1);
					map.put(persons.get(position).getVid(), persons
							.get(position));

					Constanst.Guojinums.add(map);

				} else {
					Constanst.i--;
					helper.setIsChecked(getItem(position).getId(), 0);
					getItem(position).setIscheck(0);
					map.put(persons.get(position).getVid(), persons
							.get(position));
					Constanst.Guojinums.remove(map);

				}

			}
		});

		p = getItem(position);
		editName.setText(p.getName());
		editNum.setText(p.getNumber());
		update_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		return view;
	}

	public ArrayList<GuojiPerson> getPersons() {
		return persons;
	}

	/**
	 * Does not call notifyDataSetChanged, so the list on screen changes only at the next redraw.
	 */
	public void setPersons(ArrayList<GuojiPerson> persons) {
		this.persons = persons;
	}

	class ViewHolder {
		private TextView editName, editNum;
		private ImageView check;
		private Button delete;
		private ImageView update_img;

	}
}

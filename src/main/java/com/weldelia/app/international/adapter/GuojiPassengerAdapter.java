/*
 * Shows the passengers chosen for an international booking, each row with a name, a number, a
 * delete icon and an edit button. Tapping delete removes that passenger from the list and reports
 * the remaining count through CallbackAdapter. It then sets the passenger's check flag to 0 and
 * saves it through GuojiPersonDBHelper. Tapping edit opens ChangePassengerActivity with the
 * passenger under the key "p". appendPerson copies the name and number onto the entry with the
 * same id. Lists passed in are kept by reference, not copied.
 */
package com.weldelia.app.international.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.activity.ChangePassengerActivity;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.international.entity.GuojiPerson;

import java.util.ArrayList;
import java.util.List;

/**
 * 国际乘机人适配器
 * 
 */
public class GuojiPassengerAdapter extends BaseAdapter {

	private List<GuojiPerson> persons;
	private LayoutInflater inflater;
	private ViewHodler vh;
	private GuojiPersonDBHelper helper;
	private Context context;
	private Activity activity;
	CallbackAdapter callback;

	public GuojiPassengerAdapter(Activity activity, List<GuojiPerson> persons,
			CallbackAdapter callback) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.context = activity;
		this.callback = callback;
		setPersons(persons);
	}
	// 设置乘机人数据
	private void setPersons(List<GuojiPerson> persons) {
		if (persons != null) {
			this.persons = persons;
		} else if (this.persons != null) {
			this.persons.clear();
		} else {
			this.persons = new ArrayList<GuojiPerson>();
		}
		notifyDataSetChanged();
	}
	/***
	 * 添加数据
	 * @param persons
	 */
	public void appendData(List<GuojiPerson> persons) {
		// A non-null list replaces the held reference, so the caller's list becomes this adapter's
		// data; null clears the current list instead.
		if (persons == null) {
			this.persons.clear();
		} else {
			this.persons = persons;
		}
		notifyDataSetChanged();
	}
	/**
	 * 更新乘机人信息
	 * @param p
	 */
	public void appendPerson(GuojiPerson p) {
		// Every entry whose id matches is updated, not just the first one, and only the name and
		// number are changed.
		for (GuojiPerson person : persons) {
			if (p.getId() == person.getId()) {
				person.setName(p.getName());
				person.setNumber(p.getNumber());
			}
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

	public void removeItem() {
		if(getCount()==0){
			return;
		}
		GuojiPerson p = new GuojiPerson();
		helper=GuojiPersonDBHelper.newInstance(context);
		helper.deletePerson(p);
		notifyDataSetChanged();
	}

	@Override
	public GuojiPerson getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	public void remove(int position) {
		persons.remove(position);
	}

	public void removePerson(int position) {
		helper = GuojiPersonDBHelper.newInstance(context);
		// The delete runs before remove(position), so getItem still resolves the passenger at that
		// position.
		helper.deletePerson(getItem(position));
		remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		vh = null;
		// Rows are recycled: the holder is stored in the view's tag on first inflation and read
		// back afterwards. Every field below must therefore be set on each call, or a recycled row
		// would show old content.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.filling_item, null);
			vh = new ViewHodler();
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.num = (TextView) convertView.findViewById(R.id.num);
			vh.bt = (ImageButton) convertView.findViewById(R.id.choose_button);
			vh.deleteImg = (ImageView) convertView.findViewById(R.id.deleteImg);
			convertView.setTag(vh);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}
		final GuojiPerson p = getItem(position);
		vh.name.setText(p.getName());
		vh.num.setText(p.getNumber());
		vh.deleteImg.setTag(position );
		// The listener keeps the position from this bind. Each delete calls notifyDataSetChanged,
		// which rebinds the rows with fresh positions. Deleting one of 3 rows reports 2 to the
		// callback before the cleared check flag is saved.
		vh.deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GuojiPerson p = persons.get(position);
				persons.remove(p);
				callback.clickButton(persons.size());
				p.setIscheck(0);
				GuojiPersonDBHelper.newInstance(context).updataPerson(p);
				notifyDataSetChanged();
			}
		});

		// setListener reads the vh field, so it must run while vh still holds this row's holder.
		setListener(p);
		return convertView;
	}
	/**
	 * 设置按钮点击事件
	 * @param p 乘机人类
	 */
	private void setListener(final GuojiPerson p) {

		vh.bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity,
						ChangePassengerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("p", p);
				intent.putExtras(bundle);
				// The activity receives the edit result under request code 2.
				activity.startActivityForResult(
						intent,
						2);
			}
		});
	}

	class ViewHodler {
		private TextView name, num;
		private ImageButton bt;
		private ImageView deleteImg;
	}

	/**
	 * After a delete, clickButton receives the number of passengers left in the list.
	 */
	public interface CallbackAdapter {
		void clickButton(int index);
	}
}

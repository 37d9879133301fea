/*
 * Shows the saved international passengers, each row with a tick and an edit button. Each tick is
 * saved through GuojiPersonDBHelper and changes the shared Constanst.i count of ticked people.
 * Both constructors load that count from the database. After each tick the optional
 * GuojiCallbackAdapters callback receives the new count. The edit button remembers its row in pos
 * and opens GuojiMadifyPersonActivity with request code 20. The host activity must pass the result
 * on to onActivityResult, where result code 2 puts the edited person back at pos; the context must
 * be a FragmentActivity for that launch.
 */
package com.weldelia.app.international.adapter;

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
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.entity.Constanst;
import com.weldelia.app.entity.Person;
import com.weldelia.app.international.activity.GuojiMadifyPersonActivity;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.international.entity.GuojiPerson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择选机票的乘客
 */
public class GuojiChoosePersonAdapter extends BaseAdapter {
	private ArrayList<Person> datas = new ArrayList<Person>();
	private List<GuojiPerson> persons;
	private Context context;
	private ViewHodler vh;
	private GuojiPersonDBHelper helper;
	private GuojiPerson p;
	private LayoutInflater inflater;
	private String tag = "choosepersonadapter";
	/**
	 * The row whose edit button was tapped last. replace and onActivityResult both write at this
	 * index, so an edit tap must come before either is called.
	 */
	private int pos;

	public GuojiChoosePersonAdapter(Context context, List<GuojiPerson> persons) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.helper = GuojiPersonDBHelper.newInstance(this.context);
		setPersons(persons);
		// The count starts from the ticks already stored in the database, so it matches the rows
		// whose saved ischeck is 1.
		Constanst.i = helper.getcheckpersoncount();

	}

	/**
	 * Null when the two-argument constructor is used; the tick listener checks for this before
	 * calling it.
	 */
	private GuojiCallbackAdapters callback;

	public interface GuojiCallbackAdapters {
		void clickButton(int i);
	}

	public GuojiChoosePersonAdapter(Context context, List<GuojiPerson> persons,
			GuojiCallbackAdapters guojiCallbackAdapters) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.helper = GuojiPersonDBHelper.newInstance(this.context);
		this.callback = guojiCallbackAdapters;
		setPersons(persons);
		Constanst.i = helper.getcheckpersoncount();
	}

	/**
	 * A null list becomes an empty one, so the other methods always have a list to work on.
	 */
	private void setPersons(List<GuojiPerson> persons) {
		if (persons != null) {
			this.persons = persons;

		} else {
			this.persons = new ArrayList<GuojiPerson>();

		}
	}

	public List<GuojiPerson> getPersons() {
		return persons;
	}

	public void addItem(GuojiPerson p) {

		persons.add(p);
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces rather than appends: the list is emptied first, and a null argument leaves it
	 * empty, which is how removeData clears it.
	 */
	public void appendData(List<GuojiPerson> p) {
		persons.clear();
		if (p != null) {
			persons.addAll(p);
		}
		this.notifyDataSetChanged();
	}

	public void removeData() {
		appendData(null);

	}

	/**
	 * Calls notifyDataSetChanged once for each added item, not once at the end.
	 */
	public void addData(List<GuojiPerson> p) {
		for (int i = 0; i < p.size(); i++) {
			persons.add(p.get(i));

			this.notifyDataSetChanged();
		}

	}

	/**
	 * Swaps out the item at pos, the row chosen by the last edit tap.
	 */
	public void replace(GuojiPerson p) {
		persons.remove(pos);
		persons.add(pos, p);
		this.notifyDataSetChanged();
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
		// A new row and holder are built on every call and convertView is ignored; vh keeps only
		// the most recent holder.
		vh = null;
		View view = this.inflater.inflate(R.layout.choose_person_item, null);
		vh = new ViewHodler();
		vh.name = (TextView) view.findViewById(R.id.choose_name);
		vh.num = (TextView) view.findViewById(R.id.choose_num);
		vh.check = (ImageView) view.findViewById(R.id.choose_check);
		vh.update_img = (ImageView) view.findViewById(R.id.update_img);
		vh.name.setText(getItem(position).getName());
		vh.num.setText(getItem(position).getNumber());
		// 给更新按钮设置tag值，根据tag值判断需要更新的那一项
		vh.update_img.setTag(position);
		// The row layout's tick is an image, as in ChoosePersonAdapter: its background shows the state.
		if (getItem(position).getIscheck() == 1) {

			vh.check.setBackgroundResource(R.drawable.select_offf);
		} else {

			vh.check.setBackgroundResource(R.drawable.checkbox_no_2);
		}

		// 更新事件监听
		vh.update_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pos comes from the tag and the person from the captured position; both point to
				// the same row.
				pos = Integer.parseInt(v.getTag().toString());
				Bundle bundle = new Bundle();
				GuojiPerson person = persons.get(position);
				// The cast throws ClassCastException unless GuojiPerson implements Serializable.
				// The person travels in the extra named person.
				bundle.putSerializable("person", (Serializable) person);
				if (persons.get(position).getVid() == null) {
					Log.i("person", "vid is null");
				}
				Intent update_intent = new Intent(context,
						GuojiMadifyPersonActivity.class);
				update_intent.putExtras(bundle);
				((FragmentActivity) context).startActivityForResult(
						update_intent, 20);
			}
		});

		vh.check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new state is the opposite of the stored ischeck. On untick the counter is
				// clamped at zero, so an untick when the count is 0 leaves 0, not -1.
				// notifyDataSetChanged then redraws the tick from ischeck.
				boolean isChecked = getItem(position).getIscheck() != 1;

				if (isChecked) {
					helper.setIsChecked(getItem(position).getId(), 1);
					getItem(position).setIscheck(1);
					Constanst.i++;
					if (callback != null) {
						callback.clickButton(Constanst.i);
					}
					Log.i("xiaosong", Constanst.i + "Constanst.i");
				} else {
					helper.setIsChecked(getItem(position).getId(), 0);
					getItem(position).setIscheck(0);
					Constanst.i--;
					if (Constanst.i < 0) {
						Constanst.i = 0;
					}
					if (callback != null) {
						callback.clickButton(Constanst.i);
					}
				}
				notifyDataSetChanged();
			}
		});

		return view;
	}

	/**
	 * 处理添加/编辑联系人页面返回的结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode and ignores requestCode. Code 1 only logs the returned Person and
		// redraws. Code 2 puts the person2 extra in place of the item at pos. Any other code, such
		// as a cancelled edit returning 0, changes nothing.
		switch (resultCode) {
		case 1:
			Log.i("xiao", ((Person) data.getExtras().getSerializable("person"))
					.toString());
			notifyDataSetChanged();
			break;
		case 2:// 编辑乘客成功
			GuojiPerson person2 = (GuojiPerson) data.getExtras()
					.getSerializable("person2");
			Log.d(tag, person2.getName() + "name");
			persons.remove(pos);
			persons.add(pos, person2);
			notifyDataSetChanged();
			break;
		}
	}

	class ViewHodler {
		private TextView name, num;
		private boolean ischeck;
		private ImageView check;
		private ImageView update_img;

	}

}

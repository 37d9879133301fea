/*
 * Backs an editable list of passenger rows. Each row has a name field and a document-number field
 * bound to a Person in an internal list that starts with one blank entry. getView() reuses row
 * views through ViewHodler and calls setListener(), which rebinds the text watchers so typing
 * writes straight into the Person at that position. addItem() and removeItem() grow or shrink the
 * list at the end, and getPersons() returns only the filled-in rows.
 */
package com.weldelia.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.weldelia.app.R;
import com.weldelia.app.entity.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * 国内机票创建乘机人页面列表适配器
 *
 */
public class AddPassengerAdapter extends BaseAdapter {

	private ArrayAdapter<String> adapter;
	private LayoutInflater inflater;
	private List<Person> persons;
	private Person p;
	/**
	 * p and vh hold the row being bound; setListener() reads vh, so getView() must assign it
	 * first.
	 */
	private ViewHodler vh;

	public AddPassengerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		persons = new ArrayList<Person>();
		// 默认第一项
		persons.add(new Person());
	}

	/**
	 * Keeps a Person only when both name and number are non-null and non-empty, so a row with a
	 * name but a blank number is dropped. The kept Person objects themselves get setIscheck(1).
	 */
	public List<Person> getPersons() {
		List<Person> list = new ArrayList<Person>();
		for (Person p : persons) {
			if (!"".equals(p.getName()) && !"".equals(p.getNumber()) && p.getName() != null && p.getNumber() != null) {
				p.setIscheck(1);
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * Removes the last row; on an empty list nothing happens.
	 */
	public void removeItem() {
		if (getCount() != 0) {
			int index = getCount() - 1;
			persons.remove(index);
			// 界面刷新
			this.notifyDataSetChanged();
		}
	}

	public void addItem() {
		persons.add(new Person());
		// 界面刷新
		this.notifyDataSetChanged();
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
		return getItem(position).getId();
	}

	// 初始化对象
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vh = null;
		if (convertView == null) {
			vh = new ViewHodler();
			// 乘机人列表
			convertView = inflater.inflate(R.layout.my_car_person_add1, null);
			// 乘坐人姓
			vh.name = (EditText) convertView.findViewById(R.id.edit_name);
			// 乘机人证件号
			vh.num = (EditText) convertView.findViewById(R.id.edit_num);
			// 删除姓名按钮
			vh.del_name = (ImageButton) convertView.findViewById(R.id.del_name);
			// 删除身份证按钮
			vh.del_num = (ImageButton) convertView.findViewById(R.id.del_num);
			// 证件类型选择
			vh.spinner = (Spinner) convertView
					.findViewById(R.id.spinner_card_type);
			convertView.setTag(vh);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}
		// setListener() both fills the fields and attaches the listeners for this position.
		p = getItem(position);
		setListener(position, p);
		// 选择选项的时候
		vh.spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		return convertView;
	}

	private void setListener(final int position, Person p) {
		// 监听器使用当前行的控件
		final ViewHodler holder = vh;
		// Watchers from the row this view showed before must be detached before setText. Otherwise
		// filling in the new values would write them into the old row's Person.
		if (holder.nameWatcher != null) {
			holder.name.removeTextChangedListener(holder.nameWatcher);
			holder.num.removeTextChangedListener(holder.numWatcher);
		}
		holder.name.setText(p.getName());
		holder.num.setText(p.getNumber());
		// (*)姓名被修改时
		holder.nameWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String str = arg0 + "";
				persons.get(position).setName(str);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		holder.name.addTextChangedListener(holder.nameWatcher);
		// (*)证件号被修改时
		holder.numWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String str = arg0 + "";
				persons.get(position).setNumber(str);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		holder.num.addTextChangedListener(holder.numWatcher);

		// (*)姓名获取焦点时
		vh.name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// A field's clear button is visible only while that field has focus.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					holder.del_name.setVisibility(View.VISIBLE);
				} else {
					holder.del_name.setVisibility(View.INVISIBLE);
				}
			}
		});
		// (*)证件号获取焦点时
		vh.num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					holder.del_num.setVisibility(View.VISIBLE);
				} else {
					holder.del_num.setVisibility(View.INVISIBLE);
				}
			}
		});
		// (*)姓名删除
		vh.del_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the name watcher, which stores an empty name in the
				// Person.
				holder.name.setText("");
			}
		});
		// (*)证件号删除
		vh.del_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.num.setText("");
			}
		});
	}

	class ViewHodler {
		private EditText name;
		private EditText num;
		private ImageButton del_name;
		private ImageButton del_num;
		private Spinner spinner;
		private TextWatcher nameWatcher;
		private TextWatcher numWatcher;
	}

}

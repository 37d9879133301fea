/*
 * Lists saved passengers with a check image per row and keeps three records of each selection in
 * step. These are the Person's ischeck flag, the stored flag set through PersonDBHelper, and the
 * shared Constanst.nums list of one-entry vid-to-Person maps, counted by Constanst.i. The
 * constructor rebuilds nums and i from the rows already checked, and each click on a check image
 * flips all three and redraws the list. removePerson() deletes the stored record by name, then
 * drops the row.
 */
package com.weldelia.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.Constanst;
import com.weldelia.app.entity.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChangePassengerAdapter extends BaseAdapter {

    private Person p;
    private int poss;
    private LayoutInflater inflater;
    private Context context;
    private PersonDBHelper helper;

    private ArrayList<Person> persons;

    private ViewHolder vh = null;

    /**
     * The caller's list is used directly, so removals here change it too. Creating an adapter also
     * rebuilds the shared selection state in Constanst from the rows already checked.
     */
    public ChangePassengerAdapter(Context context, ArrayList<Person> p) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.persons = p;
        this.helper = new PersonDBHelper(context);
        Constanst.nums.clear();
        Constanst.i=0;
        if (p != null) {
            for (Person person : p) {
                if (person.getIscheck() != 0) {
                    Map<String, Person> map = new HashMap<String, Person>();
                    map.put(person.getVid(), person);
                    Constanst.nums.add(map);
                    Constanst.i++;
                }
            }
        }
    }

    public ArrayList<Person> getPersons() {
        return persons;
    }


    public void setPersons(ArrayList<Person> persons) {
        this.persons = persons;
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

    /**
     * Deletes from storage first, by the row's name, then from the list; the position must be
     * valid or getItem throws IndexOutOfBoundsException.
     */
    public void removePerson(int position) {

        helper.deletePerson(getItem(position).getName());
        remove(position);
        notifyDataSetChanged();
    }

    /**
     * Empties the list object itself, which is the caller's list when it came from the constructor
     * or setPersons().
     */
    public void clear() {
        if (persons != null) {
            persons.clear();
            this.notifyDataSetChanged();
        }
    }

    public void remove(int position) {
        persons.remove(position);
        this.notifyDataSetChanged();
    }

    public void addItem(int position, Person p) {
        persons.add(position, p);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup arg2) {

        if (contentView == null) {
            vh = new ViewHolder();
            contentView = inflater
                    .inflate(R.layout.update_passenger_item, null);
            vh.editName = (TextView) contentView
                    .findViewById(R.id.choose_name);
            vh.editNum = (TextView) contentView
                    .findViewById(R.id.choose_num);
            vh.check = (ImageView) contentView
                    .findViewById(R.id.choose_check);
            contentView.setTag(vh);
        } else {
            vh = (ViewHolder) contentView.getTag();
        }

        vh.editName.setText(getItem(position).getName());
        vh.editNum.setText(getItem(position).getNumber());
        // The drawable is chosen from ischeck on every bind, so recycled views show the state of
        // their current row.
        if (getItem(position).getIscheck() == 0) {
            vh.check.setBackgroundResource(R.drawable.checkbox_no_2);
        } else {
            vh.check.setBackgroundResource(R.drawable.select_offf);
        }

        // The row index is kept in the view's tag because the view may be recycled; the click
        // reads it back with parseInt.
        vh.check.setTag(position);
        vh.check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Person> map = new HashMap<String, Person>();
                poss = Integer.parseInt(v.getTag().toString());// 当前位置索引
                Person p = new Person();
                p = getItem(poss);// 当前乘机人
                // Unchecked row: count up, store 1, and add a {vid: person} map to nums.
                if (p.getIscheck() == 0) {
                    Constanst.i++;
                    Log.d("i", Constanst.i + "");
                    // notifyDataSetChanged() below makes getView() set the drawable again from
                    // ischeck, which replaces this background on redraw.
                    v.setBackgroundResource(R.drawable.checkbox_no_2);
                    helper.setIsChecked(p.getId(), 1);
                    p.setIscheck(1);

                    map.put(persons.get(poss).getVid(), persons.get(poss));
                    Constanst.nums.add(map);
                    ChangePassengerAdapter.this.notifyDataSetChanged();// 加入
                } else {
                    // The count is kept from going below 0; for example, i at 0 stays 0 after an
                    // uncheck.
                    Constanst.i--;
                    if (Constanst.i < 0) {
                        Constanst.i = 0;
                    }

                    v.setBackgroundResource(R.drawable.select_offf);
                    helper.setIsChecked(p.getId(), 0);
                    p.setIscheck(0);
                    map.put(persons.get(poss).getVid(), persons.get(poss));
                    // remove() finds the entry by map equality, so a new map with the same vid and
                    // the same Person object matches the one added when the row was checked.
                    Constanst.nums.remove(map);
                    ChangePassengerAdapter.this.notifyDataSetChanged();// 去除
                }
            }
        });
        return contentView;

    }

    class ViewHolder {

        private TextView editName;
        private TextView editNum;
        private ImageView check;

    }

}

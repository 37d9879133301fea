/*
 * Inflates three guide pages, adds one dot indicator per page, and shows the pages in a ViewPager
 * backed by the pages list. Page changes come back through onPageSelected, which repaints the
 * dots. The last page's button leaves for the tab screen and finishes this one.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldelia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版本介绍: the what's-new pages shown on the first start and to logged-out users. The pages are
 * swiped through, a dot under them marks the one showing, and the button on the last page goes on
 * to the main tabs (NavigateTabActivity).
 */
public class WhatsnewPagesA extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	/**
	 * Kept for the activity's whole life: the adapter adds and removes these same views and never
	 * recreates them.
	 */
	private List<View> pages = new ArrayList<View>();
	private List<ImageView> points = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpagers);

		LayoutInflater inflater = getLayoutInflater();
		pages.add(inflater.inflate(R.layout.viewpager01, null));
		pages.add(inflater.inflate(R.layout.viewpager02, null));
		pages.add(inflater.inflate(R.layout.viewpager03, null));
		// 立即体验
		pages.get(pages.size() - 1).findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WhatsnewPagesA.this, NavigateTabActivity.class));
				finish();
				// Called after startActivity and finish, so the given enter and exit animations
				// replace the default transition.
				overridePendingTransition(R.anim.main_enter, R.anim.splash_exit);
			}
		});

		LinearLayout viewPoints = (LinearLayout) findViewById(R.id.viewPoints);
		// One dot per page, so points.size() always equals pages.size() and onPageSelected can
		// index both the same way.
		for (int i = 0; i < pages.size(); i++) {
			ImageView point = new ImageView(this);
			point.setImageResource(R.drawable.dot_normal);
			point.setPadding(5, 0, 5, 0);
			viewPoints.addView(point);
			points.add(point);
		}

		viewPager = (ViewPager) findViewById(R.id.whats_new_pages_guidePagers);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Adds the kept page to the container and returns the view itself as the key;
			// isViewFromObject then matches it by identity.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(this);
		// The pager does not report the first page on its own, so the call is made by hand to
		// light the first dot.
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		// Example: position 2 sets dots 0 and 1 to dot_normal and dot 2 to dot_focused.
		for (int i = 0; i < points.size(); i++) {
			points.get(i).setImageResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

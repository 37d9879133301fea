/*
 * Wires five check boxes so that the first, a, works as a catch-all choice and b to e as
 * individual choices. Checking a clears b to e. Checking any of b to e clears a. Having all four
 * checked at once collapses back to a alone. This relies on CheckBox.setChecked firing the target
 * box's own listener whenever its state actually changes, and each listener set here replaces any
 * listener the box already had.
 */
package com.weldelia.app.listener;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public class DialogListener {
	private String isTran;

	public DialogListener() {
	}

	public void setTimeListenerc(final CheckBox activity_px_free,
			final CheckBox activity_px_zf, final CheckBox activity_px_zhonghuan) {
	}

	/**
	 * All five boxes must be non-null, or the first setOnCheckedChangeListener call throws. The
	 * listeners capture these references and keep acting on the same boxes afterwards.
	 */
	public void setTimeListener(final CheckBox activity_px_a,
			final CheckBox activity_px_b, final CheckBox activity_px_c,
			final CheckBox activity_px_d, final CheckBox activity_px_e) {
		activity_px_a
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only a change to checked clears the others; unchecking a leaves b to e
						// as they are.
						if (isChecked) {
							activity_px_b.setChecked(false);
							activity_px_c.setChecked(false);
							activity_px_d.setChecked(false);
							activity_px_e.setChecked(false);
						}

					}
				});

		// The listeners for b, c, d and e differ only in the box they are attached to, so a change
		// to the rule has to be made in all four.
		activity_px_b
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// When a is already unchecked, setChecked(false) changes nothing and fires
						// no callback.
						if (isChecked) {
							activity_px_a.setChecked(false);
						}
						// Example: with b, c and d checked, checking e sets a, and a's listener
						// then unchecks b to e one by one. Each of those callbacks sees isChecked
						// false and not all four checked, so the cascade ends with only a checked.
						if (activity_px_b.isChecked() == true
								&& activity_px_c.isChecked() == true
								&& activity_px_d.isChecked() == true
								&& activity_px_e.isChecked() == true) {
							activity_px_a.setChecked(true);
						}
					}
				});

		activity_px_c
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							activity_px_a.setChecked(false);
						}
						if (activity_px_b.isChecked() == true
								&& activity_px_c.isChecked() == true
								&& activity_px_d.isChecked() == true
								&& activity_px_e.isChecked() == true) {
							activity_px_a.setChecked(true);
						}
					}
				});

		activity_px_d
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							activity_px_a.setChecked(false);
						}
						if (activity_px_b.isChecked() == true
								&& activity_px_c.isChecked() == true
								&& activity_px_d.isChecked() == true
								&& activity_px_e.isChecked() == true) {
							activity_px_a.setChecked(true);
						}
					}
				});

		activity_px_e
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							activity_px_a.setChecked(false);
						}
						if (activity_px_b.isChecked() == true
								&& activity_px_c.isChecked() == true
								&& activity_px_d.isChecked() == true
								&& activity_px_e.isChecked() == true) {
							activity_px_a.setChecked(true);
						}
					}
				});
	}
}

/*
 * Shows the messages screen and, when its one button is tapped, starts ActivitiesActivity with a
 * plain explicit intent; nothing else on the screen reacts to input.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.weldelia.app.R;
import com.weldelia.app.xg.ActivitiesActivity;

public class MessagesActivity extends Activity implements View.OnClickListener{
	
	private Button activityBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_messages);
		activityBtn=(Button) findViewById(R.id.activityBtn);
		activityBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the activityBtn id is handled; a click from any other view falls through the
			// switch and does nothing.
			case R.id.activityBtn:
				openRichMediaList();
				break;
		}
	}
	
	private void openRichMediaList() {
		Intent intent = new Intent(this, ActivitiesActivity.class);
		startActivity(intent);
	}
	
}

/*
 * Builds the settings tab: it sets the title and the version line, then sends all three buttons
 * through one onClick switch. About and feedback open their own screens on top of the tab. The
 * update check runs through UpdateUtils, bound to the parent activity.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.utils.UpdateUtils;

/**
 * 设置 tab: about us, feedback, the update check and the version of this build.
 */
public class OpinionActivity extends Activity implements View.OnClickListener {

	private TextView opinion_title;
	private TextView tv_version;
	private Button aboutUsBtn;
	private Button opionionBtn;
	private Button checkUpdateBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);

		opinion_title = (TextView) findViewById(R.id.top_title);
		tv_version = (TextView) findViewById(R.id.tv_version);
		aboutUsBtn = (Button) findViewById(R.id.aboutUsBtn);
		opionionBtn = (Button) findViewById(R.id.opionionBtn);
		checkUpdateBtn = (Button) findViewById(R.id.checkUpdateBtn);

		opinion_title.setText("设置");
		// R.string.version is a format string whose argument is the version name; a null
		// versionName is formatted as the text "null".
		tv_version.setText(getString(R.string.version, WeldeLiaApplication.versionName));
		aboutUsBtn.setOnClickListener(this);
		opionionBtn.setOnClickListener(this);
		checkUpdateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case opens a screen on top of the tab and finishes nothing, so Back returns here.
		case R.id.aboutUsBtn:
			startActivity(new Intent(this, AboutJTActivity.class));
			break;
		case R.id.opionionBtn:
			startActivity(new Intent(this, OpinionToActivity.class));
			break;
		case R.id.checkUpdateBtn:
			// A tab's own window can't hold a dialog: the update dialogs go to the tab host.
			new UpdateUtils(getParent()).checkUpdate();
			break;
		}
	}
}

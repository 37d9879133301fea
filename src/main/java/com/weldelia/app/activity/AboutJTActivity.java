/*
 * Shows a titleless about screen whose header reads a fixed title, and the header's return view
 * closes the screen.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.weldelia.app.R;

public class AboutJTActivity extends Activity implements OnClickListener {
	private TextView opinion_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		opinion_title = (TextView) findViewById(R.id.top_title);
		opinion_title.setText("关于我们");
		findViewById(R.id.top_return).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on view id: top_return finishes the screen, and any other id is ignored.
		switch (v.getId()) {
		case R.id.top_return:
			finish();
			break;
		default:
			break;
		}
	}

}

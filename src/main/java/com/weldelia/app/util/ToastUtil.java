/*
 * Builds a custom-layout Toast and a PopupWindow from the same window_toast layout, and checks
 * whether a saved preferences file exists.
 */
package com.weldelia.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;

import java.io.File;

/**
 * Silences lint's warning about makeText without show, because both builders return their view
 * unshown and the caller must display it.
 */
@SuppressLint("ShowToast") 
public class ToastUtil {
    
	public static Toast makeFailToast(Context context, String string,int style ) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View tostView = inflater.inflate(R.layout.window_toast,null);
    	
		TextView tv_tostContext = (TextView) tostView.findViewById(R.id.textView);
		tv_tostContext.setText(string);
		
		// style becomes the Toast duration, so it should be LENGTH_SHORT or LENGTH_LONG; setView
		// then replaces the default view, and the text shows through the inflated TextView.
		Toast s = Toast.makeText(context, (CharSequence) string, style);
		s.setView(tostView);
		s.setGravity(Gravity.TOP, 0, 45);
		
		return s;
	}
	public static PopupWindow makeLoginToast(Context context, String string,int style ) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	View popupView = inflater.inflate(R.layout.window_toast,null);
	    	((TextView) popupView.findViewById(R.id.textView)).setText(string);
	    	// Focusable, so the popup takes key input while shown; it appears only after
	    	// showAtLocation or showAsDropDown.
	    	PopupWindow pop = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			
			return pop;
		}
	public static boolean isloginuser(){
		// True as soon as the preferences file exists in the app's data folder, whatever it contains.
		File psdfile=new File(WeldeLiaApplication.dataDir + "/shared_prefs/passwordFile.xml");
		return psdfile.exists();
	}
}

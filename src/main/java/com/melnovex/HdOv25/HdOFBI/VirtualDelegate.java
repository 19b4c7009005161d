/*
 * Copies this package's generated resource IDs for a button, a layout and five launcher strings
 * into static JNILib fields, then hands off to the inherited AppDelegate start-up.
 */
package com.melnovex.HdOv25.HdOFBI;

import android.os.Bundle;

import com.melnovex.HdOv25.AppDelegate;
import com.melnovex.JNILib;

public class VirtualDelegate extends AppDelegate {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		JNILib.button = R.id.button1;
		JNILib.finalLayout = R.layout.main;
		
		JNILib.launcher_main_text = R.string.launcher_main_text;
		JNILib.launcher_button_text = R.string.launcher_button_text;
		JNILib.launcher_progress_text = R.string.launcher_progress_text;
		JNILib.launcher_error_text_no_conn = R.string.launcher_error_text_no_conn;
		JNILib.launcher_error_text_try_again = R.string.launcher_error_text_try_again;
		

		// Called only after every assignment, so the inherited start-up already sees these IDs.
		super.onCreate(savedInstanceState);
		
	}
}

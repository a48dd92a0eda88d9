/*
 * Shows a confirmation screen after a device rename. onResume fills the success message from the
 * app's selected device. The back button, the next button and the back key all simply finish the
 * screen.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import app.resources3.ResourceUtils;

public class AliasSuccessActivity extends Activity
{
	/**
	 * Static, so it is shared across instances; it is reassigned from the selected device on every
	 * resume.
	 */
	public static DeviceItem currentDevice;
	private TextView titleView = null;
	/**
	 * Holds the fromWPS extra when the launching intent carries it, and the empty string
	 * otherwise.
	 */
	String fromWps = "";
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both buttons end the screen the same way.
			if (v == backButton) {
				finish();
			} else if (v == nextButton) {
				finish();
			}

		}
	};
	private ImageView backButton;
	private ImageView nextButton;
	private TextView successText = null;
	private TextView label1;
	private TextView label2;
	private TextView label3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_device_rename_success);
		initViews();
		bindListeners();
		onPostInit();

		Intent intent = getIntent();
		if (intent != null) {
			if( intent.hasExtra("fromWPS")) {
				fromWps = intent.getStringExtra("fromWPS");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes directly and reports false instead of taking the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);

	}

	public void onPostInit() {

	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.vtitle);
		backButton = (ImageView) findViewById(R.id.iv_back);
		nextButton = (ImageView) findViewById(R.id.iv_next);
		successText = (TextView) findViewById(R.id.tv_suc_txt);

		label1 = (TextView) findViewById(R.id.vtxt_label1);
		label2 = (TextView) findViewById(R.id.vtxt_label2);
		label3 = (TextView) findViewById(R.id.vtxt_label3);
		

		titleView.setText(ResourceUtils.getString("adddevice_Name_Device"));
		// Each label is set only when the layout contains it.
		if(label1!=null){
			label1.setText(ResourceUtils.getString("BETTER DESIGN"));
		}
		if(label2!=null){
			label2.setText(ResourceUtils.getString("BETTER EXPERIENCE"));
		}
		if(label3!=null){
			label3.setText(ResourceUtils.getString("BETTER VALUE"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on every resume, so the message shows the current device name; with no device, the
		// message keeps its layout text. The format string receives the name as its only argument.
		currentDevice = WAApplication.instance.selectedDevice;
		if(currentDevice != null){
			String legend_success_added=ResourceUtils.getString("rename_success_and_added");
			successText.setText(String.format(legend_success_added, currentDevice.Name));
		}
	}


}

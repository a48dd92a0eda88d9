/*
 * Activity that shows either the impressum text or the declaration text, chosen by the integer
 * extra "type" of its launch intent; the value defaults to IMPRESSUM when the extra is absent.
 * onCreate sets the matching layout first, and only then do initView's view lookups and text
 * assignments and bindSlots' back-button handler run against it.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import app.resources3.ResourceUtils;

public class ImpressumAndDeclarationInfo extends Activity{
	public static final int IMPRESSUM = 1;
	public static final int DECLARATION = 2;
	private int type = -1;
	private TextView title;
	private TextView detail;
	private Button vback;
	private TextView vtitle;
	public void initView(){
		vback = (Button) findViewById(R.id.vback);
		vtitle = (TextView) findViewById(R.id.vtitle);
		title = (TextView) findViewById(com.youth.banner.R.id.title);
		detail = (TextView) findViewById(R.id.detail);
		// Only the impressum fills the separate title view; the declaration sets just the header
		// title and the detail text.
		if(type == IMPRESSUM){
			vtitle.setText(ResourceUtils.getString("setting_IMPRESSUM_001"));
            title.setText(ResourceUtils.getString("setting_IMPRESSUM_001"));
            detail.setText(ResourceUtils.getString("setting_IMPRESSUM_002"));
		}else if(type == DECLARATION){
			vtitle.setText(ResourceUtils.getString("setting_DECLARATION_001"));
			detail.setText(ResourceUtils.getString("setting_DECLARATION_002"));
		}
		
	}
	
	public void bindSlots(){
		vback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	public void initUtils(){
		
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", IMPRESSUM);
		// A type other than IMPRESSUM or DECLARATION sets no layout at all.
		if(type == IMPRESSUM){
			setContentView(R.layout.layout_impressum);
		}else if(type == DECLARATION){
			setContentView(R.layout.layout_declaration);
		}
		
		initView();
		bindSlots();
		initUtils();
	}
	
	
}

/*
 * Back-button page base that, after the parent has built the page, can move the header's back
 * button and title into a left-aligned row when AppConfig.favoriteHeaderLeftAligned is set. When
 * the flag is off, the inherited layout is left untouched.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import config.AppConfig;

public class FragTabFavoriteBase extends FragTabBackBase {

	@Override
	public void initPageView(View view) {
		super.initPageView(view);
		if(AppConfig.favoriteHeaderLeftAligned){
			View vrl_back = view.findViewById(R.id.rl_back);
			if(vrl_back!=null) {
				// New LayoutParams replace whatever the XML gave rl_back, so only vertical
				// centering, left alignment and a width_5 left margin remain.
				RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
				mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mRelativeParams.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_5);
				vrl_back.setLayoutParams(mRelativeParams);
			}
			View title=view.findViewById(R.id.vtitle);
			if(title!=null) {
				RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
				mRelativeParams.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
				// RIGHT_OF rl_back places the title after the back button, with width_10 as the
				// gap between them; the title's XML rules are discarded the same way.
				mRelativeParams.addRule(RelativeLayout.RIGHT_OF,R.id.rl_back);
				title.setLayoutParams(mRelativeParams);
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Settings menu page that hosts one detail settings fragment inside its R.id.vfrag_setting
 * container. The inflated root view is cached, so initView, bindSlots and initUtils run only on
 * the first onCreateView, and later calls return the same view.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.menu_settings.FragContentSettingDetailAudiopro;

import java.util.Observer;

public class FragMenuContentSetting extends RUDY_BaseFragment implements Observer {
	View rootView;
	
	Fragment detailFragment    = null;
	
	public void initView()
	{
		// The detail fragment is created once and reused, so a later replace puts the same
		// instance back instead of building a new one.
		if(detailFragment == null)
        {
            detailFragment = new FragContentSettingDetailAudiopro();
        }
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag_setting, detailFragment, false);
	}
	
	public void bindSlots()
	{
	}
	
	public void initUtils()
	{
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		if (rootView == null) 
		{
			rootView = inflater.inflate(R.layout.frag_menu_content_settings, null);
			
			initView();
			bindSlots();
			initUtils();
		}
		
		return rootView;
	}
	

	@Override
	public void onResume() 
	{
		super.onResume();
	}
}

/*
 * A light-control fragment built on FragLightControllerBase that adds almost nothing of its own:
 * lifecycle callbacks, slot binding and observer updates pass straight to the base class. The one
 * added step is that initUtils calls updateTheme after the base setup.
 */
package com.galsaza.view.pagesmsccontent.lightctrl.jabees;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsaza.view.pagesmsccontent.lightctrl.FragLightControllerBase;

import java.util.Observable;

public class FragLightJabees extends FragLightControllerBase 
{
	private RelativeLayout rootLayout = null;
	private Button btnFirst=null;			 
	private Button btnSecond=null;			 
	private Button btnThird=null;
	
	private TextView textFirst=null;			 
	private TextView textSecond=null;			 
	private TextView textThird =null;
	
	private ToggleButton toggleButton = null;
	
	private ImageView imageView = null;
	private SeekBar seekBar = null;
	
	private Bitmap bitmap = null;
	private boolean isPressed = false;
	private boolean isBusy = false;
    
    @Override
	public void bindSlots() {
		super.bindSlots();
	}

	
	
	@Override
	public void initUtils() {
		super.initUtils();
		// Runs after the base initialization, so any theming placed in updateTheme can rely on
		// whatever super.initUtils has prepared.
		updateTheme();
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public int getLayoutId() {
		return -1;
	}	
	
	@Override
	public void initView() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Created when the fragment instance is constructed, so it posts to the Looper of the
	 * constructing thread.
	 */
	Handler handler = new Handler();
	long lastUpdateTime = 0;
	long lastSyncTime = 0;

	@Override
	public void update(Observable observable, Object data) {
		// Observer callback: every notification is passed unchanged to the base class, with no
		// extra handling of the data here.
		super.update(observable, data);
	}
	
	public void updateTheme()
    {
		
    }

	int progress=0;
	
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
}

package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.action.skin.SkinViewHelper;
import com.galsaza.app.ActivityStack;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows a second settings list whose rows come straight from the "list_setting" string array.
 * Tapping row 0 replaces the R.id.vcontent content with the About page, and row 1 with the quality
 * chooser; other rows do nothing. The activity registers itself with ActivityStack on creation and
 * leaves through it on back. As an Observer it reacts only to SkinConstants notifications, which
 * go to an empty onSkinChanged.
 */
public class LocalSettingActivity_tibo extends FragmentActivity implements Observer {

	private ImageView backView = null;
	private ListView listView;
	private BaseAdapter adapter;
	private String[] menuTitles;
	List dataList = new ArrayList();
	private RelativeLayout headerView;
	TextView titleView;

	/**
	 * initViews must run before bindListeners, because the item-click listener is set on listView,
	 * which initViews looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_local_settings_tibo);
		initViews();
		bindListeners();

		onPostSetup();

		// Registering with ActivityStack lets the back button close this screen through
		// ActivityStack.finishActivity.
		ActivityStack.getInstance().pushActivity(this);
	}

	/**
	 * The adapter is also stored in the adapter field before being returned. Its row count and
	 * texts are read from menuTitles on each call, so menuTitles must be loaded first.
	 */
	private BaseAdapter createAdapter() {
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// Row count equals the number of entries in the string array; an empty array gives
				// an empty list.
				return menuTitles.length;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;

				// Recycled row views are reused; new ones are inflated without a parent, so the
				// list's layout parameters are not applied at inflation.
				if (view == null) {
					LayoutInflater inflater = LayoutInflater.from(LocalSettingActivity_tibo.this);
					view = inflater.inflate(R.layout.item_setting_layout, null);
				}

				TextView txtText = (TextView) view.findViewById(R.id.item_setting_text);
				txtText.setText(menuTitles[position]);

				// Skin settings are cleared on both the row and its text and the common style is
				// reapplied, on every bind, so a recycled row does not keep an earlier look.
				SkinViewHelper.clearViewSkin(view);
				SkinViewHelper.clearTextViewSkin(txtText);
				ViewUtils.applyStyle((ViewGroup) view);

				return view;
			}

		};

		return this.adapter = adapter;
	}

	/**
	 * Back closes the activity through ActivityStack, matching its registration in onCreate.
	 */
	public void bindListeners() {

		this.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityStack.getInstance().finishActivity(LocalSettingActivity_tibo.this);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Positions map to fixed pages regardless of the row texts, so reordering the
				// string array changes which title opens which page.
				if (position == 0) {// About setting ...
					LogoFragment logoFrag = new LogoFragment();
					FragmentNavigator.replaceFragment(LocalSettingActivity_tibo.this, R.id.vcontent, logoFrag, true);
				} else if (position == 1) { // quality setting
					FragQualityChooser logoFrag = new FragQualityChooser();
					FragmentNavigator.replaceFragment(LocalSettingActivity_tibo.this, R.id.vcontent, logoFrag, true);
				}
			}
		});
	}

	public void onPostSetup() {
	}

	/**
	 * menuTitles is loaded before the list is built, since both dataList and the adapter index it.
	 */
	public void initViews() {

		backView = (ImageView) this.findViewById(R.id.vback);

		menuTitles = ResourceUtils.getStringArray("list_setting");

		headerView = (RelativeLayout) findViewById(R.id.vheader);
		titleView = (TextView) this.findViewById(R.id.vtitle);
		if (titleView != null) {
			titleView.setText(ResourceUtils.getString("setting_Settings"));
		}

		int settingCount = menuTitles.length;

		listView = (ListView) findViewById(R.id.vlist);

		// One map per title is stored in dataList, holding the title resolved through
		// ResourceUtils and a fixed icon; the adapter itself reads menuTitles, not dataList.
		for (int k = 0; k < settingCount; k++) {
			HashMap map = new HashMap();
			map.put("setting", ResourceUtils.getString(menuTitles[k]));
			map.put("image", R.drawable.icon_local_more_n);

			dataList.add(map);
		}

		BaseAdapter adapter = createAdapter();
		listView.setAdapter(adapter);
	}

	public void onSkinChanged() {

	}

	/**
	 * Only notifications whose data is a SkinConstants value reach onSkinChanged; every other
	 * update is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof SkinConstants) {
			onSkinChanged();
		}
	}
}

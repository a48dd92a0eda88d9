/*
 * Shows a full-screen list of the current device's preset slots, where the user picks a slot to
 * store something in or swipes a slot to delete it. The constructor builds and themes the views,
 * then wires the clicks: tapping a filled slot first asks for confirmation, and a chosen slot goes
 * to the PresetSelectListener set by the caller. loadPresets fills the list through the shared
 * handler, sized to the device's preset count. Deletion runs in steps: removePreset on the device,
 * then a full key mapping with the slot blanked, then PresetDeleteCallback and ClearPresetRunnable
 * clear the row on the handler. toDisplayName turns stored preset names into readable labels.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.baseui.LoadingPopupWindow;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.PresetListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;

import callback.ResultCallback;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import presets.PresetItem;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PresetKeyDialog extends LoadingPopupWindow {
    Activity activity;
	View contentView;
	
	LinearLayout presetInfoLayout;
	TextView presetNameView;
	TextView presetDescView;
	SwipeMenuListView presetList = null;
	RelativeLayout layoutRoot = null;
	View headerView;
	Button backButton;
	private TextView deviceNameView;
	TextView titleView;
	Button moreButton;
	
	
	PresetListAdapter presetAdapter;
	/**
	 * Bound to the looper of the thread that builds the dialog; loadPresets and the deletion chain
	 * post their list changes through it so they run on that thread.
	 */
	Handler handler = new Handler();
	
	PresetListAdapter.PresetSelectListener presetSelectListener;
	
	/**
	 * Builds one red Delete action per row; its index is 0, which the menu click listener below
	 * maps to deletePreset.
	 */
	SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
            deleteItem.setBackground(new ColorDrawable(Color.RED));
            deleteItem.setWidth((int) activity.getResources().getDimension(R.dimen.width_90));
            deleteItem.setTitle(ResourceUtils.getString("preset_Delete"));
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setTitleSize(18);
            menu.addMenuItem(deleteItem);
        }
    };

	public PresetKeyDialog(Activity context) {
		super(context);
		Logger2.e("UI", "page="+ this.getClass().getSimpleName());
		this.activity = context;
		
		if(AppConfig.newPresetLayout) {
			contentView = LayoutInflater.from(context).inflate(R.layout.dlg_preset_key_new, null);
		}
		else {
			contentView = LayoutInflater.from(context).inflate(R.layout.dlg_preset_key_new, null);
		}
		this.setContentView(contentView);
		
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		// In immersive mode the window may draw under the system bars, so the content is padded by
		// the status bar height on top and by the navigation bar height at the bottom, or by 0
		// when there is no navigation bar.
		if (AppConfig.immersiveMode) {
            this.setClippingEnabled(false);
            int navigationBarHeight = StatusBarUtils.hasNavigationBar(activity) ? StatusBarUtils.getNavigationBarHeight(activity) : 0;
            contentView.setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, navigationBarHeight);
        }
		// With a custom page background either a plain theme color or a launch image is used;
		// otherwise the theme color is used directly.
		if (AppConfig.customPageBackground) {
            Drawable background = null;
            if (AppConfig.colorBackground) {
                background = new ColorDrawable(ThemeColors.backgroundColor);
            } else {
                background = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (background != null) {
                this.setBackgroundDrawable(background);
            }
        } else {
            this.setBackgroundDrawable(new ColorDrawable(ThemeColors.backgroundColor));
        }
        this.setAnimationStyle(R.style.dlg_favorite_anim_style);
		
		presetInfoLayout = (LinearLayout)contentView.findViewById(R.id.line_preset_info);
		presetNameView = (TextView)contentView.findViewById(R.id.vpreset_name);
		presetDescView = (TextView)contentView.findViewById(R.id.vpreset_desc);
		presetList = (SwipeMenuListView)contentView.findViewById(R.id.vlist);
		layoutRoot = (RelativeLayout)contentView.findViewById(R.id.vview_layout);
		headerView = contentView.findViewById(R.id.vheader);
		backButton = (Button)contentView.findViewById(R.id.vback);
		titleView = (TextView)contentView.findViewById(R.id.vtitle);
        deviceNameView = (TextView)contentView.findViewById(R.id.tv_device_name);
        moreButton = (Button)contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        // The back icon is wrapped and tinted with a two-color state list built from the surface
        // and hint text colors.
        Drawable backDrawable = activity.getResources().getDrawable(R.drawable.select_icon_menu_back);
        backDrawable = ResourceUtils.wrapDrawable(backDrawable);
        backDrawable = ResourceUtils.tintDrawable(backDrawable, ResourceUtils.createColorStateList(ThemeColors.surfaceColor, ThemeColors.hintTextColor));
        if (null != backButton && null != backDrawable) {
            backButton.setBackground(backDrawable);
        }
        headerView.setBackgroundColor(ThemeColors.headerBackgroundColor);
		// In save-as style the title reads Save as Preset and the device line shows the current
		// device's name; with no current device that line keeps its inflated text.
		if(AppConfig.saveAsPresetStyle) {
            titleView.setText(ResourceUtils.getString("NewPreset_Save_As_Preset"));
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (null != deviceItem) {
                String deviceName = deviceItem.Name;
                if (TextUtils.isEmpty(deviceName) && null != deviceItem.devStatus) {
                    // Falls back to the network SSID when the device has no name and its status
                    // is known.
                    deviceName = WAApplication.instance.currentDevice.devStatus.ssid;
                }
                if (AppConfig.saveAsPresetStyle) {
                    deviceNameView.setText(deviceName);
                    deviceNameView.setTextColor(ThemeColors.titleTextColor);
                }
            }
        } else{
            titleView.setText(ResourceUtils.getString("preset_Preset"));
        }
        titleView.setTextColor(ThemeColors.surfaceColor);
        adjustTitleLayout();
		layoutRoot.setBackgroundColor(ThemeColors.backgroundColor);
		
		presetAdapter = new PresetListAdapter(context);
		presetList.setAdapter(presetAdapter);
		presetList.setMenuCreator(swipeMenuCreator);
		
		// Any touch reaching the root layout closes the dialog; returning false lets the touch go
		// on to other handlers.
		layoutRoot.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PresetKeyDialog.this.dismiss();
				return false;
			}
		});
		
		contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
		});
		
		presetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                List<PresetItem> presets = presetAdapter.getPresets();
				final PresetItem presetItem = presets.get(position);
				String name = getPresetDisplayName(activity, presetItem);
				// A filled slot would be overwritten, so the user first confirms with the slot's
				// display name, while an empty slot is chosen at once. Either way, when no
				// listener is set nothing is chosen and this dialog stays open.
				if(presetItem.isSet()) {
					ConfirmDialog dlg = new ConfirmDialog(activity);
					dlg.setReplaceName(name);
					dlg.setButtonLabels(ResourceUtils.getString("preset_Cancel"), ResourceUtils.getString("preset_Confirm"));
					dlg.setListener(new ConfirmDialog.ConfirmDialogListener() {
						@Override
						public void onConfirm(Dialog dialog) {
							if(presetSelectListener!=null) {
								presetSelectListener.onSelect(position, presets);
								PresetKeyDialog.this.dismiss();
							}
							
							dialog.dismiss();
						}
						
						@Override
						public void onCancel(Dialog dialog) {
							dialog.dismiss();
						}
					});
					
					dlg.show();
				}
				else {
					if(presetSelectListener!=null) {
						presetSelectListener.onSelect(position, presets);
						PresetKeyDialog.this.dismiss();
					}
				}
			}
		});
		
		presetList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu action, Delete, added by swipeMenuCreator.
                switch (index) {
                    case 0:
                        deletePreset(position);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
		
		presetList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        // set MenuStateChangeListener
		presetList.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {

            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });
		
	}

	
    /**
     * Starts the delete chain for one slot and shows the loading indicator; currentDevice must be
     * set. On a removePreset failure the indicator is hidden and nothing else changes. On success
     * the slot's name and content are cleared in place and resetPresetAt sends the new mapping.
     */
    private void deletePreset(int position) {
        if (handler == null) {
            return;
        }
        if (presetAdapter != null && presetAdapter.getPresets() != null) {
            PresetItem item = (PresetItem) presetAdapter.getPresets().get(position);
            showLoading();
            DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(WAApplication.instance.currentDevice.uuid);
            // With no service for the device no request is made, so the indicator is hidden here.
            if (service == null) {
                dismissLoading();
                return;
            }
            service.removePreset(item.name, new ResultCallback<Map>() {
                @Override
                public void onSuccess(Map response) {
                    ((PresetItem) presetAdapter.getPresets().get(position)).name = "";
                    ((PresetItem) presetAdapter.getPresets().get(position)).content = "";
                    resetPresetAt(position);
                }

                @Override
                public void onFailure(Throwable error) {
                    dismissLoading();

                }
            });
        }
    }

	/**
	 * Returns an empty label for a null item, otherwise the item's name mapped by toDisplayName,
	 * so that name must be non-null.
	 */
	public static String getPresetDisplayName(Context context, PresetItem presetItem){
    	if(presetItem == null)
    		return "";
    	
    	String presetValueSrc = presetItem.name;    	
		return toDisplayName(presetValueSrc);
    }
    
    /**
     * Turns a stored preset name into a label, trying the branches in order so the first match
     * wins. Known queue names map to localized strings, custom lists lose their WiimuCustomList_
     * prefix, and names carrying a source suffix keep only the part before it. For example
     * "Jazz_#~spotify" gives "Jazz", and "WiimuCustomList_Mix_#~x" gives "Mix". Other names come
     * back unchanged; source must be non-null.
     */
    public static String toDisplayName(String source) {
    	if(source.contains("RecentlyQueue")) {
			return ResourceUtils.getString("preset_Recently_Played");
		} else if(source.contains("WiimuCustomList")){
			String replace = "WiimuCustomList_";
			source = source.replace(replace, "");
			if(source.contains("_#~")){
				String[] splite = source.split("_#~");
				return splite[0];
			}
			return source;
		} else if(source.contains("MyFavouriteQueue")){
			return ResourceUtils.getString("favorite_Favorites");
		} else if(source.contains("_#~ttpodsearch")){
			String[] splite = source.split("_#~ttpodsearch");
			return splite[0];
		} else if(source.contains("_#~ttdt")){
			String[] splite = source.split("_#~ttdt");
			return splite[0];
		} else if(source.contains("_#~xmly")){
			String[] splite = source.split("_#~xmly");
			return splite[0];
		} else if(source.contains("_#~mytfcard")){
			String[] splite = source.split("_#~mytfcard");
			return splite[0];
		} else if(source.contains("_#~download")){
			String[] splite = source.split("_#~download");
			return splite[0];
		} else if(source.contains("_#~spotify")){
			String[] splite = source.split("_#~spotify");
			return splite[0];
		} else if(source.contains("_#~qingting")){
			String[] splite = source.split("_#~qingting");
			return splite[0];
		} else if(source.contains("_#~")){
			String[] splite = source.split("_#~");
			return splite[0];
		} else if(source.contains("#$~^")){
			// Quoted because split takes a regular expression, in which $ and ^ are anchors.
			String[] splite = source.split(Pattern.quote("#$~^"));
			return splite[0];
		}
		return source;
    }
	
	/**
	 * Builds the list of slots the adapter shows, which is empty when presetMax is below 1 and
	 * otherwise holds presetMax - 1 entries. The first input entry is always skipped. With no
	 * input every slot is a new blank item; with more than presetMax entries the list is cut;
	 * otherwise the remaining entries are padded with blanks.
	 */
	public static List<PresetItem> fillPresetList(List<PresetItem> presetList, int presetMax) {
		List<PresetItem> items = new ArrayList<>();

		if(presetMax < 1) {
			return items;
		}
		
		if(presetList == null || presetList.isEmpty()) {
			for (int i=0;i<presetMax-1;i++) {
				PresetItem item = new PresetItem();
				items.add(item);
			}
			
			return items;
		}
				
		if(presetList.size() > presetMax) {
			// Example: presetMax 4 and 6 entries gives entries 1 to 3, which is three slots.
			items = presetList.subList(1, presetMax);
			return items;
		}
		
		// subList returns a view, so the blank items added below also go into presetList itself.
		items = presetList.subList(1, presetList.size());
		int listSize = presetList.size();
		
		// The bound simplifies to presetMax - listSize. Example: presetMax 6 and 3 entries keeps
		// entries 1 and 2 and adds 3 blanks, giving 5 slots.
		for (int i=0;i<presetMax-(listSize+1)+1;i++) {
			PresetItem item = new PresetItem();
			items.add(item);
		}
		return items;
	}

    /**
     * Only with left-aligned titles: the back area moves to the left edge with a small margin and
     * the title sits to its right, both vertically centered. Otherwise the layout file's positions
     * stay.
     */
    private void adjustTitleLayout() {
        if( AppConfig.titleLeftAligned){
            View layout = contentView.findViewById(R.id.rl_back);
            if (null != layout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_5);
                layout.setLayoutParams(layoutParams);
            }

            if (null != titleView) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                titleView.setLayoutParams(layoutParams);
            }
        }
    }

	/**
	 * Sends the device the full slot list with the deleted slot blanked. Every entry whose name
	 * equals that slot's name is replaced by a new blank item, and since deletePreset has just
	 * cleared the name, that means every slot with an empty name. The adapter's list is not
	 * replaced here; PresetDeleteCallback handles the screen once the device accepts.
	 */
	private void resetPresetAt(int position) {
		final List<PresetItem> presets = presetAdapter.getPresets();
		if(presets==null) 
			return;

		DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(WAApplication.instance.currentDevice.uuid);
		if(service==null) return;

		PresetItem preset = presets.get(position);
		List<PresetItem> items = new ArrayList<>();
		for (int i=0;i<presets.size();i++) {
			PresetItem item = presets.get(i);
			if(item.name.equals(preset.name)) {
				PresetItem tmp = new PresetItem();
				tmp.name = "";
				tmp.detail = "";
				tmp.content = "";
				
				items.add(tmp);
			}
			else {				
				items.add(item);
			}
		}
		
		service.setKeyMapping(items, new PresetDeleteCallback(this, presets, position));
	}


	@Override
	protected View getLoadingAnchor() {
		return contentView;
	}
	
	public void resolveSourceName(String source, String runSource) {
		if(source.equals("RecentlyQueue")) {
			ResourceUtils.getString("preset_Recently_Played");
		} else if(source.contains("WiimuCustomList")){
			source.replace("WiimuCustomList_", "");
		} else if(source.contains("MyFavouriteQueue")){
			ResourceUtils.getString("favorite_Favorites");
		} else if(source.contains("_#~ttpodsearch")){
			source.replace("_#~ttpodsearch", "");
		} else if(source.contains("SPOTIFY")){
			ResourceUtils.getString("Spotify");
		} else if(source.contains("_#~")){
			String name = source.split("_#~")[0];
		} 
	}
	
	
	/**
	 * Replaces one slot and resets the adapter; position must be within the list, and a null or
	 * empty list is left alone.
	 */
	public void updatePresetAt(PresetItem preset, int position) {
		List<PresetItem> presets = presetAdapter.getPresets();
		if(presets==null) return;
		if(presets.size()==0) return;
		
		presets.set(position, preset);
		presetAdapter.setPresets(presets);
	}


	/**
	 * Replaces the first slot whose trimmed name equals the new preset's trimmed name, so " Rock "
	 * matches "Rock". With no match the list is unchanged but is still handed back to the adapter.
	 * Both names must be non-null.
	 */
	public void updatePreset(PresetItem preset) {
		List<PresetItem> presets = presetAdapter.getPresets();
		for (int i=0;i<presets.size();i++) {
			PresetItem item = presets.get(i);
			if(!item.name.trim().equals(preset.name.trim()))
				continue;
			
			presets.set(i, preset);
			break;
		}
		presetAdapter.setPresets(presets);
	}
	
	
	/**
	 * Fills the header text for the item being saved. The format string's placeholder receives
	 * title's display name, HTML-escaped and wrapped in a colored font tag, then parsed by
	 * Html.fromHtml so that only the color markup is taken as HTML. Save-as style swaps in its own
	 * texts only with the new layout. The back button gets its close action here, so it does
	 * nothing until this method is called.
	 */
	public void showPresetInfo(String title) {
		if(AppConfig.newPresetLayout) {
			String str = ResourceUtils.getString("preset_Preset____playlist_for_easy_access");
			String info = ResourceUtils.getString("preset_Access_your_favorite_music_from_the_relevant_buttons_on_the_remote_control_or_the_speaker");
			if(AppConfig.saveAsPresetStyle) {
                str = ResourceUtils.getString("muzohome_NewPreset_Save_playlist_or_station_____as_Preset_");
                info = ResourceUtils.getString("NewPreset_Access_them_effortlessly_with_app__remote_or_on_device_button_");
            }
			
	        TextView textViewTitle = (TextView)contentView.findViewById(R.id.vtitle);        
	        textViewTitle.setText(ResourceUtils.getString("preset_Preset").toUpperCase());
	        
			if(presetNameView!=null) {
				presetNameView.setText(Html.fromHtml(String.format(str, "<font color=#177CB0>"+TextUtils.htmlEncode(toDisplayName(title))+"</font>")));
			}
			if(presetDescView!=null) {
				presetDescView.setText(info);
			}
			
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PresetKeyDialog.this.dismiss();
				}
			});
		}
		else {
			String str = ResourceUtils.getString("preset_Preset____playlist_for_easy_access");
			String info = ResourceUtils.getString("preset_Access_your_favorite_music_from_the_relevant_buttons_on_the_remote_control_or_the_speaker");
			
	        TextView textViewTitle = (TextView)contentView.findViewById(R.id.vtitle);        
	        textViewTitle.setText(ResourceUtils.getString("preset_Preset").toUpperCase());
	        
			if(presetNameView!=null) {
				presetNameView.setText(Html.fromHtml(String.format(str, "<font color=#177CB0>"+TextUtils.htmlEncode(toDisplayName(title))+"</font>")));
			}
			if(presetDescView!=null) {
				presetDescView.setText(info);
			}
			
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PresetKeyDialog.this.dismiss();
				}
			});
		}
	}
	
	/**
	 * Posting defers the work to the handler's thread, and the current device is read when it
	 * runs; with no device or status the list is left as is. The slot count is the device's
	 * preset_key capped at AppConfig.maxPresetCount, so 10 with a cap of 6 gives 6, and
	 * fillPresetList then yields 5 slots.
	 */
	public void loadPresets(final List<PresetItem> presets) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				DeviceItem device = WAApplication.instance.currentDevice;
				if(device==null) return;
				
				DeviceProperty devStatus = device.devStatus;
				if(devStatus==null) return;
				
				int presetMax = devStatus.preset_key;
				presetMax = presetMax > AppConfig.maxPresetCount ? AppConfig.maxPresetCount : presetMax;
				
				List<PresetItem> items = fillPresetList(presets, presetMax);
				presetAdapter.setPresets(items);
			}
		});
	}
	
	/**
	 * Receives the chosen position and the list; without it, taps on slots choose nothing.
	 */
	public void setPresetSelectListener(PresetListAdapter.PresetSelectListener presetSelectListener) {
		this.presetSelectListener = presetSelectListener;
	}
	
	/**
	 * Builds the dialog as usual, then darkens the content background for two named sources;
	 * exSource must be non-null.
	 */
	public PresetKeyDialog(Activity context, String exSource) {
		this(context);
		
		if(exSource.equals("Rhapsody") || exSource.equals("AldiLife")) {
			contentView.setBackgroundColor(Color.parseColor("#2a2a2a"));
		}
	}
}

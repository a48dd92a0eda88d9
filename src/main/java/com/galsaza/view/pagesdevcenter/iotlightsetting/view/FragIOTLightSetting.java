/*
 * Builds a settings list for the selected light device with two navigation rows, one switch row
 * and a note, and opens a sub-screen when a navigation row is tapped. buildItems defines the rows,
 * and SettingsListAdapter draws them in a ListView according to each row's type. A row's key
 * decides which fragment FragmentNavigator places in the activity container. onCreateView runs
 * initView, bindSlots and initUtils in that order, because initView creates the adapter, dialog
 * and view references that bindSlots wires up. Changes on the switch row reach onLocationToggled
 * through the adapter's checked listener.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.view.dlg.ChangeNameDialog;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;
import com.galsaza.view.pagesdevcenter.iotlightsetting.view.lorraine.FragIOTLorraineIlluminationLight;
import com.galsaza.view.pagesdevcenter.iotlightsetting.view.lorraine.FragIOTLorraineLightingMode;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import config.ThemeColors;

public class FragIOTLightSetting extends FragDevCenterBase {

    private DeviceItem device = null;
    private View header;
    private TextView title;
    private Button backButton;
    private ListView list;
    private SettingsListAdapter adapter;
    private ChangeNameDialog confirmDialog;

    /**
     * Row types read by getView: a plain note, a navigation row with a more icon, and a row with
     * an on/off switch.
     */
    private final int TYPE_NOTE = 0;
    private final int TYPE_ITEM = 1;
    private final int TYPE_SWITCH = 2;

    /**
     * Keys matched in onItemClick to choose the next screen. They are compared as stored and are
     * separate from the shown titles, which come from ResourceUtils.
     */
    private final String LABEL_GENERAL_LIGHT = "General light";
    private final String LABEL_LIGHT_MODE = "Light mode";
    private final String LABEL_SITUATIONAL_MODE = "Situational mode";
    private final String LABEL_ILLUMINATION_LIGHT = "Illumination light";

    /**
     * Row order matters: the switch row must stay at index 2, because getView attaches the checked
     * listener only at that position.
     */
    private List buildItems() {
        List list = new ArrayList<SettingItem>();
        SettingItem item1 = new SettingItem();
        item1.type = TYPE_ITEM;
        item1.key = LABEL_GENERAL_LIGHT;
        item1.title = ResourceUtils.getString("General lighting");
        list.add(item1);

        SettingItem item3 = new SettingItem();
        item3.type = TYPE_ITEM;
        item3.key = LABEL_SITUATIONAL_MODE;
        item3.title = ResourceUtils.getString("Situational mode");
        list.add(item3);

        // The switch row and the note row get no key, so onItemClick ignores taps on them.
        SettingItem item5 = new SettingItem();
        item5.type = TYPE_SWITCH;
        item5.title = ResourceUtils.getString("Intelligent lighting");
        list.add(item5);

        SettingItem item6 = new SettingItem();
        item6.type = TYPE_NOTE;
        item6.title = ResourceUtils.getString("After this function is enabled, MUZO is allowed to obtain your geographical location. When it is 1 km away from home, the lights are turned on automatically.");
        list.add(item6);

        return list;
    }

    public void bindSlots() {
        // When no device is found, initView returns before it creates the dialog, views and
        // adapter, so this guard keeps the lines below from using a null field.
        if (device == null) {
            return;
        }
        // Both dialog buttons only dismiss the dialog.
        confirmDialog.setOnButtonClickListener(new ChangeNameDialog.ChangeNameListener() {

            @Override
            public void onConfirm(Dialog dlg) {
                dlg.dismiss();
            }

            @Override
            public void onCancel(Dialog dlg) {
                dlg.dismiss();
            }

        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The adapter attaches this listener to the switch row whenever that row is drawn.
        adapter.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onLocationToggled(isChecked);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with a blank key, which here are the switch and note rows, do not navigate.
                if (StringUtils.isBlank(adapter.getItem(position).key)) {
                    return;
                }
                String key = adapter.getItem(position).key;
                if (key.equals(LABEL_GENERAL_LIGHT) == true) {
                    FragIOTGeneralLight frag = new FragIOTGeneralLight();
                    // Each branch creates a new fragment and passes it to
                    // FragmentNavigator.replaceFragment with the activity container id.
                    FragmentNavigator.replaceFragment(getActivity(), R.id.activity_container, frag, false);

                } else if (key.equals(LABEL_LIGHT_MODE) == true) {
                    FragIOTLorraineLightingMode frag = new FragIOTLorraineLightingMode();
                    FragmentNavigator.replaceFragment(getActivity(), R.id.activity_container, frag, false);

                } else if (key.equals(LABEL_SITUATIONAL_MODE) == true) {
                    FragIOTSituationalMode frag = new FragIOTSituationalMode();
                    FragmentNavigator.replaceFragment(getActivity(), R.id.activity_container, frag, false);

                } else if (key.equals(LABEL_ILLUMINATION_LIGHT) == true) {
                    FragIOTLorraineIlluminationLight frag = new FragIOTLorraineIlluminationLight();
                    FragmentNavigator.replaceFragment(getActivity(), R.id.activity_container, frag, false);

                }
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        // WAApplication.instance.selectedDevice must be set, because its uuid is read before any
        // check. The device is then fetched again through UpnpDeviceManager, and a miss leaves
        // every view field null.
        device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(WAApplication.instance.selectedDevice.uuid);
        if (device == null) {
            return;
        }

        //header
        header = rootView.findViewById(R.id.vheader);
        title = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        list = rootView.findViewById(R.id.list);

        // dialog
        confirmDialog = new ChangeNameDialog(getActivity());
        confirmDialog.setButtonTexts(ResourceUtils.getString("Yes"), ResourceUtils.getString("No"));
        confirmDialog.setAliasText(ResourceUtils.getString("When you are 1 km away from home, the lights will turn on automatically"));
        confirmDialog.setTitleText(ResourceUtils.getString("Allow MUZO to access your location while you are using the app?"));

        // list
        adapter = new SettingsListAdapter(getActivity(), buildItems());
        list.setAdapter(adapter);

        title.setText(ResourceUtils.getString("LIGHT MODE"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused; on later calls the root is detached from its old parent before
        // it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_light_setting, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    /**
     * Each view is null-checked because initView can stop before finding it. The back icon keeps
     * its previous background if tinting yields null.
     */
    private void applyTheme() {
        //base layout
        if (header != null) {
            header.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }

        if (title != null) {
            title.setTextColor(ThemeColors.dialogTextColor);
        }

        if (rootView != null) {
            rootView.setBackgroundColor(ThemeColors.overlayColor);
        }

        Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable backDrawableNor = ResourceUtils.wrapDrawable(backDrawable);
        ColorStateList bgColorList = ResourceUtils.pressedColorList(ThemeColors.dialogTextColor, ThemeColors.hintTextColor);
        Drawable back = ResourceUtils.tintDrawable(backDrawableNor, bgColorList);
        if (back != null) {
            if (backButton != null) {
                backButton.setBackground(back);
            }
        }
    }

    private void updateTheme() {
        applyTheme();
    }

    private void onLocationToggled(boolean status) {
    }

    /**
     * Draws the SettingItem rows with one shared layout, showing or hiding parts according to the
     * row type.
     */
    class SettingsListAdapter extends BaseAdapter {
        private Context context;
        private List<SettingItem> items = new ArrayList<>();
        /**
         * Refers to the holder of the row currently being drawn; it is reassigned on each getView
         * call.
         */
        private ItemViewHolder holder;
        private CompoundButton.OnCheckedChangeListener checkedListener;

        public SettingsListAdapter(Context context, List<SettingItem> items) {
            this.context = context;
            this.items = items;
        }

        public void setCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
            this.checkedListener = listener;
        }

        @Override
        public int getCount() {
            // The list given to the constructor must not be null, because it is used without a
            // check.
            return items.size();
        }

        @Override
        public SettingItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position also serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New rows are inflated and their views cached in a holder stored as the view's tag.
            // Recycled rows reuse that tag, so each row view runs its lookups once.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.frag_iot_light_setting_list_item, null);

                holder = new ItemViewHolder();
                holder.name = convertView.findViewById(R.id.vName);
                holder.content = convertView.findViewById(R.id.vContent);
                holder.moreIcon = convertView.findViewById(R.id.vMore);
                holder.onOffSwitch = convertView.findViewById(R.id.onOff);
                holder.rootView = (RelativeLayout) convertView;
                holder.contentLayout = convertView.findViewById(R.id.line_content);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Each branch sets the visibility of every part and the padding, because a recycled
            // view may last have shown a row of another type.
            if (items.get(position).type == TYPE_ITEM) {
                holder.name.setText(items.get(position).title);
                holder.content.setText(items.get(position).subtitle);

                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.onOffSwitch.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);

                holder.name.setTextColor(ThemeColors.shadowColor);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(WAApplication.instance, 0, "font_16"));
                // Navigation and switch rows get only left padding, which also clears the
                // four-sided padding left on a recycled note row.
                holder.rootView.setPadding((int)ResourceUtils.getDimension(WAApplication.instance, 0, "width_10"), 0, 0, 0);

            } else if (items.get(position).type == TYPE_SWITCH) {
                holder.name.setText(items.get(position).title);

                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.onOffSwitch.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.GONE);

                holder.name.setTextColor(ThemeColors.shadowColor);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(WAApplication.instance, 0, "font_16"));
                holder.rootView.setPadding((int)ResourceUtils.getDimension(WAApplication.instance, 0, "width_10"), 0, 0, 0);

            } else if (items.get(position).type == TYPE_NOTE) {
                holder.name.setText(items.get(position).title);

                // Notes use a smaller font and the placeholder color, with the same padding on all
                // four sides.
                holder.name.setTextColor(ThemeColors.placeholderColor);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(WAApplication.instance, 0, "font_14"));

                holder.contentLayout.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.GONE);
                holder.onOffSwitch.setVisibility(View.GONE);
                holder.rootView.setPadding((int)ResourceUtils.getDimension(WAApplication.instance, 0, "width_10"),
                        (int)ResourceUtils.getDimension(WAApplication.instance, 0, "width_10"),
                        (int)ResourceUtils.getDimension(WAApplication.instance, 0, "width_10"),
                        (int)ResourceUtils.getDimension(WAApplication.instance, 0, "width_10"));
            }

            // Position 2 is the switch row from buildItems, and the listener is set again each
            // time that row is drawn.
            if (position == 2) {
                if (checkedListener != null) {
                    holder.onOffSwitch.setOnCheckedChangeListener(checkedListener);
                }
            }

            return convertView;
        }
    }

    /**
     * Caches one row's views; contentLayout is hidden only for note rows.
     */
    class ItemViewHolder {
        public TextView name, content;
        public ImageView moreIcon;
        public Switch onOffSwitch;
        public RelativeLayout rootView;
        private LinearLayout contentLayout;
    }


    /**
     * By default, type -1 matches no branch in getView, and the empty key makes a row
     * non-navigable.
     */
    class SettingItem {
        public int type = -1;
        public String key = "";
        public String title = "";
        public String subtitle = "";
    }

}

/*
 * Lets the user pick a speaker model from arrays loaded from resources, and records the choice in
 * static fields on LinkDeviceAddActivity (pageIndex, deviceCategory, selectedSpeakerMode) so later
 * setup steps can read it. onCreateView loads the arrays and finds the views. onResume copies the
 * entry at pageIndex into selectedSpeakerMode and shows its name and icon. Tapping the name text
 * opens a drop-down popup whose rows are maps with "checked" and "speaker_name" keys; picking a
 * row moves the check mark, rewrites the shared selection and closes the popup. The connect button
 * moves on to the Wi-Fi notice page.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

public class FragEasySelectSpeaker extends FragEasyLinkBackBase {
    View rootView;

    /**
     * speakerImages holds drawable names, and each entry at index i describes the same speaker as
     * speakerNames[i] (and ssids[i] when ssids is present), because every lookup uses one shared
     * position.
     */
    private String[] speakerImages = null;
    private String[] speakerNames = null;
    private int[] selectModes = null;
    private String[] ssids = null;

    private ListView speakerList;
    private SpeakerAdapter2 adapter;
    private int speakerCount;
    private PopupWindow speakerPopup;
    private View popupView;

    private Button connectButton;
    private ImageView speakerIcon;
    private TextView selectedSpeakerText;
    private TextView selectTextView;

    public static AnimationDrawable[] animations = new AnimationDrawable[1];
    private void initSpeakerDefaults() {
    }

    /**
     * Builds the popup rows: one map per speaker name, with "checked" true only for the row at
     * LinkDeviceAddActivity.pageIndex, and as a side effect refreshes selectedSpeakerMode from
     * that row. For example, with three names and pageIndex 1 the rows are false, true, false, and
     * the selection takes name 1 and the drawable id of image 1. If pageIndex is outside 0 to
     * length minus 1, no row is checked and the shared selection is left as it was.
     */
    private List buildSpeakerList() {
        List data = new ArrayList();
        for (int i = 0; i < speakerNames.length; i++) {
            Map map = new HashMap();
            boolean checked = false;
            if (i == LinkDeviceAddActivity.pageIndex) {
                LinkDeviceAddActivity.pageIndex = i;
                LinkDeviceAddActivity.deviceCategory = speakerNames[i];
                // Created on demand so the shared selection exists even when no earlier step
                // filled it.
                if (LinkDeviceAddActivity.selectedSpeakerMode == null)
                    LinkDeviceAddActivity.selectedSpeakerMode = new SpeakerSelectModeItem();
                LinkDeviceAddActivity.selectedSpeakerMode.strContext = speakerNames[i];
                LinkDeviceAddActivity.selectedSpeakerMode.mode = LinkDeviceAddActivity.pageIndex;

                LinkDeviceAddActivity.selectedSpeakerMode.isChecked = true;

                // Turns the drawable name into a resource id; updateSpeakerIcon later loads the
                // drawable from this id.
                LinkDeviceAddActivity.selectedSpeakerMode.id_icon = ResourceIds.getDrawableId(speakerImages[i]);
                // ssid is copied only when the array exists; otherwise the item keeps whatever
                // ssid it already held.
                if (ssids != null) {
                    LinkDeviceAddActivity.selectedSpeakerMode.ssid = ssids[i];
                }
                checked = true;
            }
            // These two keys are what SpeakerAdapter2.getView and the item click handler read
            // back.
            map.put("checked", checked);
            map.put("speaker_name", speakerNames[i]);
            data.add(map);
        }
        return data;
    }

    /**
     * Performs the same copy as buildSpeakerList without building rows, stopping at the matching
     * index, then shows deviceCategory in the selector. If pageIndex matches no speaker, the
     * selector shows whatever deviceCategory held before.
     */
    private void restoreSelectedSpeaker() {
        for (int i = 0; i < speakerNames.length; i++) {
            if (i == LinkDeviceAddActivity.pageIndex) {
                LinkDeviceAddActivity.deviceCategory = speakerNames[i];
                if (LinkDeviceAddActivity.selectedSpeakerMode == null)
                    LinkDeviceAddActivity.selectedSpeakerMode = new SpeakerSelectModeItem();
                LinkDeviceAddActivity.selectedSpeakerMode.strContext = speakerNames[i];
                LinkDeviceAddActivity.selectedSpeakerMode.mode = LinkDeviceAddActivity.pageIndex;
                LinkDeviceAddActivity.selectedSpeakerMode.isChecked = true;
                LinkDeviceAddActivity.selectedSpeakerMode.id_icon = ResourceIds.getDrawableId(speakerImages[i]);
                if (ssids != null) {
                    LinkDeviceAddActivity.selectedSpeakerMode.ssid = ssids[i];
                }
                break;
            }
        }
        selectedSpeakerText.setText(LinkDeviceAddActivity.deviceCategory);
    }

    /**
     * Returns early when no images were loaded. Otherwise it requires selectedSpeakerMode to be
     * non-null and to hold a valid id_icon, which restoreSelectedSpeaker or the click handler sets
     * first.
     */
    private void updateSpeakerIcon() {
        if (speakerImages == null || speakerImages.length == 0) {
            return;
        }
        Drawable drawableIcon = WAApplication.appResources.getDrawable(LinkDeviceAddActivity.selectedSpeakerMode.id_icon);
        speakerIcon.setImageDrawable(drawableIcon);
    }

    /**
     * A new popup layout, list and adapter are made on every call, so the row state always comes
     * fresh from buildSpeakerList. The popup is as wide as the selector text and one text height
     * per speaker plus 20 pixels tall. For example, a 40-pixel text with 3 speakers gives 140
     * pixels.
     */
    private void showSpeakerPopup(View anchor) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.pop_select_speaker, null);
        // Points the field at the popup's list, which the adapter and click listener below attach
        // to, replacing the list found in the page layout.
        speakerList = (ListView) popupView.findViewById(R.id.vlist);
        // This local shadows the field, so the lines below reach the ListView through
        // this.speakerList.
        List speakerList =buildSpeakerList();
        adapter = new SpeakerAdapter2(getActivity(), speakerList);
        this.speakerList.setAdapter(adapter);

        speakerPopup = new PopupWindow(popupView, selectedSpeakerText.getMeasuredWidth(), selectedSpeakerText.getMeasuredHeight() * speakerCount + 20);
        // set item click listener
        this.speakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Walks every row so that only the clicked one ends up checked, and rewrites the
                // shared selection from the parallel arrays at that position.
                List data = adapter.getItems();
                for (int i = 0; i < data.size(); i++) {
                    Map map = (Map) data.get(i);
                    if (i == position) {
                        map.put("checked", true);
                        LinkDeviceAddActivity.deviceCategory = (String) map.get("speaker_name");
                        LinkDeviceAddActivity.pageIndex = position;
                        if (LinkDeviceAddActivity.selectedSpeakerMode == null)
                            LinkDeviceAddActivity.selectedSpeakerMode = new SpeakerSelectModeItem();
                        LinkDeviceAddActivity.selectedSpeakerMode.strContext = speakerNames[i];
                        LinkDeviceAddActivity.selectedSpeakerMode.mode = LinkDeviceAddActivity.pageIndex;

                        LinkDeviceAddActivity.selectedSpeakerMode.isChecked = true;

                        LinkDeviceAddActivity.selectedSpeakerMode.id_icon = ResourceIds.getDrawableId(speakerImages[i]);
                        if (ssids != null) {
                            LinkDeviceAddActivity.selectedSpeakerMode.ssid = ssids[i];
                        }
                        // show the chosen speaker in the selector
                        selectedSpeakerText.setText(LinkDeviceAddActivity.deviceCategory);
                    } else {
                        map.put("checked", false);
                    }
                }
                // The icon refresh reads the id_icon just stored, and the adapter redraws the
                // moved check mark before the popup closes.
                updateSpeakerIcon();
                adapter.notifyDataSetChanged();
                if (speakerPopup != null) speakerPopup.dismiss();
            }
        });

        // Focusable plus outside-touchable lets a touch outside the popup, or the back key,
        // dismiss it. PopupWindow needs a background drawable set for outside touches to dismiss
        // it on older platform versions.
        speakerPopup.setFocusable(true);
        speakerPopup.setOutsideTouchable(true);
        speakerPopup.setBackgroundDrawable(new BitmapDrawable());
        // The negative y offset lays the popup over the selector text instead of below it.
        speakerPopup.showAsDropDown(anchor, 0, -selectedSpeakerText.getMeasuredHeight());
    }

    /**
     * Requires initView to have found both views. The connect button opens FragEasyWiFiNotice
     * through the activity's replaceFragment, and the selector text opens the popup anchored on
     * itself.
     */
    public void bindSlots() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragEasyWiFiNotice frg = new FragEasyWiFiNotice();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(frg, true);
            }
        });
        selectedSpeakerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeakerPopup(selectedSpeakerText);
            }
        });
    }

    public void initUtils() {
        initSpeakerDefaults();
    }

    public void initView() {
        speakerList = (ListView) rootView.findViewById(R.id.vlist);
        connectButton = (Button) rootView.findViewById(R.id.btn_connect_speaker);
        speakerIcon = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);
        selectedSpeakerText = (TextView) rootView.findViewById(R.id.tv_select_speaker);
        selectTextView = (TextView) rootView.findViewById(R.id.select_txt);
        // These two texts are null-checked, so a layout without them still builds. The button and
        // selector used elsewhere are not checked.
        if(selectTextView != null){
            selectTextView.setText(ResourceUtils.getString("adddevice_Please_select_your_device"));
        }
        if(connectButton != null){
            connectButton.setText(ResourceUtils.getString("adddevice_Connect_Speaker"));
        }

        // Needs speakerNames, which onCreateView loads before calling initView. The count sets the
        // popup height.
        speakerCount = speakerNames.length;
        // The header shows only the back control on this page.
        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK").toUpperCase());
        showPrevViewInVisible(rootView,true);
        showNextViewInVisible(rootView,false);
    }

    @Override
    public void onClickNext() {
        super.onClickNext();
    }

    /**
     * Back pops the fragment back stack to return to the previous page. The null check skips this
     * when the fragment is no longer attached.
     */
    @Override
    public void onClickPrev() {
        super.onClickPrev();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * rootView is kept across view recreations. If the view is still attached to an old parent it
     * is removed first, because a view can have only one parent. The order matters: the arrays
     * must be loaded before initView, and initView must find the views before bindSlots uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_select_speaker, null);
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        }
        speakerNames = ResourceUtils.getStringArray("varo_speaker_array");
        speakerImages = ResourceUtils.getStringArray("varo_speaker_img_array");
        selectModes = ResourceUtils.getIntArray("varo_speaker_selectmode_array");

        // Sets the activity's static skipWifiCheck flag every time this page's view is created.
        LinkDeviceAddActivity.skipWifiCheck=true;
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    private void updateTheme() {
    }

    /**
     * restoreSelectedSpeaker runs before updateSpeakerIcon so the icon is drawn from a filled-in
     * selection when returning from a later page.
     */
    @Override
    public void onResume() {
        super.onResume();
        restoreSelectedSpeaker();
        updateSpeakerIcon();
        updateTheme();
    }


    /**
     * Adapts the list of maps built by buildSpeakerList. getItems returns that same list, so the
     * click handler's edits to the maps are what getView draws after notifyDataSetChanged.
     */
    private class SpeakerAdapter2 extends BaseAdapter {
        private List items;
        private LayoutInflater inflater;
        private Context context;

        public SpeakerAdapter2(Context context, List items) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.items = items;
        }

        public final class ViewHolder {
            public View container;
            public ImageView arrowView;
            public TextView nameView;
        }

        public List getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses the holder pattern: a new row inflates its layout and caches the child views in its
         * tag, and a recycled row reads them back. The arrow is visible only on the checked row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.select_speaker_item, null);
                holder.container = convertView.findViewById(R.id.container);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Unboxing "checked" requires every map to contain that key, which buildSpeakerList
            // guarantees by setting it for each row.
            boolean checked = (boolean) ((Map) (items.get(position))).get("checked");
            if (checked == true) {
                holder.arrowView.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }
            holder.nameView.setText((String) ((Map) (items.get(position))).get("speaker_name"));
            return convertView;
        }

    }
}

/*
 * Shows a tappable list of compatible speaker names, read from the "compatible_speaker_name"
 * string array, under a cancel label and a search field. onCreateView inflates the layout once and
 * then calls initView, bindSlots and initUtils in that order. initView must run first, because the
 * other two use the views it looks up. Tapping any row hides the keyboard, calls selectProduct(1)
 * and asks the hosting LinkDeviceAddActivity for the LINK_DIRECT_SELECT_DEVICE step. Cancel runs
 * onClickPrev, which pops this fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.bush;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import app.resources3.ResourceUtils;

public class FragBushDeviceList extends FragDirectLinkBase {
    /**
     * Inflated only on the first onCreateView and kept afterwards, so later calls look up their
     * views in the same tree.
     */
    private View rootView = null;

    private TextView searchCancel = null;
    private EditText searchEdit = null;
    private ListView deviceListView = null;

    /**
     * Filled in initView; the same array reference is given to the adapter.
     */
    private String[] speakerNames;

    /**
     * Compares the clicked view by reference, so only the cancel label triggers back navigation.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == searchCancel){
                onClickPrev();
            }

        }
    };

    /**
     * Clears focus and then hides the soft keyboard using the view's window token. The hide step
     * is skipped when the input manager is missing or not active.
     */
    private void hideKeyboard2(View view)
    {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null && imm.isActive())
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);

    }

    public void bindSlots() {
        searchCancel.setOnClickListener(cancelClickListener);
        // The position is not used, so every row leads to the same product index and the same
        // step.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                hideKeyboard2(searchEdit);
                // The product index is fixed at 1 for this list; the start page uses 0 for its
                // other button.
                selectProduct(1);
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        searchCancel = (TextView) rootView.findViewById(R.id.search_cancel);
        deviceListView = (ListView) rootView.findViewById(R.id.vlist);

        searchEdit = (EditText) rootView.findViewById(R.id.et_search);

        searchCancel.setText(ResourceUtils.getString("adddevice_Cancel"));
        searchEdit.setHint(ResourceUtils.getString("adddevice_Search"));

        // An empty or missing array shows an empty list, because getCount treats null as zero
        // rows.
        speakerNames = ResourceUtils.getStringArray("compatible_speaker_name");
        // A new adapter is built on each onCreateView, so the rows always reflect the current
        // resource array.
        DeviceNameAdapter ba = new DeviceNameAdapter();
        ba.setNames(speakerNames);
        deviceListView.setAdapter(ba);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with a null parent, so the root is not attached to the container here.
            rootView = inflater.inflate(R.layout.frag_bush_device_list, null);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        // The keyboard is hidden after the base handling. The fragment is popped only while it is
        // still attached to an activity.
        hideKeyboard2(searchEdit);
        if (getActivity() != null) {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }



    public void updateTheme() {
        // Makes the search header background transparent so the screen behind it shows through.
        rootView.findViewById(R.id.search_head).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Inner, not static, so it can reach the fragment's getActivity and getResources when building
     * rows.
     */
    class DeviceNameAdapter extends BaseAdapter {

        public void setNames(String[] names) {
            this.names = names;
        }

        private String[] names;

        @Override
        public int getCount() {
            // A null name array yields zero rows instead of failing.
            return (names == null ? 0 : names.length);
        }

        @Override
        public Object getItem(int posi) {
            // Has no bounds check; callers must pass a position below getCount.
            return names[posi];
        }

        @Override
        public long getItemId(int posi) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int posi, View convertView, ViewGroup parent) {
            // Each row is a newly built white TextView; convertView is not reused.
            TextView tv = new TextView(getActivity());
            tv.setTextColor(Color.WHITE);
            // getDimensionPixelSize already returns pixels, so the size is passed as PX to avoid
            // scaling it a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_16));

            // Applies the width_10 dimension to the left, top and bottom padding, and 0 to the
            // right.
            tv.setPadding(getResources().getDimensionPixelSize(R.dimen.width_10), getResources().getDimensionPixelSize(R.dimen.width_10), 0, getResources().getDimensionPixelSize(R.dimen.width_10));

            tv.setText(names[posi]);

            return tv;
        }

    }
}

/*
 * Runs the setup page where the user picks a speaker model, then sends the flow to the next
 * linking step. onCreateView builds the views once, calling initView, bindSlots, initUtils and
 * then the base prev/next binding. initView preselects the first product. Tapping the selection
 * label opens a popup list, and choosing a row updates the label and icon and calls selectProduct.
 * selectProduct rewrites the static product state in FragDirectLinkBase that later pages read.
 * onClickNext picks the next step from AppConfig flags and currentProduct.setupMode.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragPridaLix3Base;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragPridaLix3IndicatorNotOn;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragPridaLix3SearchBLE;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.ProductInfo;

import java.util.List;

import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;

public class FragDirectDeviceList extends FragDirectLinkBase
{
    private Button connectButton;
    private TextView selectSpeakerText;
    private ImageView speakerIcon;
    private TextView selectHintText;
    /**
     * Inflated once in onCreateView and kept, so a return to this fragment reuses the same views
     * and does not repeat initView's preselection of the first product.
     */
    View rootView;

    private void refreshList()
    {
    }

    /**
     * Builds a dropdown anchored on measureView that lists the shared products and marks the one
     * whose name the label shows. Its height is one anchor height per row plus 20 px, so 3
     * products with a 48 px anchor give 164 px.
     */
    private void showSpeakerPopup(View measureView)
    {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pop_select_speaker, null);

        ListView listView = (ListView) view.findViewById(R.id.vlist);
        SpeakerListAdapter adapter = new SpeakerListAdapter(getActivity());
        // With no products the adapter stays unattached and getCount is 0, so the popup is only 20
        // px tall.
        if (products != null && products.size() > 0)
        {
            listView.setAdapter(adapter);
            adapter.setProducts(products);
            // The mark follows the text the label currently shows, matched by exact string
            // equality in getView.
            adapter.setSelectedName(selectSpeakerText.getText().toString());
        }

        final PopupWindow popupWindow = new PopupWindow(view, measureView.getMeasuredWidth(), measureView.getMeasuredHeight() * adapter.getCount() + 20);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Set alongside setOutsideTouchable because PopupWindow on older Android releases only
        // reacts to outside touches when it has a background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Above 14 products the window height is halved and the list scrolls inside it. For
        // example, 20 rows of 48 px give (960 + 20) / 2 = 490 px with integer division.
        if (FragDirectLinkBase.products != null && FragDirectLinkBase.products.size() > 14)
        {
            popupWindow.setHeight(popupWindow.getHeight() / 2);
        }
        // A negative y offset equal to the anchor's height puts the popup's top over the label
        // itself rather than below it.
        popupWindow.showAsDropDown(measureView, 0, -measureView.getMeasuredHeight());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (adapter != null)
                {
                    if (adapter.getItem(position) != null)
                    {
                        ProductInfo info = (ProductInfo) adapter.getItem(position);
                        selectSpeakerText.setText(info.productName);
                        // An empty productImage clears the icon. Otherwise the image is loaded by
                        // name through ResourceUtils.
                        if (TextUtils.isEmpty(info.productImage))
                        {
                            speakerIcon.setImageDrawable(null);
                        } else
                        {
                            speakerIcon.setImageDrawable(ResourceUtils.loadDrawable(WAApplication.instance, 0, info.productImage));
                        }
                        // Makes this row's product current and copies its SSID header, title, SSID
                        // image and WPS images into the base class statics before the popup
                        // closes.
                        selectProduct(position);

                        if (popupWindow != null)
                            popupWindow.dismiss();
                    }
                }

            }
        });
    }

    /**
     * Lists the products as rows that show the product name. The check icon is visible only on the
     * row whose name equals selectedName.
     */
    private class SpeakerListAdapter extends BaseAdapter
    {

        private List products;
        private Context context;
        /**
         * Starts empty, so no row is marked until setSelectedName is called.
         */
        private String selectedName = "";

        public SpeakerListAdapter(Context context)
        {
            this.context = context;
        }

        public void setSelectedName(String selName)
        {
            selectedName = selName;
        }

        public void setProducts(List produts)
        {
            this.products = produts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            if (products == null)
                return 0;
            return products.size();
        }

        @Override
        public Object getItem(int position)
        {
            if (products == null)
                return "";
            return products.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0. The click handler works from position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            SpeakerViewHolder holder;
            // A recycled row carries its holder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.select_speaker_item, null);

                holder = new SpeakerViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_arrow);
                convertView.setTag(holder);
            } else
            {
                holder = (SpeakerViewHolder) convertView.getTag();
            }

            ProductInfo info = (ProductInfo) products.get(position);
            String name = info.productName;
            holder.nameText.setText(name);
            holder.arrowIcon.setBackgroundResource(R.drawable.global_choice_an);
            // Visibility is set on every bind, so a recycled row that was marked before is cleared
            // when it shows another product.
            holder.arrowIcon.setVisibility(name.equals(selectedName) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

        class SpeakerViewHolder
        {
            TextView nameText;
            ImageView arrowIcon;
        }

    }

    /**
     * Applies the step theme, colours the Next button text, and tints the wrapped button
     * background with a colour state list built from progressColor and seekBarColor.
     */
    private void updateTheme()
    {
        applyStepTheme(rootView);
        connectButton.setTextColor(ThemeColors.menuTextColor);
        Drawable drawable = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
        drawable = ResourceUtils.tintDrawable(drawable, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor));
        connectButton.setBackground(drawable);
    }

    public void bindSlots()
    {
        connectButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onClickNext();
            }
        });

        selectSpeakerText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The label is both the anchor and the size source, so the popup matches the
                // label's width and row height.
                showSpeakerPopup(selectSpeakerText);
            }
        });
    }

    public void initUtils()
    {
        updateTheme();
    }

    public void initView()
    {
        selectHintText = (TextView) rootView.findViewById(R.id.select_txt);
        connectButton = (Button) rootView.findViewById(R.id.btn_connect_speaker);
        selectSpeakerText = (TextView) rootView.findViewById(R.id.tv_select_speaker);
        speakerIcon = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);
        // When the page is reached through the link loader the Back control is hidden. Otherwise
        // it is shown, and onClickPrev then finishes the activity.
        if (LinkDeviceAddActivity.fromLinkLoader)
        {
            showPrevViewInVisible(rootView, false);
        } else
        {
            showPrevViewInVisible(rootView, true);
        }
        // The header's Next is hidden, so the page's own button is the only way forward.
        showNextViewInVisible(rootView, false);
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Add_Device"));
        selectHintText.setText(ResourceUtils.getString("adddevice_Please_select_your_device"));
        connectButton.setText(ResourceUtils.getString("adddevice_Next"));
        // Preselects the first product so currentProduct and the shared statics are set before
        // Next. With no products nothing is selected, and currentProduct keeps whatever value it
        // already had.
        if (FragDirectLinkBase.products != null && FragDirectLinkBase.products.size() > 0)
        {
            ProductInfo info = (ProductInfo) FragDirectLinkBase.products.get(0);
            selectSpeakerText.setText(info.productName);
            if (TextUtils.isEmpty(info.productImage))
            {
                speakerIcon.setImageDrawable(null);
            } else
            {
                speakerIcon.setImageDrawable(ResourceUtils.loadDrawable(WAApplication.instance, 0, info.productImage));
            }

            selectProduct(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are built and listeners bound only on first creation. Later calls return the
        // cached view with its current selection.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_direct_link_select_speaker, null);
            initView();
            bindSlots();
            initUtils();
            bindSlots4StepPrevNext(rootView);
        }
        return rootView;
    }

    @Override
    public void onClickPrev()
    {
        super.onClickPrev();
        // After the base handling, closes the whole add-device activity unless it was opened
        // through the link loader.
        if (!LinkDeviceAddActivity.fromLinkLoader)
        {
            if (getActivity() != null)
            {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClickNext()
    {
        super.onClickNext();
        // In setup mode the route depends on setupMode. "pridalix" opens BLE search, "directlink"
        // opens the power-on step or device selection, and "easylink" or any other value does
        // nothing. currentProduct is copied into FragPridaLix3Base because the BLE pages read that
        // static field.
        if (AppConfig.isSetupModeEnabled)
        {
            Logger2.e("SETUP-UI", "Setup Mode: " +FragDirectLinkBase.currentProduct.setupMode);
            if (TextUtils.equals(FragDirectLinkBase.currentProduct.setupMode, "pridalix"))
            {
                FragPridaLix3Base.currentProduct = FragDirectLinkBase.currentProduct;

                FragPridaLix3SearchBLE searchBLE = new FragPridaLix3SearchBLE();
                searchBLE.setIndicatorNotOn(true);
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(searchBLE, true);

            } else if (TextUtils.equals(FragDirectLinkBase.currentProduct.setupMode, "directlink"))
            {
                if (AppConfig.isPowerOnStepEnabled)
                {
                    FragPridaLix3Base.currentProduct = FragDirectLinkBase.currentProduct;
                    ((LinkDeviceAddActivity)getActivity()).replaceFragment(new FragPridaLix3IndicatorNotOn(), true);
                } else
                {
                    if(getActivity() != null && getActivity() instanceof LinkDeviceAddActivity)
                    {
                        ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                    }
                }
            } else if (TextUtils.equals(FragDirectLinkBase.currentProduct.setupMode, "easylink"))
            {

            }


        } else
        {
            // Outside setup mode, an enabled power-on step always goes to BLE3 power-on. Otherwise
            // "pridalix" goes there too, and every other mode goes to direct device selection.
            if(getActivity() != null && getActivity() instanceof LinkDeviceAddActivity)
            {
                if (AppConfig.isPowerOnStepEnabled)
                {
                    ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_BLE3_POWERON, false);
                } else
                {
                    if (TextUtils.equals(FragDirectLinkBase.currentProduct.setupMode, "pridalix"))
                    {
                        ((LinkDeviceAddActivity) getActivity()).goToStepWithBackstack(LinkDeviceAddActivity.STEPLINK.LINK_BLE3_POWERON, false);
                    } else
                    {
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                    }
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshList();
    }
}

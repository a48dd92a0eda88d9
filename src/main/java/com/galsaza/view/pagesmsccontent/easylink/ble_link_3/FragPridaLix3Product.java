/*
 * Lists the products from ProductInfo.getProducts() in a vertical list. Tapping one stores it in
 * currentProduct and replaces this page, in its own container, with the next help page. setMode
 * picks which page: only the exact value "CNC" leads to Fraghomewerkstep5, and any other value,
 * including the default "FAQ", leads to the local FAQ page titled with the product name.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevcenter.local.FAQFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.ProductInfo;

import app.pridalix.ProductAdapter;
import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * Help screen: the products of the app's speaker list; the chosen one becomes currentProduct. In
 * mode "CNC" (device can not be controlled) the troubleshooting steps follow (Fraghomewerkstep5),
 * in mode "FAQ" the FAQ page.
 */
public class FragPridaLix3Product extends FragPridaLix3Base {
    /**
     * Read on each tap, so setMode has effect only if called before the user picks a product.
     */
    private String mode = "FAQ";

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_pridalix3_devicelist, null);
        TextView titleLabel = rootView.findViewById(R.id.tv_label1);
        titleLabel.setText(ResourceUtils.getString("setting_FAQ"));
        titleLabel.setTextColor(ThemeColors.titleTextColor);
        // The setup button and pull-to-refresh are turned off, since the list is filled once from
        // a fixed product set.
        rootView.findViewById(R.id.btn_setup).setVisibility(View.GONE);
        rootView.findViewById(R.id.refresh_layout).setEnabled(false);

        ProductAdapter adapter = new ProductAdapter(getActivity());
        adapter.setProducts(ProductInfo.getProducts());
        adapter.setOnProductClickListener(this::onProductClick);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        initUtils();
        return rootView;
    }

    private void onProductClick(ProductInfo product) {
        // A tap after the fragment is detached is ignored, as the navigation needs the activity.
        if (getActivity() == null) {
            return;
        }
        currentProduct = product;
        if ("CNC".equals(mode)) {
            FragmentNavigator.replaceFragment(getActivity(), getId(), new Fraghomewerkstep5(), true);
        } else {
            FAQFragment faq = new FAQFragment();
            faq.setTitle(product.productName);
            faq.setDisplayFlags(true, true);
            // The FAQ content comes from a page bundled in the app's assets.
            faq.setPageUrl("file:///android_asset/audio_pro_local_faq.html");
            FragmentNavigator.replaceFragment(getActivity(), getId(), faq, true);
        }
    }
}

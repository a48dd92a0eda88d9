/*
 * Renders one page of the first-run guide: page 1, page 2 and any other value pick different image
 * and hint strings, and only the last kind shows the button. Pressing it starts
 * LinkDeviceAddActivity after a short delay, passing a LinkLoader extra that depends on whether
 * Wi-Fi is connected, then finishes the host activity. The page number is saved in the instance
 * state so a recreated page shows the same content.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragFirstGuidePager extends Fragment{

    private View rootView;
    private TextView hintText;
    private ImageView imageView;
    private Button nextButton;

    /**
     * Defaults to the first page when setPage is never called.
     */
    private int page = 1;

    /**
     * Must be called before the view is created, since initView reads page.
     */
    public void setPage(int index){
        page = index;
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLinkAfterDelay();
            }
        });
    }

    private boolean isWifiConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the CONNECTED state counts; a network that is still connecting is treated as no
        // Wi-Fi.
        boolean isWifi = wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
        return isWifi;
    }

    private void startLinkAfterDelay() {
        Intent intent = new Intent();
        // delay emits on an RxJava background scheduler, and observeOn brings the intent back to
        // the main thread for startActivity. The single onNext reaches the subscriber before
        // onComplete runs finish, so the new activity starts first. getActivity() in the method
        // reference is evaluated when the chain is built, at click time.
        Flowable.just(intent).delay(10, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(getActivity()::finish).subscribe(intent1 -> {
            launchLinkActivity(intent1);
        });
    }


    private void launchLinkActivity(Intent intent){
        intent.setClass(getActivity(), LinkDeviceAddActivity.class);
        // The LinkLoader extra carries one of two fixed values chosen by the Wi-Fi check.
        if (isWifiConnected()) {
            //开始设备添加
            intent.putExtra("LinkLoader", "home oncreated");
        } else {
            intent.putExtra("LinkLoader", "no wifi");
        }

        startActivity(intent);
    }

    private void initView() {
        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        imageView = (ImageView) rootView.findViewById(R.id.guide_pager_img);
        hintText = (TextView) rootView.findViewById(R.id.guide_pager_hint);
        // Only the variable for the current page is filled, and the ternary below picks that same
        // one.
        Drawable img1 = null, img2 = null, img3 = null;
        String hint = "";
        nextButton.setText(ResourceUtils.getString("adddevice_EXPERIENCE_NOW"));
        if (page == 1){
            img1 = ResourceUtils.getDrawable(WAApplication.instance, 0, "lunch_hints_001");
            hint = ResourceUtils.getString("adddevice_lunch_hints_001");
            // The button is hidden but keeps its space on the first two pages.
            nextButton.setVisibility(View.INVISIBLE);
        }else if (page == 2){
            img2 = ResourceUtils.getDrawable(WAApplication.instance, 0, "lunch_hints_002");
            hint = ResourceUtils.getString("adddevice_lunch_hints_002");
            nextButton.setVisibility(View.INVISIBLE);
        }else{
            img3 = ResourceUtils.getDrawable(WAApplication.instance, 0, "lunch_hints_003");
            hint = ResourceUtils.getString("adddevice_lunch_hints_003");
            nextButton.setVisibility(View.VISIBLE);
        }

        if(imageView != null){
            imageView.setImageDrawable(page == 1 ? img1 : page == 2 ? img2 : img3);
        }

        if (hintText != null){
            hintText.setText(hint);
        }

        // The button background is tinted with progressColor and seekBarColor; if the base
        // drawable is missing, the button keeps its own background.
        Drawable btnNormal = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable target = ResourceUtils.getMutableDrawable(btnNormal);
        ColorStateList colorList = ResourceUtils.createColorStateList(
                ThemeColors.progressColor,
                ThemeColors.seekBarColor);
        if (colorList != null) {
            target = ResourceUtils.applyTintList(target, colorList);
        }
        if (btnNormal != null && nextButton != null) {
            nextButton.setBackground(target);
            nextButton.setTextColor(ThemeColors.menuTextColor);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A page restored by the system is created through the no-argument constructor, so the
            // saved number overrides the default of 1.
            page = savedInstanceState.getInt("page", page);
        }
        rootView = inflater.inflate(R.layout.frag_first_guide_pager, container, false);
        initView();
        bindListeners();
        return rootView;
    }

}

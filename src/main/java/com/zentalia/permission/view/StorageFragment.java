package com.zentalia.permission.view;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * Asks for the storage permission (reading and writing the phone's files). The page closes the
 * setup activity once the user has answered, whatever the answer; cancel closes it at once.
 */
public class StorageFragment extends BasePermissionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The nearby page's layout is the storage page's: its views carry the storage names.
        View view = inflater.inflate(R.layout.fragment_nearby, null);
        TextView titleText = view.findViewById(R.id.tv_storage);
        titleText.setText(ResourceUtils.getLocalizedString("Allow storage access"));
        titleText.setTextColor(ThemeColors.cardBackgroundColor);
        TextView detailText = view.findViewById(R.id.tv_storage_detail);
        detailText.setText(ResourceUtils.getLocalizedString("Storage access is needed to read the music and files on your phone."));
        detailText.setTextColor(ThemeColors.cardBackgroundColor);
        Button nextButton = view.findViewById(R.id.btn_next);
        nextButton.setText(ResourceUtils.getLocalizedString("devicelist_OK"));
        nextButton.setOnClickListener(v -> requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3));
        TextView cancelText = view.findViewById(R.id.tv_cancel);
        cancelText.setText(ResourceUtils.getLocalizedString("adddevice_Cancel_setup"));
        cancelText.setTextColor(ThemeColors.highlightColor);
        cancelText.setOnClickListener(v -> finishActivity());
        initPageView(view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}

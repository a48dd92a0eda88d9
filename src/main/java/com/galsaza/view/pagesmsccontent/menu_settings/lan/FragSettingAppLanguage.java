/*
 * Builds the app language list every time the view is created: an empty entry for following the
 * system comes first, then each language tag from the system LocaleList once, in the system's
 * order. The adapter reads that shared list by position, names each tag in its own language, and
 * highlights the one LocaleLanConfigUtil currently holds. A tap stores the tag through
 * LocaleLanConfigUtil, posts its refresh event on EventBus and finishes the activity.
 */
package com.galsaza.view.pagesmsccontent.menu_settings.lan;

import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.lan.LocaleLanConfigUtil;
import com.galsaza.model.DataFragInfo;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * The app language: following the system, or one of the languages the phone's settings list. A
 * pick is kept, the open screens are told to re-localize, and the page closes.
 */
public class FragSettingAppLanguage extends FragDevCenterBase {
    private DataFragInfo dataInfo;
    /**
     * Cleared and refilled in onCreateView and read by the adapter by position; index 0 is always
     * the empty follow-system entry.
     */
    private final List<String> languages = new ArrayList<>();

    public void setDataInfo(DataFragInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("App Language"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        rootView.findViewById(R.id.vback).setOnClickListener(v -> getActivity().finish());
        languages.clear();
        // The empty tag stands for following the system: the adapter shows it as "Follow system",
        // and choosing it stores an empty language.
        languages.add("");
        // LocaleList.getDefault() requires API level 24 or higher.
        LocaleList locales = LocaleList.getDefault();
        for (int i = 0; i < locales.size(); i++) {
            // Skips a tag that is already present, so a system list with en-US twice yields a
            // single row.
            if (!languages.contains(locales.get(i).toLanguageTag())) languages.add(locales.get(i).toLanguageTag());
        }
        RecyclerView listView = rootView.findViewById(R.id.rv_items);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(new LanguageAdapter());
        return rootView;
    }

    private void choose(String lan) {
        // The language is stored before the refresh event goes out, so receivers re-localize with
        // the new value, and the page closes last.
        LocaleLanConfigUtil.INSTANCE.setLocaleLan(requireContext(), lan);
        EventBus.getDefault().post(LocaleLanConfigUtil.INSTANCE.getEVENT_REFRESH_LANGUAGE());
        getActivity().finish();
    }

    private class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // The padding values are raw pixels, not dp.
            row.setPadding(48, 36, 48, 36);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String lan = languages.get(position);
            TextView row = (TextView) holder.itemView;
            // Each language is named in itself; for example, the tag "de-DE" shows as "Deutsch
            // (Deutschland)".
            row.setText(TextUtils.isEmpty(lan) ? ResourceUtils.getString("Follow system")
                    : Locale.forLanguageTag(lan).getDisplayName(Locale.forLanguageTag(lan)));
            // The row equal to the stored language is drawn in the accent colour; the empty entry
            // matches only when the stored value is also empty.
            boolean chosen = TextUtils.equals(lan, LocaleLanConfigUtil.INSTANCE.getLocaleLan());
            row.setTextColor(chosen ? ThemeColors.accentColor : ThemeColors.titleTextColor);
            row.setOnClickListener(v -> choose(lan));
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }
}

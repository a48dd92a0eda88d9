/*
 * Feeds a list widget with rows of language names, marking the row whose text equals the selected
 * language with a check image and white text, while the other rows show gray text and no check.
 * Callers set the item list and the selected name, then the widget asks for the count and each row
 * view. Rows are reused through a holder stored in the view tag.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {
    /**
     * Raw list whose entries are cast to String when rows are built; while it is null the adapter
     * reports zero rows.
     */
    private ArrayList items;
    private Context context = null;
    private LayoutInflater inflater;
    /**
     * Compared with each row's text using equals; null leaves every row unchecked.
     */
    private String selectedLanguage;

    public LanguageAdapter(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(context);
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Neither setter asks the widget to redraw, so the new value only appears once the rows are
     * next built.
     */
    public void setSelectedLanguage(String language) {
        this.selectedLanguage = language;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LanguageViewHolder holder;
        // A fresh row gets its two child views looked up once and kept in the tag; a recycled row
        // reuses them, which is why both branches below set the text color and check visibility
        // again.
        if (v == null) {
            v = inflater.inflate(R.layout.layout_languase_item, null);
            holder = new LanguageViewHolder();
            holder.nameView = (TextView) v.findViewById(R.id.name);
            holder.checkView = (ImageView) v.findViewById(R.id.vimg);
            v.setTag(holder);

        } else
            holder = (LanguageViewHolder) v.getTag();

        String str = (String) this.items.get(position);
        holder.nameView.setText(str);
        if (this.selectedLanguage != null && selectedLanguage.equals(str)) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.checkView.setImageResource(R.drawable.devicemanage_devicerename_003);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gray));

        }

        return v;
    }


    private class LanguageViewHolder {
        TextView nameView;
        ImageView checkView;
    }

}

/*
 * Shows a help screen whose list holds one entry, a formatted website label, and opens a contact
 * web page when that entry is tapped. onCreateView inflates the layout once and then runs
 * initView, bindSlots and initUtils in that order. initView finds the views and builds the
 * adapter. bindSlots attaches listeners to the back button and to that adapter. initUtils themes
 * views that initView looked up, so changing the order would leave those fields null when they are
 * used.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import app.resources3.ResourceUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragHelpMain extends FragTabBackBase {
    TextView titleView;
    Button backButton;
    Button moreButton;
    ListView listView;

    HelpMainAdapter adapter;

    Resources resources = WAApplication.instance.getResources();

    List<HelpMainItem> items = new ArrayList<>();

    /**
     * Appends one entry whose name comes from using the website resource string as a format
     * pattern with the title_dev_add string as its argument. Only initView calls this, and
     * initView runs only while cview is null, so the entry is added once per fragment instance and
     * not again when the view is requested later.
     */
    private void initList() {
        if (items == null) {
            items = new ArrayList<>();
        }

        HelpMainItem item = new HelpMainItem();
        Object[] os = {ResourceUtils.getString("title_dev_add")};
        item.name = String.format(ResourceUtils.getResourceString(WAApplication.instance, 0, "Fabriq_Website"),os);
        items.add(item);
    }

    private void updateThemeFabriq() {
        cview.findViewById(R.id.vheader).setBackgroundColor(ThemeColors.dialogBackgroundColor);
        cview.setBackgroundColor(ThemeColors.overlayColor);

        ResourceUtils.applyBackButtonTheme(backButton);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });


        // Positions follow the order of items, and position 0 is the only one. Tapping it sends an
        // ACTION_VIEW intent with the contact page URI, so the system chooses the app that opens
        // it.
        adapter.setItemClickListener(new HelpMainAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(position == 0) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://www.help-center.example/contact-us");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });

    }
    @Override
    public void initUtils() {
        super.initUtils();
        updateThemeFabriq();
    }

    @Override
    public void initView() {
        this.titleView = (TextView) cview.findViewById(R.id.vtitle);
        this.backButton = (Button) cview.findViewById(R.id.vback);
        this.moreButton = (Button) cview.findViewById(R.id.vmore);
        this.listView = (ListView) cview.findViewById(R.id.vlist);

        this.titleView.setText(ResourceUtils.getString("setting_Help"));
        moreButton.setVisibility(View.GONE);

        this.initList();

        adapter = new HelpMainAdapter(this.getActivity());
        adapter.setItems(this.items);

        this.listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in cview and returned on later calls, so setup and listener
        // binding happen only for the first inflation.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_help_main, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Displays biography text handed over in the launching intent, under a localized title, with a
 * back button that simply finishes the activity. The layout is set and the status bar prepared in
 * onCreate before any view is looked up, and the page header gets the shared theming through
 * PageThemer.
 */
package com.galsaza.view.pagesmsccontent.veltabex;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import config.ThemeColors;
import app.ui.pageheader.PageThemer;
import app.ui.pageheader.PageViewInitializer;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

public class BiographyActivity extends AppCompatActivity implements PageViewInitializer {
    
    
    private Resources resources;

    private TextView bioText = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleText = null;

    @Override
    public void initPageView(View view) {
        new PageThemer().initPageView(view);
    }
    
    public void applyTheme()
    {
        StatusBarUtils.setStatusBarPadding(findViewById(R.id.vcontent), true);
        bioText.setTextColor(ThemeColors.titleTextColor);
    }
    
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    public void initViews() {
        //Get the resources
        resources = WAApplication.instance.getResources();
        
        Intent intent = getIntent();
        // The extra is keyed by the class name; when it is absent, the null is replaced by an
        // empty string below, so the text view is cleared rather than failing.
        String bioContent = intent.getStringExtra("BiographyActivity");

        bioText = this.findViewById(R.id.vtxt1);
        backButton = findViewById(R.id.vback);
        moreButton = findViewById(R.id.vmore);
        titleText = findViewById(R.id.vtitle);
        
        
        // INVISIBLE rather than GONE hides the unused button while keeping its space in the
        // layout.
        moreButton.setVisibility(View.INVISIBLE);
        titleText.setText(ResourceUtils.getString("veltabex_Biography"));

        initPageView(findViewById(R.id.vcontent));

        //Display the content
        if(bioContent == null)
            bioContent = "";
        bioText.setText(bioContent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_biography);
        StatusBarUtils.setupStatusBar(this);
        
        // initViews must come first because bindListeners and applyTheme dereference the view
        // fields it assigns and would throw a NullPointerException if run before it.
        initViews();
        this.bindListeners();
        this.applyTheme();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }
}

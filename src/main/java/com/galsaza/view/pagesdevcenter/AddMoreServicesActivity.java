/*
 * Builds a settings screen whose list holds one expandable section of main-page entries, followed
 * by footer rows for version, feedback, FAQ and an optional lock-screen switch. onCreate runs
 * initViews, then bindListeners, then setupViews. initViews loads and optionally sorts the entries
 * and creates the adapter, bindListeners hooks clicks onto those views, and setupViews adds the
 * footers. Toggling an entry marks the list as changed, and every exit path goes through
 * exitWithSave, which persists the entries only then. The lock switch hands off to the system
 * overlay-permission screen, and onActivityResult with request code 100 completes the change.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.lock.LockManager;
import com.galsaza.lock.LockService;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.local_music.LocalMusicHelper;
import com.galsaza.model.local_music.LocalMusicItem;
import com.galsaza.model.local_music.MainItem;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.view.pagesdevcenter.local.FAQFragment;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesdevcenter.local.FragQualityChooser;
import com.galsaza.view.pagesdevcenter.local.FragSendDebugLogH5;
import com.galsaza.view.pagesdevcenter.local.LogoFragment;
import com.galsaza.view.pagesdevcenter.musicservices.AddMoreServicesDelegate;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import app.localmusic.menu.LocalMusicMenuAdapter;
import app.ui.pageheader.PageThemer;
import app.ui.pageheader.PageViewInitializer;
import cache.PinyinCache;
import pinyin.PinyinComparator;
import pinyin.PinyinUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddMoreServicesActivity extends ContainerActivity implements PageViewInitializer {

    /**
     * Created only when the alternate layout is in use; stays null otherwise.
     */
    private AddMoreServicesDelegate musicServicesDelegate;

    private ListView menuList;
    private LocalMusicMenuAdapter menuAdapter;
    LinearLayout mainLayout;
    private Button backButton;
    private Button moreButton;
    private TextView feedbackName;
    private RelativeLayout feedbackItem;

    /**
     * Maps an entry's display name to its pinyin sort key. cacheTranslations fills it and the
     * comparator from createSortComparator reads it.
     */
    private final Map nameTranslations = Collections.synchronizedMap(new HashMap());
    /**
     * Sub-item list captured from the last toggle click, and the list exitWithSave persists; null
     * until the user toggles something.
     */
    private List reorderedItems;
    /**
     * Set by any toggle; exitWithSave skips saving while it is false.
     */
    private boolean itemsChanged;
    private TextView titleView = null;
    private View parentView;
    /**
     * Top-level adapter rows; buildMenuItems appends exactly one section here, so index 0 is that
     * section.
     */
    List items = new ArrayList();

    private Resources resources = null;
    View header;
    LinearLayout bgLayout = null;

    /**
     * Assigned only when the lock feature is on and the row has a switch, so onActivityResult
     * checks it for null.
     */
    Switch lockSwitch;

    /**
     * Loads the stored entries, may append one extra entry, wraps them all in a single expandable
     * section, then optionally sorts that section's children by pinyin.
     */
    private void buildMenuItems() {
        List menuItems = LocalMusicHelper.loadMainItems(this);
        
        DeviceItem device = WAApplication.instance.currentDevice;
        // The extra entry needs a current device that reports support, setup flagged as done, and
        // the entry not hidden by config.
        if(device != null && device.devStatus.isSupportAmazonAlexa() && AppConfig.isSetupFlag && !AppConfig.alexaHidden) {
            MainItem alexaItem = new MainItem();
            alexaItem.Name = ResourceUtils.getString("Amazon Alexa");
            alexaItem.icon_ID = R.drawable.icon_browse_muzo2_alexa;
            // Its on/off state comes from the stored preference, not from the loaded list.
            alexaItem.bOpen = LocalMusicHelper.isAlexaEnabled(this);
            // onSubItemClick checks key 100 to route this entry's toggles to the stored
            // preference.
            alexaItem.Key = 100; 
            menuItems.add(alexaItem);
        }
        
        // Its subItems is the same list object as menuItems, so sorting the section reorders
        // menuItems too.
        LocalMusicItem sectionItem = new LocalMusicItem();
        sectionItem.type = 0;
        sectionItem.expandable = true;
        sectionItem.visible = true;
        sectionItem.title = ResourceUtils.getString("setting_Select_to_display_on_main_");
        sectionItem.subItems = menuItems;
        items.add(sectionItem);

        // Translations must be cached before sorting, because the comparator reads only
        // nameTranslations and treats a missing key as untranslated.
        if (AppConfig.sortEnabled){
            cacheTranslations(((LocalMusicItem)items.get(0)).subItems);
            // Any exception from building the comparator or sorting is swallowed, so the screen
            // still opens.
            try{
                Comparator comparator = createSortComparator();
                if (comparator != null){
                    Collections.sort(((LocalMusicItem)items.get(0)).subItems, comparator);
                }
            }catch (Exception e){}
        }
    }

    /**
     * Reuses the PinyinCache entry for a name when there is one; otherwise it converts the name
     * with an empty separator and stores the result in both caches.
     */
    private void cacheTranslations(Collection itemCollection){
        for (MainItem item : (Collection<MainItem>)itemCollection){
            String original = item.Name;
            // Null names and names already translated are skipped, so a duplicate name is
            // converted only once.
            if (original == null || nameTranslations.containsKey(original)) continue;

            String pinyin = PinyinCache.get(original);
            if (pinyin == null) {
                pinyin = PinyinUtils.toPinyinWithSeparator(original,"");
                if (pinyin != null){
                    PinyinCache.put(original, pinyin);
                }
            }

            // When conversion yields null the name stays untranslated, and the comparator then
            // orders it ahead of translated names.
            if (pinyin != null){
                nameTranslations.put(original, pinyin);
            }
        }
    }

    /**
     * Keeps the save path from receiving null when no sub-item list was stored.
     */
    private List getItemsOrEmpty() {
        return (reorderedItems == null) ? new ArrayList() : reorderedItems;
    }

    /**
     * Opens the system screen for granting draw-over-other-apps permission with request code 100,
     * which onActivityResult matches. Below API 26 the intent also carries this app's package URI.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            startActivityForResult(intent, 100);
        }else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void initPageView(View rootView) {
        new PageThemer().initPageView(rootView);
    }

    /**
     * ListView shows footers in the order they are added, so the sequence here is the on-screen
     * order.
     */
    private void addFooterViews() {
        bgLayout.setBackgroundColor(resources.getColor(R.color.transparent));
        
        // The first footer reuses the version-row layout with its line, text and icon hidden, so
        // it acts as a blank spacer.
        View footerView = LayoutInflater.from(this).inflate(R.layout.app_version_layout,null);
        ImageView line = (ImageView) footerView.findViewById(R.id.line);
        line.setVisibility(View.GONE);
        TextView textView = (TextView) footerView.findViewById(R.id.vname);
        textView.setText(ResourceUtils.getString("setting_App_Version"));
        textView.setVisibility(View.GONE);
        ImageView img = (ImageView) footerView.findViewById(R.id.vimg);
        img.setVisibility(View.INVISIBLE);
        menuList.addFooterView(footerView);
        
        
        // Version row; tapping it pushes LogoFragment into the vcontent container.
        View defaultFooterView = LayoutInflater.from(this).inflate(R.layout.app_version_layout,null);
        TextView nameTextView = (TextView) defaultFooterView.findViewById(R.id.vname);
        if(nameTextView!=null){
        	nameTextView.setText(ResourceUtils.getString("setting_App_Version"));
        }
        defaultFooterView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				LogoFragment fragment = new LogoFragment();
				FragmentNavigator.addFragment(AddMoreServicesActivity.this,R.id.vcontent, fragment, true);
			}
		});
        menuList.addFooterView(defaultFooterView);
        
        // Feedback row opens FeedbackActivity as a separate screen rather than a fragment.
        View feedbackView = LayoutInflater.from(this).inflate(R.layout.app_version_layout,null);
        TextView nameTextView1 = (TextView) feedbackView.findViewById(R.id.vname);
        if(nameTextView1!=null){
        	nameTextView1.setText(ResourceUtils.getString("setting_Send_us_feedback"));
        }
        feedbackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AddMoreServicesActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
		});
        menuList.addFooterView(feedbackView);
        
        // FAQ row pushes a FAQFragment that is given the localized title and a fixed web address.
        View faqView = LayoutInflater.from(this).inflate(R.layout.app_version_layout,null);
        TextView nameTextView2 = (TextView) faqView.findViewById(R.id.vname);
        if(nameTextView2!=null){
        	nameTextView2.setText(ResourceUtils.getString("setting_FAQ"));
        }
        faqView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				FAQFragment FAQFragment = new FAQFragment();
                FAQFragment.setTitle(ResourceUtils.getString("setting_FAQ"));
                FAQFragment.setUrl("https://www.speakerbrand.example/en/faq/");
                FragmentNavigator.addFragment(AddMoreServicesActivity.this,R.id.vcontent, FAQFragment, true);
			}
		});
        menuList.addFooterView(faqView);
        
        // The lock row is added only when the feature is switched on in config.
        if (AppConfig.lockEnabled) {
            View lockView = LayoutInflater.from(this).inflate(R.layout.item_localmenu_setting,null);
            TextView namelockView = (TextView) lockView.findViewById(R.id.vname);
            if(namelockView!=null){
                namelockView.setText(ResourceUtils.getString("Lock screen widget"));
            }

            lockSwitch = (Switch) lockView.findViewById(R.id.vonoff);
            if(lockSwitch!=null){
                // The track is tinted with a state list built from the hint and accent colours; if
                // either step returns null, the untinted or default track stays.
                Drawable trackDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "global_switch_track");
                ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.hintTextColor,ThemeColors.accentColor);
                if(colorStateList!=null){
                    trackDrawable = ResourceUtils.tintDrawable(trackDrawable,colorStateList);
                }
                if(trackDrawable!=null){
                    lockSwitch.setTrackDrawable(trackDrawable);
                }
                // The initial state mirrors LockManager.
                boolean checked = LockManager.getInstance().isLockEnabled();
                lockSwitch.setChecked(checked);

                lockSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Newer systems need the overlay permission before the lock widget can be turned on
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !LockManager.getInstance().isLockEnabled()) {
                            // Undoes the click's own toggle: the switch stays off until
                            // onActivityResult sees the permission granted and enables the lock
                            // there.
                            lockSwitch.setChecked(false);
                            requestOverlayPermission();
                        }else {
                            // The target state comes from LockManager rather than the switch, so
                            // the two stay in step; for example, if the lock is enabled, both the
                            // switch and the manager are set to false.
                            boolean checked = LockManager.getInstance().isLockEnabled();
                            lockSwitch.setChecked(!checked);

                            LockManager.getInstance().setLockEnabled(!checked);
                        }
                    }
                });
            }
            menuList.addFooterView(lockView);
        }

        // Removing the divider affects both the menu rows and the footers.
        menuList.setDivider(null);
    }

    /**
     * Acts only on request code 100 from requestOverlayPermission.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // When granted, it records the grant. If the lock feature is configured on, it also
            // starts LockService, checks the switch and enables the lock.
            if (Settings.canDrawOverlays(this)) {
                LockManager.getInstance().setOverlayGranted(true);

                if (AppConfig.lockEnabled && LockManager.getInstance().isOverlayGranted() && Settings.canDrawOverlays(getApplicationContext())) {
                    startService(new Intent(AddMoreServicesActivity.this, LockService.class));
                    if (lockSwitch != null)
                        lockSwitch.setChecked(true);

                    LockManager.getInstance().setLockEnabled(true);
                }
            }else {
                // When denied, it rolls back only if a grant was recorded earlier: switch and lock
                // go off, the grant is cleared and LockService is stopped. With no earlier grant,
                // nothing changes.
                if (AppConfig.lockEnabled && LockManager.getInstance().isOverlayGranted()) {
                    if (lockSwitch != null)
                        lockSwitch.setChecked(false);
                    LockManager.getInstance().setLockEnabled(false);

                    LockManager.getInstance().setOverlayGranted(false);
                    stopService(new Intent(AddMoreServicesActivity.this, LockService.class));
                }
            }
        }
    }
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same delegate answer decides below whether the delegate is built at all.
        int layoutId = (AddMoreServicesDelegate.useMuzoHomeLayout()) ? R.layout.act_add_more_services_of_muzuhome : R.layout.act_add_more_services;
        setContentView(layoutId);
        // initViews must run first, because bindListeners and setupViews use the views and the
        // adapter it creates.
        initViews();
        bindListeners();
        setupViews();
        if (AddMoreServicesDelegate.useMuzoHomeLayout()){
            // The delegate attaches to the addMoreServicesContent view inside the chosen layout.
            musicServicesDelegate = new AddMoreServicesDelegate(findViewById(R.id.addMoreServicesContent));
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves and finishes instead of taking the default handling, and false is
		// returned.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exitWithSave();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * The adapter callbacks are skipped when initViews created no adapter.
     */
    public void bindListeners() {
    	feedbackItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Config picks which debug-log fragment the feedback item opens.
				if(AppConfig.debugLogEnabled){
					FragSendDebugLogH5 fragSendDebugLog = new FragSendDebugLogH5();
	        		FragmentNavigator.addFragment(AddMoreServicesActivity.this,R.id.vcontent, fragSendDebugLog, true);
				}else{
					SendDebugLogFragment feedackFragment = new SendDebugLogFragment();
	        		FragmentNavigator.addFragment(AddMoreServicesActivity.this,R.id.vcontent, feedackFragment, true);
				}
				
			} 
		});
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithSave();
            }
        });
        
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	exitWithSave();
            }
        });

        if (menuAdapter != null){
            menuAdapter.setListener(new LocalMusicMenuAdapter.OnMenuActionListener() {
                @Override
                public void onSubItemClick(int position, List subItems) {
                    // Any toggle marks the list as changed and keeps this subItems list for
                    // exitWithSave.
                    AddMoreServicesActivity.this.itemsChanged = true;
                    MainItem item = (MainItem) subItems.get(position);

                    // Key 100 marks the Amazon Alexa entry
                    if (item.Key == 100) { 
                        // The stored preference is inverted and then read back, so bOpen shows the
                        // value that was actually saved.
                        boolean isShowAlexa = LocalMusicHelper.isAlexaEnabled(AddMoreServicesActivity.this);
                        LocalMusicHelper.setAlexaEnabled(AddMoreServicesActivity.this, !isShowAlexa);                    
                        item.bOpen = LocalMusicHelper.isAlexaEnabled(AddMoreServicesActivity.this);
                    } else {
                        // Other entries flip only in memory; persisting waits for exitWithSave.
                        item.bOpen = !item.bOpen;
                    }
                    AddMoreServicesActivity.this.reorderedItems = subItems;
                }

                @Override
                public void onGroupClick(int groupPosition) {
                    // Group 0 opens LogoFragment and group 1 the quality chooser; other positions
                    // do nothing.
                    if(groupPosition ==0){
                        LogoFragment logoFragment = new LogoFragment();
                        FragmentNavigator.addFragment(AddMoreServicesActivity.this,R.id.vcontent, logoFragment, true);
                    }else if(groupPosition ==1){
                    	FragQualityChooser qualityChooserFragment = new FragQualityChooser();
                        FragmentNavigator.addFragment(AddMoreServicesActivity.this,R.id.vcontent, qualityChooserFragment, true);
                    }
                }

            });
        }
    }

    /**
     * Orders entries by cached pinyin key, ignoring case, with entries lacking a key first; when
     * neither has a key, PinyinComparator compares the raw names. For example, keys "beijing" and
     * "Anhui" order as Anhui, then beijing. A null return makes buildMenuItems skip sorting.
     */
    protected Comparator createSortComparator(){
        return new Comparator() {
            public int compareItems(MainItem left, MainItem right) {
                String leftKey = (String) nameTranslations.get(left.Name);
                String rightKey = (String) nameTranslations.get(right.Name);
                if (leftKey == null && rightKey == null) {
                    return PinyinComparator.compareByPinyin(left.Name, right.Name);
                } else {
                    if (leftKey == null && rightKey != null) {
                        return -1;
                    } else if (leftKey != null && rightKey == null) {
                        return 1;
                    } else {
                        return leftKey.compareToIgnoreCase(rightKey);
                    }
                }
            }

            @Override
            public int compare(Object first, Object second) {
                // Casts both arguments to MainItem, so any other type throws ClassCastException,
                // which buildMenuItems swallows.
                return compareItems((MainItem) first, (MainItem) second);
            }
        };
    }



    /**
     * Must run after initViews, because addFooterViews reads bgLayout, resources and menuList,
     * which are assigned there.
     */
    public void setupViews() {
        StatusBarUtils.setStatusBarPadding(parentView,true);
        addFooterViews();
    }

    public void initViews() {
        // Application resources, used later by addFooterViews for the transparent background.
        resources = WAApplication.instance.getResources();
        
        header = findViewById(R.id.vheader);
        titleView = (TextView) findViewById(R.id.vtitle);
        bgLayout = (LinearLayout) findViewById(R.id.vbglayout);
        mainLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        menuList = (ListView) findViewById(R.id.vlist);
        backButton = (Button) findViewById(R.id.vback);
        moreButton = (Button) findViewById(R.id.vmore);
        feedbackName = (TextView) findViewById(R.id.feedback_name);
        feedbackItem = (RelativeLayout) findViewById(R.id.feedback_item);
        String txt = ResourceUtils.getString("NewContent_Manage_Music_services");
        // This title is replaced below by the upper-cased settings title, so only the later text
        // shows.
        titleView.setText(txt);
        if(feedbackName!=null){
        	feedbackName.setText(ResourceUtils.getString("setting_Send_us_feedback"));
        }
        parentView = findViewById(R.id.vparentview);
        initPageView(parentView);
        // Back is hidden; the close-style more button is the visible exit and, like back, calls
        // exitWithSave.
        backButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_dev_drag_close);

        // Replaces the layout's params so the title is centred in its RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(layoutParams);
        titleView.setText(ResourceUtils.getString("content_Settings").toUpperCase());
        buildMenuItems();

        // buildMenuItems always adds the one section, so the adapter is normally created; without
        // it, menuAdapter stays null.
        if (this.items != null && !this.items.isEmpty()) {
            this.menuAdapter = new LocalMusicMenuAdapter(this);
            this.menuAdapter.setItems(items);
            this.menuList.setAdapter(this.menuAdapter);
        }
    }

    /**
     * Persists open states and refreshes music sources only after a toggle, then finishes. When
     * called on the UI thread, runOnUiThread runs the save immediately, before finish.
     */
    public void exitWithSave() {
        if (itemsChanged) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocalMusicHelper.saveOpenStates(AddMoreServicesActivity.this, getItemsOrEmpty());
                    MenuSlideModel.getInstance().refreshMusicSources(false);
                }
            });
        }
        finish();
    }
}

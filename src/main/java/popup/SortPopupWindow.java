/*
 * Shows a full-screen bottom popup for picking the sort order of the list named by sortKey, and
 * for one key a list or grid display mode. The constructor inflates the layout, looks up the
 * views, and makes the options for that key visible. It then wires clicks, marks the current
 * choices read from VeltabexPlayHelper and shows itself. A click stores a changed choice through
 * VeltabexPlayHelper, tells the fragment via onSortSettingChanged, and dismisses the popup on a
 * later main-loop turn.
 */
package popup;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexSortBase;
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper;

import app.resources3.ResourceUtils;
import p9.ThreadUtils2;
import v4.AppContext;

public class SortPopupWindow extends PopupWindow implements View.OnClickListener {

    private TextView defaultSortView;
    private TextView releaseDateView;
    private TextView dateAddedView;

    private TextView alphabeticalView;
    private TextView artistView;
    private TextView relevantView;

    private TextView displaySettingsView;
    private TextView listViewButton;
    private TextView gridViewButton;

    private TextView cancelView;

    private View contentView;

    /**
     * Receives onSortSettingChanged after a setting is stored.
     */
    private FragVeltabexSortBase fragment;
    /**
     * The key under which VeltabexPlayHelper stores the order; it also decides which options
     * initViews reveals.
     */
    private String sortKey;

    /**
     * A main-thread handler used only to defer dismiss.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Constructing the window also shows it; show(...) is the entry point that does only that.
     */
    public SortPopupWindow(FragVeltabexSortBase fragment1, String key) {
        super(AppContext.context);

        this.fragment = fragment1;
        this.sortKey = key;
        //xml
        contentView = LayoutInflater.from(AppContext.context).inflate(R.layout.pop_veltabex_sort, null);
        // When ThreadUtils2 reports a navigation bar for the fragment's activity, extra bottom
        // padding of the width_24 dimension keeps the last rows clear of it.
        if (ThreadUtils2.hasNavigationBar(fragment.getActivity())){
            int navigationHeight = AppContext.resources.getDimensionPixelSize(R.dimen.width_24);
            contentView.setPadding(0, 0, 0, navigationHeight);
        }
        this.setContentView(contentView);
        this.setBackgroundDrawable(null);
        // Matching the parent in both directions, with clipping disabled, lets the popup cover the
        // whole window.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setClippingEnabled(false);
        this.setOutsideTouchable(false);
        // Focusable, so the popup receives key events such as back.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.dlg_favorite_anim_style);
        //控件初始化
        initViews();

        // 控件监听
        bindClickListeners();

        //控件状态初始化
        updateCheckedState();

        // Shown only after initViews, bindClickListeners and updateCheckedState, all of which need
        // the looked-up views. The fragment's root view must already exist to anchor it.
        showAtLocation(fragment1.getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Binds the nine option views; displaySettingsView gets no listener.
     */
    private void bindClickListeners() {
        defaultSortView.setOnClickListener(this);
        releaseDateView.setOnClickListener(this);
        dateAddedView.setOnClickListener(this);

        alphabeticalView.setOnClickListener(this);
        artistView.setOnClickListener(this);
        relevantView.setOnClickListener(this);

        listViewButton.setOnClickListener(this);
        gridViewButton.setOnClickListener(this);

        cancelView.setOnClickListener(this);
    }

    /**
     * Supplies the check icon placed at the right end of a selected row.
     */
    private Drawable getCheckedDrawable() {
        Drawable drawable = ContextCompat.getDrawable(AppContext.context, R.drawable.lpms_icon_checked);
        return drawable;
    }

    /**
     * Marks one sort option and at most one display option. Nothing is cleared first, because each
     * show builds a new window.
     */
    private void updateCheckedState() {
        //排序
        TextView selectedView = defaultSortView;
        // Stored orders 1 to 5 map to release date, date added, alphabetical, artist and relevant.
        // 0 or any other value falls back to the default option.
        int order = VeltabexPlayHelper.getSortOrder(sortKey);
        if (order == 1) {
            selectedView = releaseDateView;
        } else if (order == 2) {
            selectedView = dateAddedView;
        } else if (order == 3) {
            selectedView = alphabeticalView;
        } else if (order == 4) {
            selectedView = artistView;
        } else if (order == 5) {
            selectedView = relevantView;
        }
        selectedView.setCompoundDrawablesWithIntrinsicBounds(null, null, getCheckedDrawable(), null);

        //展示
        int type = VeltabexPlayHelper.getDisplaySettings();
        // Display type 0 is list and 1 is grid; any other value marks neither.
        if (type == 0) {
            listViewButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getCheckedDrawable(), null);
        } else if (type ==1) {
            gridViewButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getCheckedDrawable(), null);
        }

    }

    /**
     * Sets localized labels through ResourceUtils, then reveals only the options for sortKey.
     * Views not named for a key keep their inflated visibility, and an unknown key reveals nothing
     * here.
     */
    private void initViews() {
        defaultSortView = contentView.findViewById(R.id.veltabex_sort_default);
        releaseDateView = contentView.findViewById(R.id.veltabex_sort_release_date);
        dateAddedView = contentView.findViewById(R.id.veltabex_sort_date_added);

        alphabeticalView = contentView.findViewById(R.id.veltabex_sort_alphabetical);
        artistView = contentView.findViewById(R.id.veltabex_sort_artist);
        relevantView = contentView.findViewById(R.id.veltabex_sort_relevant);

        displaySettingsView = contentView.findViewById(R.id.veltabex_display_settings);
        listViewButton = contentView.findViewById(R.id.veltabex_display_setting_list);
        gridViewButton = contentView.findViewById(R.id.veltabex_display_setting_grid);

        cancelView = contentView.findViewById(R.id.veltabex_sort_cancel);
        ((TextView) contentView.findViewById(R.id.veltabex_sort_by)).setText(ResourceUtils.getString("veltabex_Sort_by"));
        defaultSortView.setText(ResourceUtils.getString("veltabex_Default"));
        releaseDateView.setText(ResourceUtils.getString("veltabex_Release_Date"));
        dateAddedView.setText(ResourceUtils.getString("veltabex_Date_added"));
        alphabeticalView.setText(ResourceUtils.getString("veltabex_Alphabetical_order"));
        artistView.setText(ResourceUtils.getString("veltabex_Artist"));

        if ("veltabex_discography_order".equals(sortKey)) {
            defaultSortView.setVisibility(View.VISIBLE);
            releaseDateView.setVisibility(View.VISIBLE);
        } else if ("veltabex_favorite_albums_order".equals(sortKey)) {
            dateAddedView.setVisibility(View.VISIBLE);
            alphabeticalView.setVisibility(View.VISIBLE);
            artistView.setVisibility(View.VISIBLE);
        } else if ("veltabex_favorite_artists_order".equals(sortKey)) {
            dateAddedView.setVisibility(View.VISIBLE);
            alphabeticalView.setVisibility(View.VISIBLE);
        } else if ("veltabex_favorite_playlists_order".equals(sortKey)) {
            defaultSortView.setVisibility(View.VISIBLE);
            // Playlists reuse the default and date-added rows, giving them their own fixed labels.
            defaultSortView.setText("Custom order");
            dateAddedView.setVisibility(View.VISIBLE);
            dateAddedView.setText("Last update");
            alphabeticalView.setVisibility(View.VISIBLE);
        } else if ("veltabex_artist_releases_order".equals(sortKey)) {
            releaseDateView.setVisibility(View.VISIBLE);
            relevantView.setVisibility(View.VISIBLE);

            // Only artist releases offer the list or grid display choice.
            displaySettingsView.setVisibility(View.VISIBLE);
            listViewButton.setVisibility(View.VISIBLE);
            gridViewButton.setVisibility(View.VISIBLE);
        }
    }

    public static void show(FragVeltabexSortBase fragment1, String key) {
        new SortPopupWindow(fragment1, key);
    }

    /**
     * Posting defers dismiss until the current click handling has returned.
     */
    private void dismissDelayed() {
        handler.post(() -> {
            dismiss();
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // order and type stay -1 unless a matching option is tapped. isType ends up true only for
        // the list and grid buttons.
        int type = -1;
        int order = -1;
        boolean isType = true;
        int id = v.getId();
        int selectedOrder = VeltabexPlayHelper.getSortOrder(sortKey);
        int selectedType = VeltabexPlayHelper.getDisplaySettings();
        if (id == R.id.veltabex_sort_default) {
            order = 0;
            isType = false;
        } else if (id == R.id.veltabex_sort_release_date) {
            order = 1;
            isType = false;
        } else if (id == R.id.veltabex_sort_date_added) {
            order = 2;
            isType = false;
        } else if (id == R.id.veltabex_sort_alphabetical) {
            order = 3;
            isType = false;
        } else if (id == R.id.veltabex_sort_artist) {
            order = 4;
            isType = false;
        } else if (id == R.id.veltabex_sort_relevant) {
            order = 5;
            isType = false;
        } else if (id == R.id.veltabex_display_setting_list) {
            type = 0;
        } else if (id == R.id.veltabex_display_setting_grid) {
            type = 1;
        } else {
            // Only the nine bound views reach onClick, so this branch is taken for cancel alone.
            isType = false;
        }

        // Example: with stored order 2, tapping alphabetical sets order 3, stores it, calls
        // onSortSettingChanged(false) and closes. Tapping date added again finds 2 == 2 and just
        // closes.
        if (id != R.id.veltabex_sort_cancel) {
            if (isType) {
                if (type == selectedType) {
                    dismissDelayed();
                    return;
                }
                VeltabexPlayHelper.setDisplaySettings(type);
            }else{
                if (order == selectedOrder) {
                    dismissDelayed();
                    return;
                }
                VeltabexPlayHelper.setSortOrder(sortKey, order);
            }
            // isType tells the fragment whether the display mode or the sort order changed.
            fragment.onSortSettingChanged(isType);
        }

        dismissDelayed();
    }
}

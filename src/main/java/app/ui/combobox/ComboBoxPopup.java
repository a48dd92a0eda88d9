/*
 * Drop-down popup holding a pull-to-refresh list backed by a ComboBoxAdapter. The constructor
 * sizes the window, inflates the layout, pads it above the navigation bar when the app draws
 * beneath it, wires the list and then installs the content. Items and the selected index pass
 * straight through to the adapter. Row clicks go to whichever listener is registered at the moment
 * of the click.
 */
package app.ui.combobox;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;

import app.statusbar.StatusBarUtils;

import config.AppConfig;

import java.util.List;

public class ComboBoxPopup extends PopupWindow {
    private PTRListView listView;
    private ComboBoxAdapter adapter;
    private RelativeLayout listLayout;

    private Context context;
    private View contentView = null;

    private AdapterView.OnItemClickListener itemClickListener = null;

    private List items = null;


    public ComboBoxPopup(Context context, int width, int height) {
        super(context, null, R.style.CustomDialog);
        this.context = context;

        setWidth(width);
        setHeight(height);
        // Gives the window a background drawable; outside touches are disabled on the next lines,
        // so touches outside the window do not close it.
        setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(false);//设置点击窗口外边窗口消失false，是点击不会消失
        this.setAnimationStyle(R.style.pull_down_menu_style);//设置动画效果

        // 获取自定义布局文件的视图
        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_commbox_item, null);

        // When the app draws under the navigation bar, clipping is turned off so the window may
        // extend over it, and bottom padding equal to the bar height keeps the list visible; the
        // context must then be an Activity or the cast fails.
        if (AppConfig.drawUnderNavigationBar) {
            this.setClippingEnabled(false);
            Activity activity = (Activity) context;
            if (StatusBarUtils.hasNavigationBar(activity)) {
                contentView.setPadding(0, 0, 0, StatusBarUtils.getNavigationBarHeight(activity));
            }
        }

        // initViews must run first, because setupItemClickForwarding uses the listView it assigns.
        initViews();
        setupItemClickForwarding();
            setContentView(contentView);

    }

    private void setupItemClickForwarding() {
        // The installed listener stays fixed and reads itemClickListener at click time, so a
        // listener set after construction still receives clicks and a null one ignores them.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }

    private void initViews() {
        listView = (PTRListView) contentView.findViewById(R.id.vcombox_list);
        // Pull gestures are enabled at both ends of the list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);

        adapter = new ComboBoxAdapter(context);
        listView.setAdapter(adapter);

        listLayout = (RelativeLayout) contentView.findViewById(R.id.vcombox_list_layout);
    }

    public void setItems(List items) {
        this.items = items;
        this.adapter.setItems(items);
    }

    /**
     * Passing -1 clears the highlight.
     */
    public void setSelectedIndex(int index) {
        adapter.setSelectedPosition(index);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}

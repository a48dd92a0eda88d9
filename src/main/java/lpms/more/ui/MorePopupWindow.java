/*
 * Full-screen popup that lists a bean's options in an LPRecyclerView under a header view, opened
 * through show. The constructor does all the work. It inflates the layout and configures the
 * window, then wraps a MoreAdapter in a HeaderAdapter. It sets the header and title, hands itself
 * to the bean and shows itself at the bottom of the fragment's view. Tapping the title dismisses
 * it through ThreadUtils2.runOnMain. refresh redraws the list after the bean changes.
 */
package lpms.more.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zentalia.baseui.LoadingPopupWindow;
import l6.DimenIds;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.lpmsrecyclerview.LayoutIds;
import app.res.groupB.StringIds;
import app.res.groupB.StyleIds;
import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.more.LPMSMoreHeaderView;
import com.zentalia.more.bean.LPMSMoreBean;

import k7.HeaderAdapter;

import p9.ThreadUtils2;

import v4.AppContext;

public class MorePopupWindow extends LoadingPopupWindow implements View.OnClickListener {
    private HeaderAdapter headerAdapter;
    private LPRecyclerView recyclerView;
    private MoreAdapter adapter;
    private TextView titleView;
    private View contentView;
    private Fragment fragment;
    private LPMSMoreBean bean;

    private MorePopupWindow(Fragment fragment, LPMSMoreBean moreBean) {
        super(AppContext.context);
        // With a null or detached fragment, construction stops after super: nothing is inflated or
        // shown, and show just discards the object.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        this.fragment = fragment;
        this.bean = moreBean;

        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        contentView = inflater.inflate(LayoutIds.morePopup, null);
        // Tablets get bottom padding of DimenIds.bottomPadding; other devices get none.
        if (ThreadUtils2.isTablet(fragment.getActivity())) {
            int padding = AppContext.resources.getDimensionPixelSize(DimenIds.bottomPadding);
            contentView.setPadding(0, 0, 0, padding);
        }
        setContentView(contentView);
        setBackgroundDrawable(null);
        // With clipping off, the window may also extend past the screen bounds.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setClippingEnabled(false);
        setOutsideTouchable(false);
        setFocusable(true);
        setAnimationStyle(StyleIds.popupAnimation);

        // initViews must run first because it creates headerAdapter and titleView. setupHeader
        // would throw NullPointerException on headerAdapter without it.
        initViews();
        bindClickListeners();
        setupHeader();

        View anchor = fragment.getView();
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void bindClickListeners() {
        if (titleView != null) {
            titleView.setOnClickListener(this);
        }
    }

    private void setupHeader() {
        headerAdapter.setHeaderView(new LPMSMoreHeaderView(bean));
        if (titleView != null) {
            titleView.setText(AppContext.getString(StringIds.moreTitle));
        }
        if (bean != null) {
            // The bean receives this window only after the list and header exist.
            bean.setPopupWindow(this);
        }
    }

    private void initViews() {
        recyclerView = contentView.findViewById(ViewIds.moreList);
        titleView = contentView.findViewById(ViewIds.moreTitle);

        adapter = new MoreAdapter();
        adapter.setBean(bean);
        headerAdapter = new HeaderAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.context));
        recyclerView.setAdapter(headerAdapter);
        // Pull-to-refresh and load-more are off; the list shows only the bean's options.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    public static void show(Fragment fragment, LPMSMoreBean moreBean) {
        new MorePopupWindow(fragment, moreBean);
    }

    private void dismissWindow() {
        ThreadUtils2.runOnMain(() -> {
            dismiss();
        });
    }

    @Override
    protected View getLoadingAnchor() {
        // LoadingPopupWindow anchors its loading indicator to the inflated content.
        return this.contentView;
    }

    public void refresh() {
        // headerAdapter is null only when construction stopped early, and then refresh does
        // nothing.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the title view registers this listener; the id check keeps other views from
        // dismissing the window.
        if (view.getId() == ViewIds.moreTitle) {
            dismissWindow();
        }
    }
}

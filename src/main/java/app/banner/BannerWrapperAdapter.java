/*
 * Wraps another RecyclerView adapter and puts a one-row banner carousel above its rows while there
 * are banner items to show. Banner data comes from ActivityHelper through a listener registered in
 * the constructor and on each refresh; a BannerClickEvent from the banner's close button clears
 * the items and drops the row. Every position past the header is shifted by headerCount before it
 * is forwarded to the inner adapter.
 */
package app.banner;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.BrowsePresetAdapter;
import com.galsaza.view.activity.ActivityHelper;
import com.galsaza.view.activity.model.ActivityItem;
import com.galsaza.view.pagesmsccontent.menu_settings.SettingsAdapter;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.util.BannerUtils;

import callback.ResultCallback;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BannerWrapperAdapter extends RecyclerView.Adapter {

    private List<ActivityItem> items;

    private RecyclerView.Adapter innerAdapter;
    private Context context;

    // Header offset: 1 while the banner is shown, else 0
    private int headerCount;

    public BannerWrapperAdapter(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.innerAdapter = adapter;
        EventBus.getDefault().register(this);
        loadBanners();
    }

    public static BannerWrapperAdapter create(
            Context context, BrowsePresetAdapter adapter) {
        return new BannerWrapperAdapter(context, adapter);
    }

    public static BannerWrapperAdapter createForSettings(
            Context context, SettingsAdapter adapter) {
        return new BannerWrapperAdapter(context, adapter);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0 && headerCount == 1;
    }

    @SuppressWarnings("unchecked")
    private void loadBanners() {
        ActivityHelper.addListener(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleBanners((List<ActivityItem>) data);
            }

            @Override
            public void onFailure(Throwable tr) {
                // Failure passes an empty list, which setBanners checks with isEmpty2 to decide
                // whether to hide the header.
                setBanners(Collections.emptyList());
            }
        });
    }

    private void handleBanners(List<ActivityItem> items) {
        setBanners(items);
    }

    private void setBanners(List<ActivityItem> items) {
        // 减少不必要的刷新
        if (this.items == items) {
            return;
        }
        this.items = items;
        headerCount = ObjectUtils.isEmpty2(items) ? 0 : 1;
        notifyDataSetChanged();
    }

    public void refresh() {
        loadBanners();
        // This redraw uses the items already held; new items take effect only when the listener
        // registered by loadBanners fires.
        notifyDataSetChanged();
    }

    /** Unregisters from the event bus; the owner calls it once the wrapper is no longer shown. */
    public void release() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getItemCount() {
        // Example: 10 inner rows with the banner shown gives 11; with no banner, 10.
        return innerAdapter.getItemCount() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // View type 4 marks the banner row, so the inner adapter's own view types must differ
            // from 4 or its rows would be given banner holders.
            return 4;
        } else {
            // Example: with the banner shown, position 3 maps to inner position 2.
            return innerAdapter.getItemViewType(position - headerCount);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 4) {
            return new BannerContainerHolder(new Banner(context));
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind of the header gives the Banner a new ActivityBannerAdapter over the current
        // items, a circle indicator 4 dp wide (6 dp when selected) and a 5000 ms page interval.
        if (isHeaderPosition(position) && holder instanceof BannerContainerHolder) {
            ((BannerContainerHolder) holder).banner
                    .setAdapter(ActivityBannerAdapter.create(items))
                    .setIndicator(new CircleIndicator(this.context))
                    .setIndicatorWidth(BannerUtils.dp2px(4), BannerUtils.dp2px(6))
                    .setIndicatorSelectedColorRes(R.color.white)
                    .setLoopTime(5000L);
        } else {
            innerAdapter.onBindViewHolder(holder, position - headerCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(ActivityBannerAdapter.BannerClickEvent event) {
        // Runs on the main thread, so notifyDataSetChanged inside setBanners runs there; passing
        // null drops the banner items and recomputes headerCount.
        setBanners(null);
    }

    public class BannerContainerHolder extends RecyclerView.ViewHolder {
        private Banner banner;

        public BannerContainerHolder(Banner banner) {
            super(banner);
            this.banner = banner;
        }
    }

}

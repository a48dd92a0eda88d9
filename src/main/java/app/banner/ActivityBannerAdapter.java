/*
 * Binds ActivityItem data into banner pages, each showing the item's image as its background with
 * a shop-link button and a close button. create wires the close button so a tap posts a
 * BannerClickEvent on the default EventBus, which BannerWrapperAdapter listens for to hide the
 * banner row. Shop-link taps open the item's store URL through ShareHelper.
 */
package app.banner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.databinding.ItemActivityBannerBinding;
import com.galsaza.view.activity.model.ActivityItem;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.share.ShareHelper;

public class ActivityBannerAdapter extends BannerAdapter<ActivityItem, ActivityBannerAdapter.BannerViewHolder> {

    private View.OnClickListener clickListener;

    public ActivityBannerAdapter(List<ActivityItem> datas) {
        super(datas);
    }

    /**
     * Factory used by BannerWrapperAdapter; an adapter built with the constructor alone has no
     * close listener, so close taps do nothing.
     */
    public static ActivityBannerAdapter create(List<ActivityItem> datas) {
        ActivityBannerAdapter adapter = new ActivityBannerAdapter(datas);
        adapter.setCloseListener(view -> {
            onBannerClicked(view);
        });
        return adapter;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the holder's view is attached by the banner's adapter
        // host, not by inflate.
        return new BannerViewHolder(ItemActivityBannerBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindView(BannerViewHolder holder,
                           ActivityItem data,
                           int position,
                           int size) {
        bindItem(holder, data, position, size);
    }

    public void bindItem(BannerViewHolder holder,
                         ActivityItem data,
                         int position,
                         int size) {
        bindBanner(holder, data);
    }

    private void bindBanner(BannerViewHolder holder, ActivityItem item) {
        // getBannerImage is used as a drawable resource id, not a URL.
        holder.binding.rootContainer.setBackgroundResource(item.getBannerImage());

        // Listeners are set again on every bind because holders are reused across pages, and each
        // must point at the item now shown.
        holder.binding.ivShopLink.setOnClickListener(view -> {
            onShopLinkClick(item, view);
        });

        holder.binding.ivClose.setOnClickListener(this::onCloseClick);
    }

    private static void onShopLinkClick(ActivityItem item, View view) {
        // The view's context must be an Activity, or this cast throws ClassCastException.
        ShareHelper.openLink((Activity) view.getContext(), item.getStoreUrl(), new ShareCallbackAdapter());
    }

    public ActivityBannerAdapter setCloseListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    private void onCloseClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private static void onBannerClicked(View view) {
        EventBus.getDefault().post(new BannerClickEvent());
    }

    public static class BannerClickEvent {
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        ItemActivityBannerBinding binding;

        public BannerViewHolder(ItemActivityBannerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}

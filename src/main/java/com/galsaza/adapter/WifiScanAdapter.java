/*
 * Backs a ListView of Wi-Fi scan results (ApScanItem). Each row shows the SSID decoded with
 * ByteStringUtils.decodeHexString, a signal icon chosen from RSSI and encryption, a lock icon in
 * the new UI, and a check mark on selectedPosition. The caller supplies the results, the selected
 * position and the current SSID. AppConfig.useNewWifiUi picks the layout when a row is inflated,
 * and updateSignalIcon picks the icon set.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteStringUtils;

import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;

import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class WifiScanAdapter extends BaseAdapter {

    /**
     * Raw list whose elements are cast to ApScanItem when rows are bound and when returned by
     * getScanResults.
     */
    List scanResults;
    Context context;
    String currentSsid;
    private int selectedPosition;

    final class WifiItemViewHolder {
        public ImageView levelView;
        public ImageView lockView;
        public TextView nameView;
        public ImageView checkedView;
    }

    public WifiScanAdapter(Context context) {
        this.scanResults = new ArrayList();
        this.currentSsid = null;
        // -1 matches no row, so no check mark shows until a position is set.
        this.selectedPosition = -1;
        this.context = context;
    }

    public List<ApScanItem> getScanResults() {
        return this.scanResults;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setScanResults(List scanResults2) {
        this.scanResults = scanResults2;
    }

    public void setSelectedPosition(int selectedPosition2) {
        this.selectedPosition = selectedPosition2;
    }

    public void setCurrentSsid(String currentSsid2) {
        this.currentSsid = currentSsid2;
    }

    public int getCount() {
        return this.scanResults.size();
    }

    public Object getItem(int position) {
        // Unlike the other list adapters here, this returns the scan item itself rather than the
        // position.
        return this.scanResults.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        View view2;
        WifiItemViewHolder holder;
        if (view == null) {
            holder = new WifiItemViewHolder();

            // The layout is chosen when the row is inflated. Recycled rows keep the layout of the
            // flag value current at that time.
            int layoutRes=AppConfig.useNewWifiUi ? R.layout.item_wifi_config_new_ui:R.layout.item_wifi_config_new;
            view2 = LayoutInflater.from(this.context).inflate(layoutRes, null);
            holder.levelView = (ImageView) view2.findViewById(R.id.wifi_level);
            holder.nameView = (TextView) view2.findViewById(R.id.wifi_name);
            holder.checkedView = (ImageView) view2.findViewById(R.id.wifi_checked);
            holder.checkedView.setImageResource(R.drawable.icon_wifi_check);
            // lockView is looked up only in the new UI and stays null otherwise, which is why
            // binding checks it for null.
            if (AppConfig.useNewWifiUi) {
                holder.lockView = (ImageView) view2.findViewById(R.id.iv_lock);
            }
            view2.setTag(holder);
        } else {
            view2 = view;
            holder = (WifiItemViewHolder) view.getTag();
        }
        if (AppConfig.useCustomFont) {
            FontManager.getInstance().applyFont(holder.nameView, FontConfig.getInstance().getBoldFont());
        }
        // The check icon is replaced by a tinted copy only when the named drawable loads.
        Drawable checkedDrawable = ResourceUtils.loadTintedDrawable("icon_wifi_check", ThemeColors.cardBackgroundColor);
        if (checkedDrawable != null) {
            holder.checkedView.setImageDrawable(checkedDrawable);
        }
        // Overwritten with white at the end of getView, so rows always end up with white text.
        holder.nameView.setTextColor(ThemeColors.cardBackgroundColor);
        ApScanItem item = (ApScanItem) this.scanResults.get(position);
        // An Encry value of exactly "NONE" counts as an open network; any other value is treated
        // as locked. A null Encry throws here.
        if (item.Encry.equals("NONE")) {
            if (holder.lockView != null) {
                holder.lockView.setVisibility(View.GONE);
            }
            updateSignalIcon(item, holder, position, false, AppConfig.useNewWifiUi);
        } else {
            if (holder.lockView != null) {
                holder.lockView.setVisibility(View.VISIBLE);
            }
            updateSignalIcon(item, holder, position, true, AppConfig.useNewWifiUi);
        }
        holder.nameView.setText(ByteStringUtils.decodeHexString(item.SSID));
        holder.levelView.setVisibility(View.VISIBLE);
        // The check mark is hidden, then shown again only on the selected position.
        holder.checkedView.setVisibility(View.INVISIBLE);
        String currentSsidText = ByteStringUtils.decodeHexString(this.currentSsid);
        String scanSsidText = ByteStringUtils.decodeHexString(item.SSID);
        if (position == selectedPosition) {
            holder.checkedView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedView.setVisibility(View.INVISIBLE);
        }

        holder.nameView.setTextColor(this.context.getResources().getColor(R.color.white));
        return view2;
    }

    /**
     * Buckets RSSI as below 25, below 60, below 90, and 90 or more. For example, RSSI 70 falls in
     * the third bucket, so the open icon set gives icon_wifi_open_3. The new UI uses one icon set
     * whatever the lock state, since locking shows in the separate lock view.
     */
    private void updateSignalIcon(ApScanItem item, WifiItemViewHolder holder, int position, boolean isLocked, boolean isNewUi) {
        Drawable levelDrawable;

        int color = ThemeColors.titleTextColor;


        int default_rssi = 0;
        if (isNewUi) {
            if (item.RSSI < 25) {
                default_rssi = R.drawable.deviceaddflow_selectwifi_015_an;
            } else if (item.RSSI < 60) {
                default_rssi = R.drawable.deviceaddflow_selectwifi_014_an;
            } else if (item.RSSI < 90) {
                default_rssi = R.drawable.deviceaddflow_selectwifi_013_an;
            } else {
                default_rssi = R.drawable.deviceaddflow_selectwifi_012_an;
            }
        } else if (isLocked) {
            if (item.RSSI < 25) {
                default_rssi = R.drawable.icon_wifi_lock_1;
            } else if (item.RSSI < 60) {
                default_rssi = R.drawable.icon_wifi_lock_2;
            } else if (item.RSSI < 90) {
                default_rssi = R.drawable.icon_wifi_lock_3;
            } else {
                default_rssi = R.drawable.icon_wifi_lock_4;
            }
        } else if (item.RSSI < 25) {
            default_rssi = R.drawable.icon_wifi_open_1;
        } else if (item.RSSI < 60) {
            default_rssi = R.drawable.icon_wifi_open_2;
        } else if (item.RSSI < 90) {
            default_rssi = R.drawable.icon_wifi_open_3;
        } else {
            default_rssi = R.drawable.icon_wifi_open_4;
        }

        // Loaded from WAApplication.appResources rather than the adapter's context.
        levelDrawable = WAApplication.appResources.getDrawable(default_rssi);
        // In the new UI, the level icon and the lock icon are both tinted with the title color.
        // holder.lockView was found only if the row was inflated with the new UI layout.
        if (isNewUi) {
            Drawable tintedLevelDrawable = ResourceUtils.tintDrawable(levelDrawable, color);
            if (tintedLevelDrawable != null) {
                holder.levelView.setImageDrawable(tintedLevelDrawable);
            }
            Drawable lockDrawable = ResourceUtils.loadTintedDrawable("deviceaddflow_selectwifi_011_an", color);
            if (lockDrawable != null) {
                holder.lockView.setImageDrawable(lockDrawable);
            }
        } else if (levelDrawable != null) {
            holder.levelView.setImageDrawable(levelDrawable);
        }
    }
}

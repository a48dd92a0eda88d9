package com.galsaza.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi 热点扫描结果适配器。
 *
 * <p>
 *     展示扫描到的 Wi-Fi 列表，并根据 RSSI 与加密属性设置相应的图标。
 *     与 {@link #currentSsid} 相同的热点会显示勾选图标。
 * </p>
 *
 * <p>
 *     使用注意：
 *     <ul>
 *         <li>构造时传入的 {@link Context} 用于加载布局。</li>
 *         <li>{@link #setScanResults(List)} 不会自行刷新列表，需要调用方通知刷新。</li>
 *     </ul>
 * </p>
 */
public class WifiApListAdapter extends BaseAdapter {
    Context context;
    /**
     * 当前数据源的 Wi-Fi 扫描结果。
     */
    List scanResults = new ArrayList();
    /**
     * 当前已连接的热点 SSID，在绑定视图时用于显示勾选状态。
     */
    String currentSsid = null;

    /**
     * 构造 Wi-Fi 列表适配器。
     *
     * @param context 用于创建 LayoutInflater 的上下文。
     */
    public WifiApListAdapter(Context context) {
        this.context = context;
    }

    /**
     * 根据扫描结果的 RSSI 与加密信息更新图标。
     *
     * <p>
     *     未加密的热点隐藏锁定图标；信号强度按 RSSI 阈值（25、60、90）划分为四档。
     * </p>
     *
     * @param apItem 当前项对应的 {@link ApScanItem}。
     * @param holder 持有图标控件的 ViewHolder。
     */
    private void updateWifiIcons(ApScanItem apItem, WifiApItemHolder holder) {
        boolean isEncrypted;
        // Compared case-sensitively. Any value other than exactly "NONE" counts as encrypted, and
        // a null Encry throws.
        if (apItem.Encry.equals("NONE")) {
            isEncrypted = false;
        } else {
            isEncrypted = true;
        }
        // Visibility is set both ways because rows are recycled and may still show the previous
        // item's lock.
        if (isEncrypted) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        // Four bands: below 25, 25 to 59, 60 to 89, and 90 or more. Example: RSSI 60 selects the
        // 013 icon, while RSSI 59 selects the 014 icon.
        if(apItem.RSSI < 25) {
            holder.signalLevel.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_015_an);
        } else if(apItem.RSSI < 60) {
            holder.signalLevel.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_014_an);
        } else if(apItem.RSSI < 90) {
            holder.signalLevel.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_013_an);
        } else {
            holder.signalLevel.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_012_an);
        }

    }

    /**
     * 获取当前的扫描结果列表。
     *
     * @return 扫描到的热点列表，元素类型为 {@link ApScanItem}。
     */
    public List getScanResults() {
        return scanResults;
    }

    /**
     * 设置扫描结果列表。
     *
     * @param scanResults 新的热点列表，不能为 {@code null}；若需清空可传入空列表。
     */
    public void setScanResults(List scanResults) {
        // Keeps the caller's list without copying or refreshing; later changes to that list appear
        // after the next refresh.
        this.scanResults = scanResults;
    }

    /**
     * 设置当前连接的热点 SSID。
     *
     * <p>
     *     绑定视图时会将其与各热点的 SSID 以相同方式转换后比较，相同者显示为选中状态。
     * </p>
     *
     * @param currentSsid 当前连接的热点 SSID。
     */
    public void setCurrentSsid(String currentSsid) {
        this.currentSsid = currentSsid;
    }

    @Override
    public int getCount() {
        return scanResults.size();
    }

    @Override
    public Object getItem(int position) {
        return scanResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * 将当前项绑定到指定索引的扫描结果。
     *
     * <p>
     *     该方法会刷新 SSID、信号等级与勾选图标；当转换后的 SSID 与 {@link #currentSsid}
     *     一致时显示对勾。
     * </p>
     *
     * @param position    数据下标。
     * @param convertView 可复用的视图对象。
     * @param parent      ListView 父容器。
     * @return 填充好的视图。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WifiApItemHolder itemHolder = null;

        if (convertView == null) {
            itemHolder = new WifiApItemHolder();
            // Inflated only when no recycled view is given. The holder is stored as the tag so
            // reused rows skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_config_telefunken,null);

            itemHolder.signalLevel = (ImageView) convertView.findViewById(R.id.wifi_level);
            itemHolder.nameText    = (TextView)  convertView.findViewById(R.id.wifi_name);
            itemHolder.checkedIcon = (ImageView) convertView.findViewById(R.id.wifi_checked);
            itemHolder.lockIcon    = (ImageView) convertView.findViewById(R.id.iv_lock);

            convertView.setTag(itemHolder);

        } else {
            itemHolder = (WifiApItemHolder) convertView.getTag();
        }

        ApScanItem item = (ApScanItem) scanResults.get(position);
        updateWifiIcons(item, itemHolder);

        itemHolder.nameText.setText(ByteStringUtils.decodeHexString(item.SSID));
        itemHolder.signalLevel.setVisibility(View.VISIBLE);
        // Reset to hidden first so that a recycled row that was checked is cleared unless this
        // item matches.
        itemHolder.checkedIcon.setVisibility(View.INVISIBLE);

        //be checked
        String checkedWifiName = ByteStringUtils.decodeHexString(currentSsid);
        String currentWifiName = ByteStringUtils.decodeHexString(item.SSID);

        // Both names go through the same hex decoding and quote stripping so they are compared in
        // one form.
        String check = WAApplication.stripQuotes(checkedWifiName);
        String chby  = WAApplication.stripQuotes(currentWifiName);

        if(check.equals(chby)) {
            itemHolder.checkedIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Wi-Fi 热点列表项的 ViewHolder。
     */
    public final class WifiApItemHolder {
        /** 显示 SSID 名称的文本控件 */
        public TextView nameText;
        /** 显示信号强度等级的图标控件 */
        public ImageView signalLevel;
        /** 选中时显示的对勾图标 */
        public ImageView checkedIcon;
        /** 标记是否加密的锁定图标 */
        public ImageView lockIcon;

    }
}

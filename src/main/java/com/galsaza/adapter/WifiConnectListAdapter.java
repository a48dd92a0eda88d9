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
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi 扫描结果适配器。
 *
 * <p>
 *     呈现热点名称与信号等级，并与 {@link ApItemClickListener} 一起实现选中态高亮。
 *     {@link #selectedPosition} 决定选中项的文字与背景颜色。
 * </p>
 *
 * <p>
 *     使用注意：
 *     <ul>
 *         <li>{@link #setScanResults(List)} 不会自行刷新列表。</li>
 *         <li>{@link #setSelectedPosition(int)} 仅更新内部状态，实际 UI 刷新需调用 {@link #notifyDataSetChanged()}。</li>
 *         <li>注册的 {@link ApItemClickListener} 可以为空，为空时点击不做处理。</li>
 *     </ul>
 * </p>
 */
public class WifiConnectListAdapter extends BaseAdapter {
    /**
     * Wi-Fi 列表项点击监听接口。
     */
    public interface ApItemClickListener {
        /**
         * 回调处理点击事件。
         *
         * @param position 用户点击的列表下标。
         */
        void onItemClick(int position);
    }

    Context context;
    /**
     * 当前列表的扫描结果数据。
     */
    List scanResults = new ArrayList();
    /**
     * 当前选中的列表项下标，默认为 -1 表示未选中。
     */
    private int selectedPosition = -1;
    /**
     * Read at click time, so a listener set after binding still receives clicks.
     */
    ApItemClickListener listener = null;
    /**
     * 当前连接的热点 SSID。
     */
    String currentSsid = null;

    /**
     * 创建适配器实例。
     *
     * @param context 用于加载布局的上下文。
     */
    public WifiConnectListAdapter(Context context) {
        this.context = context;
    }

    /**
     * 获取当前选中的列表项下标。
     *
     * @return 选中项索引，未选中时为 -1。
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 获取当前扫描结果列表。
     *
     * @return 扫描结果列表引用。
     */
    public List getScanResults() {
        return scanResults;
    }

    /**
     * 更新选中项下标。
     *
     * <p>
     *     调用后需要手动触发 {@link #notifyDataSetChanged()} 以刷新背景。
     * </p>
     *
     * @param selectedPosition 选中项下标。
     */
    public void setSelectedPosition(int selectedPosition) {
        // -1, or any position outside the list, highlights no row.
        this.selectedPosition = selectedPosition;
    }

    /**
     * 设置扫描结果列表。
     *
     * @param scanResults 新的扫描结果列表，不能为 {@code null}；若需清空可传空列表。
     */
    public void setScanResults(List scanResults) {
        // Keeps the caller's list without copying or refreshing.
        this.scanResults = scanResults;
    }

    /**
     * 设置 Wi-Fi 列表项点击监听器。
     *
     * @param listener 点击回调实现，可为 {@code null}。
     */
    public void setListener(ApItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前连接的热点 SSID。
     *
     * @param currentSsid 当前连接的热点 SSID，可为 {@code null}。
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
     * 将当前项绑定到扫描结果并处理选中样式。
     *
     * <p>
     *     该方法会根据是否加密切换图标、渲染 SSID，并在 {@link #selectedPosition}
     *     与当前位置一致时高亮显示，同时设置点击监听。
     * </p>
     *
     * @param position List 项下标。
     * @param view     可复用的视图对象。
     * @param parent   父容器。
     * @return 绑定完成的视图实例。
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ApItemHolder itemHolder = null;

        if (view == null) {
            itemHolder = new ApItemHolder();
            // Inflated only when there is no recycled view; the holder is kept in the tag for
            // reuse.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_fabriq_connect_ap, null);

            // The generic findViewById infers ImageView from the field type, so no cast is needed.
            itemHolder.signalLevel =  view.findViewById(R.id.wifi_level);
            itemHolder.nameText = (TextView) view.findViewById(R.id.wifi_name);

            view.setTag(itemHolder);
        } else {
            itemHolder = (ApItemHolder) view.getTag();
        }

        ApScanItem item = (ApScanItem) scanResults.get(position);

        //按是否加密选择信号图标
        if (item.Encry.equals("NONE")) {
            // Open networks use the icon_wifi_open set and all others the icon_wifi_lock set; a
            // null Encry throws at the check above. The bands are below 25, 25 to 59, 60 to 89,
            // and 90 or more, so RSSI 25 gets level 2.
            if(item.RSSI < 25) {
                itemHolder.signalLevel.setBackgroundResource(R.drawable.icon_wifi_open_1);
            }else if(item.RSSI < 60){
                itemHolder.signalLevel.setBackgroundResource(R.drawable.icon_wifi_open_2);
            }else if(item.RSSI < 90){
                itemHolder.signalLevel.setBackgroundResource(R.drawable.icon_wifi_open_3);
            }else{
                itemHolder.signalLevel.setBackgroundResource(R.drawable.icon_wifi_open_4);
            }
        } else {
            if(item.RSSI < 25) {
                itemHolder.signalLevel.setBackgroundResource(R.drawable.icon_wifi_lock_1);
            }else if(item.RSSI < 60){
                itemHolder.signalLevel.setBackgroundResource(R.drawable.icon_wifi_lock_2);
            }else if(item.RSSI < 90){
                itemHolder.signalLevel.setBackgroundResource(R.drawable.icon_wifi_lock_3);
            }else{
                itemHolder.signalLevel.setBackgroundResource(R.drawable.icon_wifi_lock_4);
            }
        }

        //名称
        itemHolder.nameText.setText(ByteStringUtils.decodeHexString(item.SSID));
        itemHolder.signalLevel.setVisibility(View.VISIBLE);

        //选中效果
        if (selectedPosition == position) {
            // Text color and background are set in both branches, because a recycled row may still
            // carry the other state.
            itemHolder.nameText.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
            view.setBackgroundColor(ThemeColors.highlightColor);
        } else {
            itemHolder.nameText.setTextColor(ThemeColors.cardBackgroundColor);
            view.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.transparent));
        }

        // A new listener is attached on every bind, so a recycled row reports the position it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(position);
            }
        });

        return view;
    }

    /**
     * Wi-Fi 列表项的 ViewHolder。
     */
    public final class ApItemHolder {
        /**
         * 展示 SSID 名称的文本控件。
         */
        public TextView nameText;
        /**
         * 展示信号强度的图标控件。
         */
        public ImageView signalLevel;
    }
}

/*
 * Fills a ListView of Wi-Fi networks, held as ApItem entries, for a network picker. getView reuses
 * rows through a WifiItemHolder stored as the view tag and optionally rewrites each item's RSSI
 * from its signal value. It then sets the signal and lock icons, the SSID text and the checkmark.
 * The index from setSelectedPosition decides both the text colour and the checkmark, and
 * applySignalIcon reads the same index to tint the icons. setNetworks, setSelectedPosition and
 * setConnectedSsid only store values, so the owner must call notifyDataSetChanged to redraw.
 */
package app.pridalix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import com.lp.ble.manager.ApItem;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
     private List networks = new ArrayList<>();
     private Context context;
     /**
      * Stored hex-encoded; getView decodes it before comparing it with each network's display
      * name.
      */
     String connectedSsid;
     /**
      * -1 means no row is selected.
      */
     private int selectedPosition;
     int normalColor;
     int selectedColor;

     public WifiListAdapter(Context context) {
          super();
          connectedSsid = "";
          selectedPosition = -1;
          this.context = context;
          if (AppConfig.customStyle) {
               selectedColor = ThemeColors.titleTextColor;
               normalColor = ThemeColors.titleTextColor;
          } else {
               selectedColor = ThemeColors.titleTextColor;
               normalColor = ThemeColors.titleTextColor;
          }
     }

     /**
      * Returns the live list under a typed signature; its entries are cast to ApItem when rows are
      * drawn.
      */
     public List<ApItem> getNetworks() {
          return networks; }

     public void setNetworks(List networks) {
          this.networks = networks; }

     public void setSelectedPosition(int position) {
          selectedPosition = position; }

     public void setConnectedSsid(String connectedSsid) {
          this.connectedSsid = connectedSsid; }

     @Override
     public int getCount() {
          return networks == null ? 0 : networks.size(); }

     @Override
     public Object getItem(int position) {
          // Unlike getCount, this does not handle a null list.
          return networks.get(position); }

     @Override
     public long getItemId(int position) {
          return position;
     }

     @Override
     public View getView(final int position, View convertView, ViewGroup parent) {
          WifiItemHolder holder = null;
          // The layout is inflated once per recycled view, and the four child views are cached in
          // the tag so later binds skip findViewById.
          if (convertView == null) {
               holder = new WifiItemHolder();
               convertView = LayoutInflater.from(context).inflate(R.layout.item_pridalix3_select_network, null);
               holder.signalIcon = convertView.findViewById(R.id.wifi_level);
               holder.nameText = convertView.findViewById(R.id.wifi_name);
               holder.checkIcon = convertView.findViewById(R.id.wifi_checked);
               holder.lockIcon = convertView.findViewById(R.id.iv_lock);
               convertView.setTag(holder);
          } else {
               holder = (WifiItemHolder) convertView.getTag();
          }

          holder.nameText.setTextColor(ThemeColors.cardBackgroundColor);
          final ApItem apItem = (ApItem) networks.get(position);
          if (AppConfig.rssiFromSignal) {
               // the RSSI value is recomputed from the reported signal value
               String value = "" + apItem.getSignal();
               // The stored item is changed in place, so later reads of getRssi, including the
               // icon choice below, see the converted value.
               apItem.setRssi(NetworkUtils3.rssiToPercent(value));
          }

          // Always called with lock4 false and fontIcon true, so only the font-icon branches of
          // applySignalIcon run here.
          applySignalIcon(apItem, holder, position,false,true);

          // Only the exact encryption value 'NONE' hides the lock; any other value, including
          // null, shows it.
          if (TextUtils.equals(apItem.getEncry(), "NONE")) {
               if (holder.lockIcon != null) {     holder.lockIcon.setVisibility(View.INVISIBLE);     }
          } else {
               if (holder.lockIcon != null) {     holder.lockIcon.setVisibility(View.VISIBLE);     }
          }

          Drawable checkedDrawable = ResourceUtils.getTintedDrawable("icon_wifi_check", selectedColor);
          if (checkedDrawable != null) {     holder.checkIcon.setImageDrawable(checkedDrawable);     }
          holder.nameText.setText(apItem.getDisplaySSID());
          holder.signalIcon.setVisibility(View.VISIBLE);
          holder.checkIcon.setVisibility(View.INVISIBLE);

          // Quotes are stripped from both the decoded connected SSID and the display SSID before
          // they are compared.
          String connect = ByteStringUtils.decodeHexString(connectedSsid);
          if (WAApplication.stripQuotes(connect).equals(WAApplication.stripQuotes(apItem.getDisplaySSID()))) {  holder.checkIcon.setVisibility(View.VISIBLE); }

          // This block sets the checkmark last, so the row at selectedPosition shows it and every
          // other row hides it.
          if (position == selectedPosition) {
               holder.nameText.setTextColor(selectedColor);
               holder.checkIcon.setVisibility(View.VISIBLE);
          } else {
               holder.nameText.setTextColor(normalColor);
               holder.checkIcon.setVisibility(View.INVISIBLE);
          }

          return convertView;
     }

     private void applySignalIcon(ApItem apItem, WifiItemHolder holder, int position, boolean lock4, boolean fontIcon) {
          int signalResid;
          if (fontIcon)
          {
               // RSSI below 25 uses the _015 icon, 25 to 59 uses _014, 60 to 89 uses _013, and 90
               // or more uses _012; an RSSI of 70, for example, picks _013. The lock and open sets
               // below use the same thresholds with icons 1 to 4.
               signalResid = apItem.getRssi() < 25 ? R.drawable.deviceaddflow_selectwifi_015_an : (apItem.getRssi() < 60 ? R.drawable.deviceaddflow_selectwifi_014_an : (apItem.getRssi() < 90 ? R.drawable.deviceaddflow_selectwifi_013_an : R.drawable.deviceaddflow_selectwifi_012_an));
          }
          else
          {
               if (lock4) {
                    signalResid = apItem.getRssi() < 25 ? R.drawable.icon_wifi_lock_1 : (apItem.getRssi() < 60 ? R.drawable.icon_wifi_lock_2 : (apItem.getRssi() < 90 ? R.drawable.icon_wifi_lock_3 : R.drawable.icon_wifi_lock_4));
               } else {
                    signalResid = apItem.getRssi() < 25 ? R.drawable.icon_wifi_open_1 : (apItem.getRssi() < 60 ? R.drawable.icon_wifi_open_2 : (apItem.getRssi() < 90 ? R.drawable.icon_wifi_open_3 : R.drawable.icon_wifi_open_4));
               }
          }

          int defaultColor;
          // Icons take the same colour as the row text: selectedColor for the selected row and
          // normalColor otherwise.
          if (position == selectedPosition) {  defaultColor = selectedColor; } else {  defaultColor = normalColor;}
          Drawable drawableSignal = WAApplication.appResources.getDrawable(signalResid);

          // In font-icon mode, both the signal icon and the lock icon are tinted here, replacing
          // whatever lock image the row had. The other mode sets the untinted signal drawable and
          // leaves the lock icon alone.
          if (fontIcon)
          {
               Drawable filteredDrawableSignal = ResourceUtils.tintDrawable(drawableSignal, defaultColor);
               if(filteredDrawableSignal != null) {      holder.signalIcon.setImageDrawable(filteredDrawableSignal); }
               Drawable lockerDrawable = ResourceUtils.getTintedDrawable("deviceaddflow_selectwifi_011_an", defaultColor);
               if(lockerDrawable != null) {      holder.lockIcon.setImageDrawable(lockerDrawable); }

          }
          else
          {
               if (drawableSignal != null) { holder.signalIcon.setImageDrawable(drawableSignal);   }
          }
     }

     public static class WifiItemHolder {
          public ImageView signalIcon;
          public TextView nameText;
          public ImageView lockIcon;
          public ImageView checkIcon;

          public WifiItemHolder() {      }     }
}

/*
 * ListView adapter that shows SpeakerSelectModeItem rows, each with its icon, text and background
 * colour, and reports the tapped row's position through a ConnectCallback.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.easylink.SpeakerSelectModeItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/** ListView adapter of the device types to set up (SpeakerSelectModeItem); a tap reports the row. */
public class AudioSettings extends BaseAdapter {

    public interface ConnectCallback {
        void onItemSelected(int position);
    }

    private final Context context;
    /**
     * Starts empty so the list shows no rows before setItems; a null list set later also counts as
     * empty.
     */
    private List items = new ArrayList();
    private ConnectCallback callback;

    public AudioSettings(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setCallback(ConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_link_device_mode, parent, false);
        }
        SpeakerSelectModeItem item = (SpeakerSelectModeItem) items.get(position);
        ImageView icon = convertView.findViewById(R.id.vicon);
        // An icon id of 0 means no icon; the drawable is cleared so a recycled row does not keep
        // the previous item's icon.
        if (item.id_icon != 0)
            icon.setImageResource(item.id_icon);
        else
            icon.setImageDrawable(null);
        TextView text = convertView.findViewById(R.id.vtxt);
        text.setText(item.strContext);
        // Text colour and background are set on every bind because a recycled view may carry
        // another item's colours.
        text.setTextColor(ThemeColors.titleTextColor);
        convertView.setBackgroundColor(item.color_bg);
        // A new listener replaces the recycled view's old one, so the callback gets the position
        // this view was last bound for.
        convertView.setOnClickListener(v -> {
            if (callback != null)
                callback.onItemSelected(position);
        });
        return convertView;
    }
}

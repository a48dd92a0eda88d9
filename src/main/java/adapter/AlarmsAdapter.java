/*
 * Feeds a RecyclerView from a raw list of AlarmStatusInfoItem objects set through setAlarms. Each
 * bind fills the three text views and colors them from ThemeColors. The bind also attaches a click
 * handler that reports the row's position to the listener.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the speaker's Alexa alarms: the local time (or the time when there is none), the source
 * and the repeat; a tap reports the row's position.
 */
public class AlarmsAdapter extends RecyclerView.Adapter<AlarmsAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * A raw List: elements are cast to AlarmStatusInfoItem when bound, so any other type fails
     * with ClassCastException.
     */
    private List alarms = new ArrayList<>();
    private OnItemClickListener listener;

    public AlarmsAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list becomes an empty one, so getItemCount never sees null. No change notification is
     * sent here; the caller must notify the adapter.
     */
    public void setAlarms(List alarms) {
        this.alarms = alarms == null ? new ArrayList<>() : alarms;
    }

    /**
     * May be set or cleared at any time; clicks read the field when they happen.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_alexa_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Reads the current list on each bind, so a list replaced without notifying can leave
        // positions out of range.
        AlarmStatusInfoItem alarm = (AlarmStatusInfoItem) alarms.get(position);
        // An empty or null local time falls back to the time; local "07:30" wins over "06:30", and
        // a missing local time shows "06:30".
        holder.time.setText(TextUtils.isEmpty(alarm.getLocalTime()) ? alarm.getTime() : alarm.getLocalTime());
        holder.source.setText(alarm.getSource());
        holder.repeat.setText(alarm.getRepeat());
        // Colors are applied on every bind, so rows pick up the current ThemeColors values when
        // they are bound or rebound.
        holder.time.setTextColor(ThemeColors.titleTextColor);
        holder.source.setTextColor(ThemeColors.hintTextColor);
        holder.repeat.setTextColor(ThemeColors.hintTextColor);
        // Reports the holder's position at click time rather than the bound one. For a row being
        // removed, RecyclerView gives NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    /**
     * Caches the three text views of one inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView source;
        final TextView repeat;

        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.valarm_time);
            source = view.findViewById(R.id.valarm_name);
            repeat = view.findViewById(R.id.valarm_trigger);
        }
    }
}

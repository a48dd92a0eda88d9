/*
 * Lists scanned BLE devices as tappable rows, one per BleDevice2, each showing the device name.
 * The row at selectedPosition gets a highlighted background. A tap refreshes all rows and reports
 * the device and its position to an OnItemClickListener. The adapter never moves the highlight
 * itself, so the owner sets the selection through setSelectedPosition.
 */
package pridalix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lp.ble.entity.BleDevice2;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import config.ThemeColors;
import drawables.DrawableFactory;

import java.util.ArrayList;

public class BleDeviceAdapter extends RecyclerView.Adapter<BleDeviceAdapter.DeviceViewHolder> {
    public static class DeviceViewHolder extends RecyclerView.ViewHolder
    {
        TextView title;
        RelativeLayout layout;
        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.item_layout);
            title = itemView.findViewById(R.id.tv_title);
        }
    }

    private Context context;
    /**
     * A raw list expected to hold only BleDevice2 items; setDevices replaces it by reference.
     */
    private ArrayList devices = new ArrayList<BleDevice2>();
    /**
     * Empties the list in place, which also empties a list the caller passed to setDevices, then
     * redraws.
     */
    public void clear(){
        if(devices!=null){
            devices.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ArrayList getDevices() {
        return devices;
    }
    /**
     * Both drawables are built once per adapter and shared by every row.
     */
    GradientDrawable selectedBackground;
    GradientDrawable defaultBackground;

    public BleDeviceAdapter(Context ctx)
    {
        context = ctx;
        int color1 = Color.parseColor("#13242B");
        int color2 = ThemeColors.highlightColor;
        // Both use the width_2 and width_20 dimensions and the same fixed dark colour. They differ
        // only in the second argument: the theme highlight colour for the selected state and the
        // dark colour for the default.
        selectedBackground =  new DrawableFactory().createRoundedRectDrawable((int) WAApplication.appResources.getDimension(R.dimen.width_2),
                color2, (int) WAApplication.appResources.getDimension(R.dimen.width_20),
                true,color1,255);
        defaultBackground =  new DrawableFactory().createRoundedRectDrawable((int) WAApplication.appResources.getDimension(R.dimen.width_2),
                color1, (int) WAApplication.appResources.getDimension(R.dimen.width_20),
                true,color1,255);
    }

    public void bindDevice(DeviceViewHolder holder, int position)
    {
        // This cast fails if the list holds anything other than BleDevice2.
        BleDevice2 device2 = (BleDevice2) devices.get(position);
        holder.title.setText(device2.getDevice().getName());
        // A null or empty device name is replaced by a fixed fallback label.
        if(TextUtils.isEmpty(device2.getDevice().getName())){
            holder.title.setText("UNKNOWN NAME");
        }
        if(selectedPosition == position)
        {
            if(selectedBackground!=null){
                holder.layout.setBackground(selectedBackground);
            }else{
                holder.layout.setBackground(null);
            }
        }
        else
        {
            if(defaultBackground!=null){
                holder.layout.setBackground(defaultBackground);
            }else{
                holder.layout.setBackground(null);
            }
        }
        // position is the value captured when this row was bound.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click does not change selectedPosition; it only asks for every row to be
                // rebound. Rebinding happens on a later layout pass, after the listener below has
                // run, so a selection set there is drawn.
                notifyDataSetChanged();
                if(listener!=null)
                {
                    listener.onItemClick(device2,position);
                }
            }
        });
    }
    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's XML layout params are ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_pridalix2_devices, null);
        return new DeviceViewHolder(view);
    }

    /**
     * No redraw is triggered here; a notifyDataSetChanged call is needed for the highlight to
     * move.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return devices==null?0:devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        bindDevice(holder, position);
    }

    /**
     * Replaces the list without notifying the view.
     */
    public void setDevices(ArrayList devices) {
        this.devices = devices;
    }

    /**
     * Optional; when it is null, taps only refresh the rows.
     */
    OnItemClickListener listener;
    public interface OnItemClickListener {
        public void onItemClick(BleDevice2 device2, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener2)
    {
        this.listener= listener2;
    }
}

/*
 * Adapter for a list of devices awaiting firmware updates, one row per DeviceItem. getView builds
 * each row from the item's updateInfo, choosing button text, background and progress bar by its
 * state. Button taps are forwarded to the OnUpdateClickListener with the whole list and the row
 * position. setOnUpdateClickListener must be called before any button is tapped, because onClick
 * calls the listener without a null check.
 */
package app.deviceupdate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class UpdateDeviceAdapter2 extends BaseAdapter
{
    private LayoutInflater inflater;
    private Context context;
    /**
     * Raw list; every element must be a DeviceItem, because getView casts it.
     */
    public List items = new ArrayList();
    OnUpdateClickListener clickListener;

    public void setOnUpdateClickListener(OnUpdateClickListener clickListener)
    {
        this.clickListener = clickListener;
    }


    public UpdateDeviceAdapter2(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the reference without copying; nothing here refreshes the list view afterwards.
     */
    public void setItems(List items)
    {
        this.items = items;
    }


    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable when items change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Button button = null;
        ProgressBar progressBar = null;
        TextView tv_devicename = null;
        TextView tv_version = null;

        // A new row is inflated on every call and convertView is never reused, so no view state
        // carries over between rows.
        View view = LayoutInflater.from(context).inflate(R.layout.item_update_device, null);
        tv_devicename = (TextView)view.findViewById(R.id.devicename);
        tv_version = (TextView)view.findViewById(R.id.update_version);
        button = (Button)view.findViewById(R.id.btn_state);
        progressBar = (ProgressBar)view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.INVISIBLE);

        UpdateInfo ui = ((DeviceItem)items.get(position)).updateInfo;

        // 1 is ready to update, 2 is updating with progress, 3 is a failed update offering a retry
        // with a red bar, and 4 is a disabled blank button. Any other state keeps the inflated
        // defaults with the bar hidden.
        switch (ui.state)
        {
            case 1:
                button.setEnabled(true);
                button.setText(ResourceUtils.getString("devicelist_Update").toUpperCase());
                progressBar.setVisibility(View.INVISIBLE);

                Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.update_list_fabriq);
                // The drawable is wrapped and then tinted with the theme progress and seek bar
                // colours; if the colour list is null it stays untinted, and a null result leaves
                // the background alone.
                d = ResourceUtils.wrapDrawable(d);
                ColorStateList csl = ResourceUtils.createColorStateList(
                        ThemeColors.progressColor,
                        ThemeColors.seekBarColor);
                if(csl != null){
                    d = ResourceUtils.tintDrawable(d, csl);
                }
                if(null != d){
                    button.setBackgroundDrawable(d);
                }

                break;

            case 2:
                button.setEnabled(false);
                button.setText(ResourceUtils.getString("devicelist_Updating").toUpperCase());
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(ui.progress);

                int res = R.drawable.devicemanage_update_fabriq_008_default;
                button.setBackgroundResource(res);
                break;

            case 3:
                button.setText(ResourceUtils.getString("adddevice_Try_Again"));
                button.setBackgroundResource(R.drawable.devicemanage_update_fabriq_006_default);
                button.setEnabled(true);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(ui.progress);
                int res3 = R.drawable.progressbar_fabriqupdate_red;
                progressBar.setProgressDrawable(context.getResources().getDrawable(res3));
                break;

            case 4:
            {
                progressBar.setVisibility(View.INVISIBLE);
                button.setText("");
                button.setEnabled(false);
                button.setBackgroundResource(R.drawable.devicemanage_update_fabriq_005);
                break;
            }
        }

        tv_devicename.setText(ui.deviceName);
        // While updating, the row shows the destination version; otherwise it shows the current
        // one.
        if(ui.state == 2){
            tv_version.setText(ResourceUtils.getString("Upgrading to version")+ " " + ui.destVersion);
        }else{
            tv_version.setText(ResourceUtils.getString("Current Version:")+ " " + ui.currentVersion);
        }

        final Button btn = button;
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switches the button to the updating look at once. The row is only drawn from
                // updateInfo again on the next getView call.
                btn.setEnabled(false);
                btn.setText(ResourceUtils.getString("devicelist_Updating").toUpperCase());
                btn.setBackgroundResource(R.drawable.devicemanage_update_fabriq_008_default);
                clickListener.onUpdateClick(items, position);
            }
        });

        return view;
    }
}

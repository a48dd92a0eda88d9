/*
 * A checkable list row showing a device image, a name and a check mark. The setters only store the
 * drawables, name and position, and nothing is shown with them until setChecked applies them.
 * Checking reports the stored position to the OnDeviceCheckedListener, while unchecking does not
 * notify.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class ZoloDeviceCheckedView extends LinearLayout implements Checkable {

    private TextView deviceName;
    private ImageView deviceImg;
    private ImageView checkImg;
    private Drawable drawableChecked;
    private Drawable drawableDevice;
    private Drawable drawableDevicehighted;
    private String strDevice;
    private boolean mChecked;
    /**
     * The row's adapter position, set on each bind and passed back when the row is checked.
     */
    private int pos;

    public interface OnDeviceCheckedListener{
        void onDeviceChecked(int pos);
    }

    private OnDeviceCheckedListener listener;

    public ZoloDeviceCheckedView(Context context) {
        super(context);
        initView(context);
    }

    public ZoloDeviceCheckedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZoloDeviceCheckedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.zolo_device_item, this);
        deviceName = (TextView) view.findViewById(R.id.dev_name);
        deviceImg = (ImageView) view.findViewById(R.id.dev_img);
        checkImg = (ImageView) view.findViewById(R.id.check_img);
        // This placeholder name shows until the first setChecked call replaces it with strDevice.
        deviceName.setText(ResourceUtils.getString("devicelist_PRODUCT_DEVICE_NAME"));
    }

    public void setDeviceNormalImg(Drawable drawableNormal){
        this.drawableDevice = drawableNormal;
    }

    public void setDeviceCheckedImg(Drawable drawableChecked){
        this.drawableDevicehighted = drawableChecked;
    }

    public void setCheckedImg(Drawable drawable){
        this.drawableChecked = drawable;
    }

    public void setDeviceName(String strDevice){
        this.strDevice = strDevice;
    }


    public void setPos(int pos){
        this.pos = pos;
    }

    public int getPos(){
        return pos;
    }

    public void setCheckedListener(OnDeviceCheckedListener onDeviceCheckedListener){
        this.listener = onDeviceCheckedListener;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // The name and check-mark image are reapplied on every call, so values set since the last
        // call take effect here.
        deviceName.setText(strDevice);
        checkImg.setImageDrawable(drawableChecked);

        if(mChecked){
            deviceName.setTextColor(ThemeColors.highlightColor);
            deviceImg.setImageDrawable(drawableDevicehighted);
            checkImg.setVisibility(VISIBLE);
            // A listener must be set before the row is checked, because it is called without a
            // null check; it fires on every check, including a repeat check of a row that is
            // already checked.
            listener.onDeviceChecked(pos);
        }else{
            // Unchecked rows use cardBackgroundColor for the name text and show the normal device
            // icon.
            deviceName.setTextColor(ThemeColors.cardBackgroundColor);
            deviceImg.setImageDrawable(drawableDevice);
            // INVISIBLE keeps the check mark's space, so the row layout does not shift between
            // states.
            checkImg.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}

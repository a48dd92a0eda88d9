/*
 * A ViewPager that swipes only when the static bScrollLeftRight flag is set, a current device
 * exists, and a lone master device is neither building a backup nor loading. Arrow-key paging is
 * limited to left and right and turned off in view-touch mode, which setViewTouchMode pairs with a
 * fake drag.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;

import java.util.List;

import config.AppConfig;

public class RUDY_ViewPagerCompat extends ViewPager {
    private boolean mViewTouchMode = false;
    /**
     * Static, so one flag governs every instance; it starts false, which blocks swiping until
     * something sets it.
     */
    public static boolean bScrollLeftRight = false;

    /**
     * 设备状态没准备好，禁止左右滑动
     */
    private boolean canMove() {
        // Blocks movement only when exactly one master device exists; with zero or several,
        // swiping is allowed.
        List<DeviceItem> master = UpnpDeviceManager.getInstance().getMasterDeviceItems();
        if (master.size() == 1) {
            DeviceItem master0 = master.get(0);
            if (master0.devStatus.isBuildBackup() || master0.needLoading) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean arrowScroll(int direction) {
        if (mViewTouchMode)
            return false;

        if (direction == FOCUS_LEFT || direction == FOCUS_RIGHT)
            return super.arrowScroll(direction);
        return false;
    }

    public RUDY_ViewPagerCompat(Context context) {
        super(context);
    }

    public RUDY_ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts or ends a fake drag to match the new mode, avoiding a double begin or end.
     */
    public void setViewTouchMode(boolean b) {
        if (b && !isFakeDragging())
            beginFakeDrag();
        else if (!b && isFakeDragging())
            endFakeDrag();
        mViewTouchMode = b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!bScrollLeftRight) {
            return false;
        }
        // Under optiony2 touches are never intercepted from children, though onTouchEvent still
        // applies its own checks.
        if (AppConfig.optiony2) {
            return false;
        }

        DeviceItem curDevice = WAApplication.instance.currentDevice;
        if (curDevice == null) {
            return false;
        }

        if (!canMove()) {
            return false;
        }

        if (mViewTouchMode) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!bScrollLeftRight) {
            return false;
        }

        DeviceItem curDevice = WAApplication.instance.currentDevice;
        if (curDevice == null) {
            return false;
        }

        if (!canMove()) {
            return false;
        }

        // Any exception from the pager's own handling is swallowed and the event is reported as
        // unhandled.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }
}

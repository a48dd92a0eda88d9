package com.zentalia.more.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.ArrayList;
import java.util.List;

import lpms.more.ui.MorePopupWindow;
import lpms.more.ui.OptionListener;
import ui.model.ItemStyle;

/**
 * What a "more" popup offers for one item: the item and its source's icon (shown in the header),
 * the options (type and title) and the listener told of the chosen type.
 */
public class LPMSMoreBean {
    private LPPlayItem item;
    private int sourceIcon;
    private OptionListener listener;
    private final List<ItemStyle> options = new ArrayList<>();
    private MorePopupWindow popupWindow;

    public LPPlayItem getItem() {
        return item;
    }

    public void setItem(LPPlayItem item) {
        this.item = item;
    }

    public int getSourceIcon() {
        return sourceIcon;
    }

    public void setSourceIcon(int sourceIcon) {
        this.sourceIcon = sourceIcon;
    }

    public OptionListener getListener() {
        return listener;
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    public void addOption(int type, String title) {
        ItemStyle option = new ItemStyle();
        option.setType(type);
        option.setTitle(title);
        options.add(option);
    }

    public List<ItemStyle> getOptions() {
        return options;
    }

    public void setPopupWindow(MorePopupWindow popupWindow) {
        this.popupWindow = popupWindow;
        if (listener != null) {
            listener.onPopupAttached(popupWindow);
        }
    }

    /** A chosen option closes the popup, then the listener gets its type. */
    public void onItemClick(int type) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (listener != null) {
            listener.onOptionSelected(type);
        }
    }
}

/*
 * Shows a list of music source rows ("bars") and separator rows, built from a list that the caller
 * supplies. refreshVisibleItems must run before any row is drawn. It copies only the items flagged
 * valid into visibleItems, which getCount and getView then read under a shared lock. getView draws
 * TYPE_EMPTY items as plain separators and every other item as a bar with a title, a tinted icon,
 * a count caption and three divider lines. Which divider lines show depends on whether the
 * neighbouring rows are separators. A tap on a bar goes through BarItemClickListener, which calls
 * the MusicBarActionListener method that matches the item's type and count.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MyMusicBarItem;
import com.galsaza.model.MyMusicBarType;

import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MyMusicBarAdapter extends BaseAdapter {
    Context context;
    /**
     * List<MyMusicBarItem>
     */
    List items;
    /**
     * Null until setActionListener is called, and while null every bar tap is dropped.
     */
    MusicBarActionListener actionListener;
    /**
     * Guards the swap of visibleItems against getView reading it, including the neighbour lookups
     * in createBarView.
     */
    ReentrantLock lock = new ReentrantLock();
    /**
     * Null until the first refreshVisibleItems, during which time getCount reports 0 so no row is
     * requested.
     */
    List visibleItems;

    public MyMusicBarAdapter(Context c, List l) {
        context = c;
        items = l;
    }

    public List getItems() {
        return items;
    }

    public void setActionListener(MusicBarActionListener l) {
        this.actionListener = l;
    }

    public interface MusicBarActionListener {
        void onDefaultClick(MyMusicBarItem musicBarItem);

        void onWlanClick(MyMusicBarItem musicBarItem);

        void onDefinedAllClick(MyMusicBarItem musicBarItem);

        void onLocalPhoneClick(MyMusicBarItem musicBarItem);

        void onExternalDiskClick(MyMusicBarItem musicBarItem);

        void onSongListClick(MyMusicBarItem musicBarItem);

        void onLastPlayedClick(MyMusicBarItem musicBarItem);
    }

    /**
     * Builds a new list and assigns it in one step, so a reader holding the lock sees the old list
     * or the complete new one, never a half-filled list. For example, items [A valid, B invalid, C
     * valid] gives visibleItems [A, C] and a count of 2. The change notification is sent after the
     * lock is released.
     */
    public void refreshVisibleItems() {
        lock.lock();
        List temp = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            MyMusicBarItem item = (MyMusicBarItem) items.get(i);
            if (item.valid) {
                temp.add(item);
            }
        }
        visibleItems = temp;
        lock.unlock();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the MyMusicBarItem at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The lock is held for the whole row build, because createBarView also reads the rows
        // before and after this position.
        lock.lock();
        try {
            MyMusicBarItem item = (MyMusicBarItem) visibleItems.get(position);

            if (item.musicBarType == MyMusicBarType.TYPE_EMPTY) {
                return createEmptyView(position, item, convertView, parent);
            } else {
                return createBarView(position, item, convertView, parent);
            }
        } finally {
            lock.unlock();
        }
    }

    private View createEmptyView(final int position, MyMusicBarItem item, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the passed convertView is not reused, so the
        // holder stored as a tag is never read back here.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_mymusic_bar_empty, null);
        EmptyBarViewHolder holder = new EmptyBarViewHolder(convertView);
        convertView.setTag(holder);
        View vline1 = holder.itemView.findViewById(R.id.vcontent);
        // The separator strip is gray except on the final row, which takes the theme background;
        // with 5 visible rows only position 4 gets the background colour.
        vline1.setBackgroundColor(context.getResources().getColor(R.color.color_transgray));
        if (position == getCount() - 1) {
            vline1.setBackgroundColor(ThemeColors.backgroundColor);

        }
        if (AppConfig.flatListStyle) {
            vline1.setVisibility(View.GONE);
        }

          // separator rows swallow clicks
          holder.itemView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

              }
          });

        return convertView;
    }

    /**
     * Inflates a bar row, fills its title, icon and count caption, then sets which of vline1,
     * vline2 and vline3 show by looking at the rows next to it in visibleItems.
     */
    private View createBarView(int position, final MyMusicBarItem item, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_mymusic_bar, null);
        MusicBarViewHolder holder = new MusicBarViewHolder(convertView);
        convertView.setTag(holder);
        holder.titleView.setText(item.barName);
        holder.titleView.setTextColor(ThemeColors.titleTextColor);
        holder.sizeView.setTextColor(ThemeColors.hintTextColor);
        Drawable icon = context.getResources().getDrawable(item.barIconId);
        // The icon is normalized, then tinted with the primary text colour for both colour states,
        // so it looks the same whether pressed or not.
        icon = ResourceUtils.normalizeIcon(icon);
        int primaryTextColor = ThemeColors.primaryTextColor;
        icon = ResourceUtils.tintDrawable(icon, ResourceUtils.colorState(primaryTextColor, primaryTextColor));
        holder.iconView.setImageDrawable(icon);
        holder.moreView.setImageResource(R.drawable.lpms_icon_next_arrow);
        if (AppConfig.flatListStyle) {
            holder.container.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.container.setBackgroundResource(R.drawable.select_playing_item_bg);
        }
        convertView.setBackgroundResource(R.drawable.select_playing_item_bg);
        holder.itemView.setOnClickListener(new BarItemClickListener(item));
        MyMusicBarType barType = item.musicBarType;
        // WLAN and defined-all bars put the unit right after the number with no space and have no
        // loading case. Other types add a space and treat -1 as still loading. For a local-phone
        // bar, a count of 3 gives "3 " plus the plural songs string, 1 or 0 uses the singular key,
        // and -1 shows the loading text instead of a number.
        if (barType == MyMusicBarType.TYPE_WLAN) {
            if (item.barCapacity > 1) {
                holder.sizeView.setText(item.barCapacity + ResourceUtils.getLocalizedString("mymusic__Numbers"));
            } else {
                holder.sizeView.setText(item.barCapacity + ResourceUtils.getLocalizedString("mymusic__Number"));
            }
        } else if (barType == MyMusicBarType.TYPE_DEFINED_ALL) {
            if (item.barCapacity > 1) {
                holder.sizeView.setText(item.barCapacity + ResourceUtils.getLocalizedString("mymusic__Numbers"));
            } else {
                holder.sizeView.setText(item.barCapacity + ResourceUtils.getLocalizedString("mymusic__Number"));
            }
        } else {
            if (item.barCapacity > 1) {
                holder.sizeView.setText(item.barCapacity + " " + ResourceUtils.getLocalizedString("mymusic__Songs"));
            } else if (item.barCapacity == -1) {
                holder.sizeView.setText(ResourceUtils.getLocalizedString("playview_Loading____"));
            } else {
                holder.sizeView.setText(item.barCapacity + " " + ResourceUtils.getLocalizedString("mymusic__Song"));
            }
        }

        {////////////////// 背景 ///////////////////
            // For the first row: if it is the only row or a separator follows it, only vline3
            // shows; otherwise only vline2 shows.
            if (position == 0) {// 第一条
                // Checking position + 1 against getCount first keeps a one-row list from reading
                // past the end of visibleItems.
                if (position + 1 >= getCount() || ((MyMusicBarItem) visibleItems.get(position + 1)).musicBarType == MyMusicBarType.TYPE_EMPTY) {
                    holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
                    View vline1 = holder.itemView.findViewById(R.id.vline1);
                    vline1.setVisibility(View.GONE);
                    vline1 = holder.itemView.findViewById(R.id.vline2);
                    vline1.setVisibility(View.GONE);
                    vline1 = holder.itemView.findViewById(R.id.vline3);
                    vline1.setVisibility(View.VISIBLE);
                } else {
                    View vline1 = holder.itemView.findViewById(R.id.vline1);
                    vline1.setVisibility(View.GONE);
                    vline1 = holder.itemView.findViewById(R.id.vline2);
                    vline1.setVisibility(View.VISIBLE);
                    vline1 = holder.itemView.findViewById(R.id.vline3);
                    vline1.setVisibility(View.GONE);

                    if (AppConfig.flatListStyle) {
                        holder.itemView.setBackgroundColor(0x0);
                    } else {
                        holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
                    }
                }
            } else if (position == getCount() - 2) {
                View vline1 = holder.itemView.findViewById(R.id.vline1);
                vline1.setVisibility(View.VISIBLE);
                vline1 = holder.itemView.findViewById(R.id.vline2);
                vline1.setVisibility(View.GONE);
                vline1 = holder.itemView.findViewById(R.id.vline3);
                vline1.setVisibility(View.VISIBLE);
                if (AppConfig.flatListStyle) {
                    holder.itemView.setBackgroundColor(0x0);
                } else {
                    holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
                }
            } else {
                // Here position is at least 1, so a previous item always exists. nextItem is null
                // only for the last row.
                MyMusicBarItem preItem = (MyMusicBarItem) visibleItems.get(position - 1);
                MyMusicBarItem nextItem = position + 1 < getCount() ? (MyMusicBarItem) visibleItems.get(position + 1) : null;
                // A row right after a separator shows vline1 and vline2. If it is also followed by
                // a separator or the end of the list, this switches to vline1 and vline3.
                if (preItem.musicBarType == MyMusicBarType.TYPE_EMPTY) {
                    View vline1 = holder.itemView.findViewById(R.id.vline1);
                    vline1.setVisibility(View.VISIBLE);
                    vline1 = holder.itemView.findViewById(R.id.vline2);
                    vline1.setVisibility(View.VISIBLE);
                    vline1 = holder.itemView.findViewById(R.id.vline3);
                    vline1.setVisibility(View.GONE);
                    if (AppConfig.flatListStyle) {
                        holder.itemView.setBackgroundColor(0x0);
                    } else {
                        holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
                    }
                    if (nextItem == null || nextItem.musicBarType == MyMusicBarType.TYPE_EMPTY) {
                        View vline2 = holder.itemView.findViewById(R.id.vline1);
                        vline2.setVisibility(View.VISIBLE);
                        vline2 = holder.itemView.findViewById(R.id.vline2);
                        vline2.setVisibility(View.GONE);
                        vline2 = holder.itemView.findViewById(R.id.vline3);
                        vline2.setVisibility(View.VISIBLE);
                        if (AppConfig.flatListStyle) {
                            holder.itemView.setBackgroundColor(0x0);
                        } else {
                            holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
                        }
                    }
                } else {
                    // A row after another bar shows only vline3 when a separator or the end
                    // follows, otherwise only vline2. Trace for [A, B, empty, C]: A shows vline2,
                    // B shows vline3, and C, after a separator with nothing next, shows vline1 and
                    // vline3.
                    if (nextItem == null || nextItem.musicBarType == MyMusicBarType.TYPE_EMPTY) {
                        View vline1 = holder.itemView.findViewById(R.id.vline1);
                        vline1.setVisibility(View.GONE);
                        vline1 = holder.itemView.findViewById(R.id.vline2);
                        vline1.setVisibility(View.GONE);
                        vline1 = holder.itemView.findViewById(R.id.vline3);
                        vline1.setVisibility(View.VISIBLE);

                        if (AppConfig.flatListStyle) {
                            holder.itemView.setBackgroundColor(0x0);
                        } else {
                            holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);

                        }
                    } else {
                        View vline1 = holder.itemView.findViewById(R.id.vline1);
                        vline1.setVisibility(View.GONE);
                        vline1 = holder.itemView.findViewById(R.id.vline2);
                        vline1.setVisibility(View.VISIBLE);
                        vline1 = holder.itemView.findViewById(R.id.vline3);
                        vline1.setVisibility(View.GONE);
                        if (AppConfig.flatListStyle) {
                            holder.itemView.setBackgroundColor(0x0);
                        } else {
                            holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
                        }
                    }
                }

            }
        }

        // In flat style, all three lines get one fixed gray colour after their visibility is set;
        // otherwise they keep the colour from the layout.
        if (AppConfig.flatListStyle) {

            View vline1 = holder.itemView.findViewById(R.id.vline1);
            vline1.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_9B9B9B));
            vline1 = holder.itemView.findViewById(R.id.vline2);
            vline1.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_9B9B9B));
            vline1 = holder.itemView.findViewById(R.id.vline3);
            vline1.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_9B9B9B));
        }
        holder.sizeView.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Holds only the root view of a separator row.
     */
    class EmptyBarViewHolder {
        public View itemView;

        public EmptyBarViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Looks up the bar row's child views once for each inflated row.
     */
    class MusicBarViewHolder {

        public View itemView;

        public TextView titleView;

        public TextView sizeView;

        public ImageView iconView;

        public ImageView moreView;

        public RelativeLayout container;

        public MusicBarViewHolder(View itemView) {
            this.itemView = itemView;
            this.iconView = itemView.findViewById(R.id.vicon);
            this.titleView = itemView.findViewById(R.id.vtitle);
            this.sizeView = itemView.findViewById(R.id.vsize);
            this.moreView = itemView.findViewById(R.id.vmore);
            this.container = itemView.findViewById(R.id.vcontainer);
        }
    }

    /**
     * Keeps the item bound when the row was built. Dispatch reads item.musicBarType at tap time.
     */
    private final class BarItemClickListener implements View.OnClickListener {

        MyMusicBarItem item;

        MyMusicBarType barType;

        public BarItemClickListener(MyMusicBarItem item) {
            super();
            this.item = item;
            this.barType = item.musicBarType;
        }

        @Override
        public void onClick(View v) {
            if (actionListener == null)
                return;

            // For a count of 0, local phone, defined-all, WLAN and song-list bars get their own
            // callbacks, and every other type, USB, TF card and last-played included, falls to
            // onDefaultClick. An empty USB bar calls onDefaultClick, while a USB bar with 12 songs
            // calls onExternalDiskClick.
            if (item.barCapacity == 0) {
                if (item.musicBarType == MyMusicBarType.TYPE_LOCAL_PHONE) {
                    actionListener.onLocalPhoneClick(item);
                } else if (item.musicBarType == MyMusicBarType.TYPE_DEFINED_ALL) {
                    actionListener.onDefinedAllClick(item);
                } else if (item.musicBarType == MyMusicBarType.TYPE_WLAN) {
                    actionListener.onWlanClick(item);
                }else if (item.musicBarType == MyMusicBarType.TYPE_DEFINED_SONG_LIST) {
                    actionListener.onSongListClick(item);
                } else {
                    actionListener.onDefaultClick(item);
                }
                return;
            }

            // For any other count, including -1 while loading, USB and TF card share
            // onExternalDiskClick. A type not listed here produces no callback.
            if (item.musicBarType == MyMusicBarType.TYPE_LOCAL_PHONE) {
                actionListener.onLocalPhoneClick(item);
            } else if (item.musicBarType == MyMusicBarType.TYPE_USB_DISK) {
                actionListener.onExternalDiskClick(item);
            } else if (item.musicBarType == MyMusicBarType.TYPE_TF_CARD) {
                actionListener.onExternalDiskClick(item);
            } else if (item.musicBarType == MyMusicBarType.TYPE_WLAN) {
                actionListener.onWlanClick(item);
            } else if (item.musicBarType == MyMusicBarType.TYPE_DEFINED_SONG_LIST) {
                actionListener.onSongListClick(item);
            } else if (item.musicBarType == MyMusicBarType.TYPE_DEFINED_ALL) {
                actionListener.onDefinedAllClick(item);
            } else if (item.musicBarType == MyMusicBarType.TYPE_LAST_PLAYED) {
                actionListener.onLastPlayedClick(item);
            }

        }

    }

}

/*
 * Feeds the left menu's RecyclerView from a list of MenuSlideItem objects, choosing a view type
 * from each item's slide group. onCreateViewHolder builds an inflated row, a nested RecyclerView,
 * a heading TextView or a plain spacer for that type, and onBindViewHolder fills it and routes
 * taps to four listener interfaces: selectable rows report position and item and move the single
 * selection, library rows report the item, switch-mode rows and the services heading report
 * item.type. MenuItemViewHolder looks up its icon, title and switch-mode views once.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.MenuSlideItem.EnumSlideGroup;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui.adapter.AudioInputListAdapter;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

/**
 * The left menu (FragMenuContentLT): one row per MenuSlideItem, drawn by its slide group. Music
 * sources and the search row are selectable rows (icon and title); a play-mode row switches the
 * device's input; the play-mode container lists the device's inputs; library rows open a library
 * page; title rows head a section, the services title with a manage action; the rest are spacers.
 */
public class MenuSlideAdapter extends RecyclerView.Adapter<MenuSlideAdapter.MenuItemViewHolder> {
    /** View types are the group ordinals moved past the ones BrowsePresetAdapter uses itself. */
    private static final int TYPE_BASE = 10;

    /**
     * The position passed is read when the row is tapped, so it matches the current list even
     * after rows have moved.
     */
    public interface ItemClickListener {
        void onItemClick(int position, MenuSlideItem item);
    }

    /**
     * Receives item.type of a switch-mode row; the same listener is also handed to the input list
     * of the play-mode container.
     */
    public interface SourceClickListener {
        void onSourceClick(String source);
    }

    public interface ManageClickListener {
        void onManageClick(String source);
    }

    public interface LibraryItemClickListener {
        void onLibraryItemClick(MenuSlideItem item);
    }

    /** Optional callbacks of the menu; none is required. */
    public interface OptionalListener {
    }

    private final Fragment fragment;
    /**
     * Raw list that must hold only MenuSlideItem objects, since itemAt casts each entry and throws
     * ClassCastException otherwise; setItems puts an empty list in place of null.
     */
    private List items = new ArrayList();
    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int selectedPosition = -1;
    private ItemClickListener itemClickListener;
    private SourceClickListener sourceClickListener;
    private ManageClickListener manageClickListener;
    private LibraryItemClickListener libraryItemClickListener;
    private OptionalListener optionalListener;

    public MenuSlideAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items != null ? items : new ArrayList();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSourceClickListener(SourceClickListener listener) {
        this.sourceClickListener = listener;
    }

    public void setManageClickListener(ManageClickListener listener) {
        this.manageClickListener = listener;
    }

    public void setLibraryItemClickListener(LibraryItemClickListener listener) {
        this.libraryItemClickListener = listener;
    }

    public void setOptionalListener(OptionalListener listener) {
        this.optionalListener = listener;
    }

    private MenuSlideItem itemAt(int position) {
        return (MenuSlideItem) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the group ordinal plus TYPE_BASE, e.g. ordinal 3 gives 13;
        // onCreateViewHolder subtracts TYPE_BASE again to index values().
        return TYPE_BASE + itemAt(position).slideGroup.ordinal();
    }

    @NonNull
    @Override
    public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        EnumSlideGroup group = EnumSlideGroup.values()[viewType - TYPE_BASE];
        switch (group) {
            case TYPE_CONTENT_GROUP:
            case TYPE_SEARCH_ITEM:
            case TYPE_NEW_LIBRARY:
            case TYPE_PLM_SWITCHMODE_GROUP:
                // The selectable, library and switch-mode groups share one inflated layout; their
                // differences are set in onBindViewHolder.
                return new MenuItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu_slide_switchmode, parent, false));
            case TYPE_PLM_CONTAINER:
                // The container row is itself a nested RecyclerView sized to its content, filled
                // at bind time through AudioInputListAdapter.Companion.bind.
                RecyclerView sources = new RecyclerView(context);
                sources.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new MenuItemViewHolder(sources);
            case TYPE_BOX_TOP_TITLE:
            case TYPE_BOX_TOP_TITLE_NEW:
            case TYPE_BOX_MANAGE_TOP_TITLE:
            case TYPE_NEW_PRESET_TOP_TITLE:
                TextView title = new TextView(context);
                int pad = dp(context, 16);
                // 16 dp on left, top and right with 8 dp below, so a heading sits close to the
                // rows it heads.
                title.setPadding(pad, pad, pad, dp(context, 8));
                title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new MenuItemViewHolder(title);
            default:
                View spacer = new View(context);
                // The separator is a 1-pixel line; every other remaining group becomes an 8 dp
                // gap.
                spacer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        group == EnumSlideGroup.TYPE_SEPERATOR_GROUP ? 1 : dp(context, 8)));
                return new MenuItemViewHolder(spacer);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
        final MenuSlideItem item = itemAt(position);
        switch (item.slideGroup) {
            case TYPE_CONTENT_GROUP:
            case TYPE_SEARCH_ITEM:
                bindRow(holder, item);
                // Selection is drawn through the view's selected state, so only the row at
                // selectedPosition shows it.
                holder.itemView.setSelected(position == selectedPosition);
                holder.itemView.setOnClickListener(v -> {
                    // Reads the position at tap time rather than the bound one, and NO_POSITION
                    // (-1) clears the selection; notifyDataSetChanged rebinds every row so the old
                    // selection is drawn off.
                    int pos = holder.getAdapterPosition();
                    setSelectedPosition(pos);
                    notifyDataSetChanged();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(pos, item);
                    }
                });
                break;
            case TYPE_NEW_LIBRARY:
                bindRow(holder, item);
                holder.itemView.setOnClickListener(v -> {
                    if (libraryItemClickListener != null) {
                        libraryItemClickListener.onLibraryItemClick(item);
                    }
                });
                break;
            case TYPE_PLM_SWITCHMODE_GROUP:
                bindRow(holder, item);
                // bindRow has just hidden switchMode, and only this group shows it again; the null
                // check covers a layout without that view.
                if (holder.switchMode != null) {
                    holder.switchMode.setVisibility(View.VISIBLE);
                }
                holder.itemView.setOnClickListener(v -> {
                    if (sourceClickListener != null) {
                        sourceClickListener.onSourceClick(item.type);
                    }
                });
                break;
            case TYPE_PLM_CONTAINER:
                // Binds the nested list with the device the application currently holds, this
                // item's devicesources and the same source listener as switch-mode rows.
                AudioInputListAdapter.Companion.bind(fragment, WAApplication.instance.currentDevice,
                        (RecyclerView) holder.itemView, item.devicesources, sourceClickListener);
                break;
            case TYPE_BOX_TOP_TITLE:
            case TYPE_BOX_TOP_TITLE_NEW:
            case TYPE_BOX_MANAGE_TOP_TITLE:
            case TYPE_NEW_PRESET_TOP_TITLE:
                TextView title = (TextView) holder.itemView;
                title.setText(item.title);
                title.setTextColor(ThemeColors.hintTextColor);
                // Only the services heading gets a tap action; the other headings get a null
                // listener.
                boolean manage = item.slideGroup == EnumSlideGroup.TYPE_BOX_MANAGE_TOP_TITLE;
                title.setOnClickListener(manage ? v -> {
                    if (manageClickListener != null) {
                        manageClickListener.onManageClick(item.type);
                    }
                } : null);
                break;
            default:
                break;
        }
    }

    private void bindRow(MenuItemViewHolder holder, MenuSlideItem item) {
        // An iconID of 0 means no resource, so setImageResource is skipped and the icon view is
        // left as it is.
        if (holder.icon != null && item.iconID != 0) {
            holder.icon.setImageResource(item.iconID);
        }
        // The null checks let bindRow run on any holder, since views without these ids leave the
        // fields null.
        if (holder.title != null) {
            holder.title.setText(item.title);
            holder.title.setTextColor(ThemeColors.titleTextColor);
        }
        if (holder.switchMode != null) {
            holder.switchMode.setVisibility(View.GONE);
        }
    }

    /**
     * Converts dp to whole pixels by truncation, e.g. 8 dp at density 1.5 is 12 px and 16 dp at
     * 2.625 is 42 px.
     */
    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final ImageView switchMode;

        MenuItemViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null for holders built in code, which have no children with
            // these ids, so only inflated rows get non-null fields.
            icon = itemView.findViewById(R.id.vicon);
            title = itemView.findViewById(R.id.vtitle);
            switchMode = itemView.findViewById(R.id.vswitchmode);
        }
    }
}

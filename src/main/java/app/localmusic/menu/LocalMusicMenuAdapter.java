/*
 * Builds a sectioned settings menu in which each outer row is one LocalMusicItem group, and that
 * group's subItems are shown in a nested ExpendListView. Groups of type 0 get a SwitchMenuAdapter
 * and all other groups get a MoreMenuAdapter. A switch tap inside a nested list reaches the shared
 * OnMenuActionListener as onSubItemClick, and a row tap inside a type-1 group's list reaches it as
 * onGroupClick. Layouts, colours and spacing follow AppConfig.muzoStyle and are applied again on
 * every bind.
 */
package app.localmusic.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.local_music.LocalMusicItem;
import com.galsaza.model.local_music.MainItem;
import com.galsaza.view.custom_view.ExpendListView;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import config.ThemeColors;

public class LocalMusicMenuAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Raw list of LocalMusicItem groups. getItemViewType and getView cast each element, so any
     * other element type throws ClassCastException. A null list is treated as empty by getCount.
     */
    private List items = new ArrayList();
    /**
     * Read when a nested row is tapped, not when the row is built, so a listener set after binding
     * still gets events. While it is null, taps are ignored.
     */
    private OnMenuActionListener listener = null;

    /**
     * onSubItemClick carries the switch row position and that group's whole subItems list.
     * onGroupClick carries the index of the tapped row inside a type-1 group's list.
     */
    public interface OnMenuActionListener {
        void onSubItemClick(int pos, final List items);
        void onGroupClick(int pos);
    }

    public LocalMusicMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list by reference and does not notify the ListView, so the caller must
     * call notifyDataSetChanged afterwards to redraw.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void setListener(OnMenuActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if(items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the group, so callers must index items directly
        // to get the LocalMusicItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values returned by getItemViewType, so the ListView only hands a row a
        // recycled view built by the same branch. The two branches inflate different layouts and
        // fill different holder fields.
        return 2;
    }

    // Groups of type 0 hold switch rows, all other groups hold rows with a "more" button.
    @Override
    public int getItemViewType(int position) {
        LocalMusicItem item = (LocalMusicItem) items.get(position);
        if(item.type == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        switch (type) {
            case 0: {
                // A recycled view always comes from the same view type, so its tag is a
                // GroupViewHolder built by this branch.
                GroupViewHolder holder = null;
                if(convertView == null) {
                    holder = new GroupViewHolder();
                    int muzoLayoutId = R.layout.item_locmenu_group_setting_muzo2;
                    convertView = LayoutInflater.from(context).inflate(
                            AppConfig.muzoStyle ? muzoLayoutId : R.layout.item_locmenu_group_setting, null);
                    holder.groupLayout = (RelativeLayout)convertView.findViewById(R.id.vlayout);
                    holder.groupTitle = (TextView)convertView.findViewById(R.id.vgroup);
                    holder.groupList = (ExpendListView)convertView.findViewById(R.id.vlist);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupViewHolder)convertView.getTag();
                }
                // Title styling is set on every bind, not only when the view is inflated, because
                // a recycled view keeps whatever was set on it before.
                holder.groupTitle.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                holder.groupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.appResources.getDimension(R.dimen.font_14));
                holder.groupTitle.setTextColor(context.getResources().getColor(R.color.prog_gray));
                if (AppConfig.muzoStyle) {
                    View emptyView = convertView.findViewById(R.id.empty_view);
                    if(emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    holder.groupTitle.setPadding(context.getResources().getDimensionPixelSize(R.dimen.width_18), 0, 0, 0);
                }else{
                    RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.groupTitle.getLayoutParams();
                    titleParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.width_10);
                    holder.groupTitle.setLayoutParams(titleParams);
                }
                if(AppConfig.muzoStyle){
                    holder.groupList.setDividerHeight(0);
                    View line = convertView.findViewById(R.id.vline);
                    if(line!=null){
                        line.setBackgroundColor(ThemeColors.titleTextColor);
                        line.setAlpha(0.1f);
                        line.setVisibility(View.GONE);
                    }
                }
                LocalMusicItem groupItem = (LocalMusicItem) items.get(position);
                holder.groupList.setSelector(new ColorDrawable(Color.TRANSPARENT));
                String title = groupItem.title;
                // A null or empty title hides the header, so the group shows only its rows.
                if(title == null || title.length() == 0) {
                    holder.groupTitle.setVisibility(View.GONE);
                } else {
                    holder.groupTitle.setVisibility(View.VISIBLE);
                    holder.groupTitle.setText(groupItem.title);
                }
                // A new adapter is built on each bind around this group's subItems list, so the
                // nested list always shows the sub-items of the current position.
                final SwitchMenuAdapter adapter = new SwitchMenuAdapter(context);
                adapter.setItems(groupItem.subItems);
                adapter.setListener(new SwitchMenuAdapter.OnSwitchChangeListener() {
                    @Override
                    public void onSwitchChanged(int pos, List items) {
                        // Passes on the switch row position and the nested adapter's list, which
                        // is this group's subItems.
                        if(listener != null){
                            listener.onSubItemClick(pos, items);
                        }
                    }
                });

                holder.groupList.setAdapter(adapter);

            }

            break;

            // Unlike case 0, this branch always inflates the base layout whatever muzoStyle is,
            // and it leaves groupLayout unset.
            case 1: {
                GroupViewHolder holder = null;
                if(convertView == null) {
                    holder = new GroupViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_locmenu_group_setting, null);
                    holder.groupTitle = (TextView)convertView.findViewById(R.id.vgroup);
                    holder.groupList = (ExpendListView)convertView.findViewById(R.id.vlist);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupViewHolder)convertView.getTag();
                }
                holder.groupTitle.setTextColor(context.getResources().getColor(R.color.white));
                if (AppConfig.muzoStyle) {
                    holder.groupList.setDividerHeight(0);
                    View line = convertView.findViewById(R.id.vline);
                    if(line!=null){
                        line.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_9B9B9B));
                    }
                }
                holder.groupList.setSelector(WAApplication.instance.getResources().getDrawable(R.drawable.select_playing_item_bg));
                final LocalMusicItem groupItem = (LocalMusicItem) items.get(position);

                String title = groupItem.title;
                // An empty title shrinks the header to the width_5 height instead of hiding it,
                // which keeps a small gap above the rows. A non-empty title uses the width_80
                // height and shows the text.
                if(title == null || title.length() == 0) {
                    RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.groupTitle.getLayoutParams();
                    titleParams.height = (int)WAApplication.instance.getResources().getDimension(R.dimen.width_5);
                    holder.groupTitle.setLayoutParams(titleParams);
                } else {
                    RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.groupTitle.getLayoutParams();
                    titleParams.height = (int)WAApplication.instance.getResources().getDimension(R.dimen.width_80);
                    holder.groupTitle.setLayoutParams(titleParams);
                    holder.groupTitle.setText(groupItem.title);
                }
                MoreMenuAdapter moreAdapter = new MoreMenuAdapter(context);
                moreAdapter.setItems(groupItem.subItems);
                moreAdapter.setListener(new MoreMenuAdapter.OnMoreClickListener() {
                    @Override
                    public void onMoreClick(int pos, MainItem item) {
                        boolean isExpanded = groupItem.expanded;
                    }
                });
                holder.groupList.setAdapter(moreAdapter);
                // Row taps report i, the row's index within this group's subItems, not the outer
                // group position. So the first row of any type-1 group reports 0.
                holder.groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if(listener != null) {
                            listener.onGroupClick(i);
                        }
                    }
                });
            }

            break;

            // getItemViewType only returns 0 or 1, so this branch is not reached.
            default: {
                return null;
            }
        }

        return convertView;
    }

    /**
     * Caches a group row's child views. groupLayout is filled only by the type-0 branch.
     */
    class GroupViewHolder {
        RelativeLayout groupLayout = null;
        public TextView groupTitle = null;
        public ExpendListView groupList = null;
    }
}

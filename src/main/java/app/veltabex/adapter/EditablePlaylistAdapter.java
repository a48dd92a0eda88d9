/*
 * Binds playlist entries to list rows in one of two layouts, chosen by an adapter-wide edit flag.
 * The browse layout has up to four cover slots, a track count and a duration, while the edit
 * layout has one icon and a delete label. The caller fills the list with setData, toggles
 * setEditMode and registers the item, edit and delete listeners. getView picks the layout from
 * getItemViewType, reuses cached views through the ItemHolder in the row tag, and reports taps by
 * position. In edit mode each entry's bClickedDel flag decides whether the icon or the delete
 * label shows.
 */
package app.veltabex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources3.ResourceUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.VeltabexPlaylistItem;
import com.galsaza.utils.TimeFormatUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

    public class EditablePlaylistAdapter extends BaseVeltabexAdapter {
        /**
         * The three listeners may stay null. Each tap handler checks for null only when clicked,
         * so a listener set after binding still receives taps.
         */
        OnItemClickListener itemClickListener;
        OnDeleteListener deleteListener;
        OnEditListener editListener;
        private Context context = null;
        /**
         * Holds VeltabexPlaylistItem entries. getView casts every element, so an element of any other
         * type fails when its row is bound.
         */
        private List items = new ArrayList();
        private Fragment fragment;

        /**
         * Read by getItemViewType for every position, so all rows share one layout at a time.
         */
        private boolean editMode = false;

        public EditablePlaylistAdapter(Context context, Fragment fragment) {
            this.context = context;
            this.fragment = fragment;
        }

        public List getData() {
            return items;
        }

        /**
         * Replaces the list reference without notifying the list view. A null list is reported by
         * getCount as zero rows.
         */
        public void setData(List items) {
            this.items = items;
        }

        /**
         * Only stores the flag. Rows already built keep their layout until they are bound again.
         */
        public void setEditMode(boolean active) {
            editMode = active;
        }

        public void setOnDeleteListener(OnDeleteListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the element. Callers reach elements through getData.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the list keep browse rows and edit rows apart when it hands back
            // recycled views.
            return 2;
        }

        // 0 = normal layout, 1 = edit layout
        @Override
        public int getItemViewType(int position) {
            int itemType = 0;
            if (editMode) {
                itemType = 1;
            }
            return itemType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;

            // The type decides which layout is inflated and which holder fields get filled. Browse
            // rows fill icon1 to icon4, while edit rows fill icon1 and deleteText only.
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case 0:
                        holder = new ItemHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_veltabex_playlist, null);
                        holder.rootView = convertView;
                        holder.icon1 = convertView.findViewById(R.id.vicon1);
                        holder.icon2 = convertView.findViewById(R.id.vicon2);
                        holder.icon3 = convertView.findViewById(R.id.vicon3);
                        holder.icon4 = convertView.findViewById(R.id.vicon4);
                        holder.titleText = convertView.findViewById(R.id.vtitle);
                        holder.descText = convertView.findViewById(R.id.vdesc);
                        holder.tracksText = convertView.findViewById(R.id.vtxt1);
                        holder.durationText = convertView.findViewById(R.id.vtxt2);
                        break;
                    case 1:
                        holder = new ItemHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_veltabex_playlist_edit, null);
                        holder.rootView = convertView;
                        holder.icon1 = convertView.findViewById(R.id.vicon1);
                        holder.titleText = convertView.findViewById(R.id.vtitle);
                        holder.descText = convertView.findViewById(R.id.vdesc);
                        holder.tracksText = convertView.findViewById(R.id.vtxt1);
                        holder.durationText = convertView.findViewById(R.id.vtxt2);
                        holder.deleteText = convertView.findViewById(R.id.vtxt3);
                        break;
                }
                // The holder is stored in the tag so that a recycled row of the same type skips
                // the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // A null list leaves the row unfilled instead of failing on get.
            if (items != null) {
                // The title, owner, track count and duration are bound the same way for both
                // layouts, before the layout-specific part begins.
                final VeltabexPlaylistItem pi = (VeltabexPlaylistItem) items.get(position);
                holder.titleText.setText(pi.name);
                holder.titleText.setTextColor(ThemeColors.titleTextColor);
                // Java string concatenation turns a null owner_name into "By null".
                holder.descText.setText("By " + pi.owner_name);
                holder.descText.setTextColor(ThemeColors.hintTextColor);
                holder.tracksText.setText(pi.tracks_count);
                // The track-count icon is tinted with the title color and given its minimum size
                // as bounds, because setCompoundDrawables draws a drawable only within bounds
                // already set.
                Drawable icon1 = ResourceUtils.getTintedDrawable("sourcemanage_veltabex_015_default", ThemeColors.titleTextColor);
                if (icon1 != null) {
                    icon1.setBounds(0, 0, icon1.getMinimumWidth(), icon1.getMinimumHeight());
                    holder.tracksText.setCompoundDrawables(icon1, null, null, null);
                }
                // A zero duration clears both the icon and the text, so a recycled row does not
                // keep the previous entry's duration.
                if (pi.getDuration() != 0) {
                    Drawable icon2 = ResourceUtils.getTintedDrawable("sourcemanage_veltabex_016_default", ThemeColors.titleTextColor);
                    if (icon2 != null) {
                        icon2.setBounds(0, 0, icon2.getMinimumWidth(), icon2.getMinimumHeight());
                        holder.durationText.setCompoundDrawables(icon2, null, null, null);
                    }
                    holder.durationText.setText(TimeFormatUtils.formatDuration(pi.getDuration()));
                } else {
                    holder.durationText.setCompoundDrawables(null, null, null, null);
                    holder.durationText.setText("");
                }
                // The browse-mode covers below are bound only when image_large is non-null; the
                // edit-mode click wiring always runs.
                if (pi.image_large == null && type == 0) {
                    return convertView;
                }
                if (type == 0) {
                    // Entries map in order to icon1..icon4, and entries past the fourth are
                    // ignored. A blank URL hides its slot. For example, {"a", "", "c"} shows icon1
                    // and icon3, and hides icon2 and icon4.
                    for (int i = 0; i < 4; i++) {
                        String url = i < pi.image_large.length ? pi.image_large[i] : "";
                        if (i == 0) {
                            if (StringUtils.isBlank(url)) {
                                holder.icon1.setVisibility(View.GONE);
                            } else {
                                holder.icon1.setVisibility(View.VISIBLE);
                                loadCover(fragment, holder.icon1, url);
                            }
                        } else if (i == 1) {
                            if (StringUtils.isBlank(url)) {
                                holder.icon2.setVisibility(View.GONE);
                            } else {
                                holder.icon2.setVisibility(View.VISIBLE);
                                loadCover(fragment, holder.icon2, url);
                            }
                        } else if (i == 2) {
                            if (StringUtils.isBlank(url)) {
                                holder.icon3.setVisibility(View.GONE);
                            } else {
                                holder.icon3.setVisibility(View.VISIBLE);
                                loadCover(fragment, holder.icon3, url);
                            }
                        } else if (i == 3) {
                            if (StringUtils.isBlank(url)) {
                                holder.icon4.setVisibility(View.GONE);
                            } else {
                                holder.icon4.setVisibility(View.VISIBLE);
                                loadCover(fragment, holder.icon4, url);
                            }
                        }
                    }
                } else if (type == 1) {
                    // A set bClickedDel hides icon1 and shows the delete label. An unset flag does
                    // the reverse, so both views are reset on every bind.
                    if (pi.bClickedDel) {
                        holder.icon1.setVisibility(View.GONE);
                        holder.deleteText.setVisibility(View.VISIBLE);
                    } else {
                        holder.icon1.setVisibility(View.VISIBLE);
                        holder.deleteText.setVisibility(View.GONE);
                    }

                    // Tapping the icon calls onDelete for the position, while tapping the delete
                    // label calls onEdit. Each reaches only a listener that is set.
                    holder.icon1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (deleteListener != null) {
                                deleteListener.onDelete(position);
                            }
                        }
                    });

                    holder.deleteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (editListener != null) {
                                editListener.onEdit(position);
                            }
                        }
                    });

                    // The whole-row tap is attached only in edit mode. No row click handler is set
                    // for browse rows here.
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(position);
                            }
                        }
                    });

                }
            }
            return convertView;
        }

        /**
         * Stores the reference that the edit-mode row tap handler reads at click time.
         * setOnEditListener below works the same way for the delete label.
         */
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public void setOnEditListener(OnEditListener editListener) {
            this.editListener = editListener;
        }

        /**
         * Caches one row's views. Fields that the current layout does not contain stay null, so
         * code for one view type must not touch the other type's fields.
         */
        public class ItemHolder {
            View rootView = null;
            public ImageView icon1, icon2, icon3, icon4;
            public TextView titleText, descText;
            public ImageView icon5;
            public TextView tracksText, durationText;
            public TextView deleteText;

            public ItemHolder() {
                icon1 = null;
                icon2 = null;
                icon3 = null;
                icon4 = null;
                titleText = null;
                descText = null;
                icon5 = null;
                tracksText = null;
                durationText = null;
            }
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        public interface OnEditListener {
            void onEdit(int position);
        }

        public interface OnDeleteListener {
            void onDelete(int position);
        }

    }

/*
 * Binds playlist search results to list rows showing name, owner, track count, duration and a
 * single cover, and reports a row tap by its position to a registered listener. Rows come from the
 * list given to setData. getView casts each element to SearchPlaylistsItem, reuses cached views
 * through an ItemHolder in the row tag, and passes the first image_300 URL to the inherited
 * loadCover.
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
import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.search.SearchPlaylistsItem;
import com.galsaza.utils.TimeFormatUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

    public class PlaylistSearchAdapter extends BaseVeltabexAdapter {
        private Context context = null;
        private Fragment fragment;
        /**
         * Starts empty and is replaced by setData. getCount reports a null list as zero rows, and
         * any element that is not a SearchPlaylistsItem fails the cast when its row is bound.
         */
        private List items = new ArrayList();
        /**
         * May stay null. The row tap handler checks it at click time, so it can be set before or
         * after binding.
         */
        OnPlaylistClickListener clickListener;


        public PlaylistSearchAdapter(Context context, Fragment fragment) {
            this.context = context;
            this.fragment = fragment;
        }

        public void setData(List items) {
            this.items = items;
        }

        public void setOnItemClickListener(OnPlaylistClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the list element.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated with no parent and its views are cached in an ItemHolder set
            // as the tag. A recycled row takes the holder from the tag.
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_veltabex_search_playlists, null);
                holder.rootView = convertView;
                holder.icon = convertView.findViewById(R.id.vicon);
                holder.titleText = convertView.findViewById(R.id.vtxt1);
                holder.ownerText = convertView.findViewById(R.id.vtxt2);
                holder.tracksText = convertView.findViewById(R.id.vtxt3);
                holder.durationText = convertView.findViewById(R.id.vtxt4);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            final SearchPlaylistsItem ai = (SearchPlaylistsItem) items.get(position);
            holder.titleText.setText(ai.name);
            holder.titleText.setTextColor(ThemeColors.titleTextColor);
            holder.ownerText.setText("By "+ai.owner_name);
            holder.ownerText.setTextColor(ThemeColors.hintTextColor);
            holder.tracksText.setText(ai.tracks_count);
            holder.tracksText.setTextColor(ThemeColors.hintTextColor);

            // The duration is read from the field directly. Zero shows an empty label, and the
            // hint color is applied after either branch.
            if(ai.duration != 0){
                holder.durationText.setText(TimeFormatUtils.formatDuration(ai.duration));
            }else {
                holder.durationText.setText("");
            }
            holder.durationText.setTextColor(ThemeColors.hintTextColor);

            // Both icons use the title-color tint. When a drawable comes back null, no call is
            // made and the row keeps whatever compound drawable it already had.
            Drawable icon1 = ResourceUtils.getTintedDrawable("sourcemanage_veltabex_015_default", ThemeColors.titleTextColor);
            if (icon1 != null) {
                holder.tracksText.setCompoundDrawables(icon1, null, null, null);
            }
            Drawable icon2 = ResourceUtils.getTintedDrawable("sourcemanage_veltabex_016_default", ThemeColors.titleTextColor);
            if (icon2 != null) {
                holder.durationText.setCompoundDrawables(icon2, null, null, null);
            }

            // Only the first image_300 entry is used. A null or empty array skips loading and
            // clears the icon.
            if (ai.image_300 != null && ai.image_300.length > 0) {
                String url = ai.image_300[0];
                loadCover(fragment, holder.icon, url);
            } else {
                holder.icon.setImageDrawable(null);
            }
            // A fresh listener on each bind makes a recycled row report its current position.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPlaylistClick(position);
                    }
                }
            });

            return convertView;
        }

        public interface OnPlaylistClickListener{
            void onPlaylistClick(int position);
        }


        public class ItemHolder {
            View rootView = null;
            public ImageView icon;
            public TextView titleText=null, ownerText = null;
            public TextView tracksText=null, durationText=null;
        }

    }

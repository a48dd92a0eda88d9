/*
 * Binds artist search results to list rows showing the artist's name, an album count and a
 * picture, and reports a row tap by its position to a registered listener. Rows are filled from
 * the list given to setData. getView casts each element to SearchArtistsItem, reuses cached views
 * through an ItemHolder kept in the row tag, and hands the picture URL to the inherited loadCover.
 */
package app.veltabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources3.ResourceUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.search.SearchArtistsItem;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

    public class ArtistSearchAdapter extends BaseVeltabexAdapter  {
        private Context context = null;
        private List items = new ArrayList();
        private Fragment fragment;
        /**
         * May stay null. The tap handler checks it at click time, so it can be registered before
         * or after rows are bound.
         */
        OnArtistClickListener clickListener;


        public ArtistSearchAdapter(Context context, Fragment fragment) {
            this.context = context;
            this.fragment = fragment;
        }

        public List getData() {
            return items;
        }

        public void setData(List items) {
            this.items = items;
        }

        public void setOnItemClickListener(OnArtistClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the list element. Callers read elements through getData.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated without a parent and its views are cached in an ItemHolder set
            // as the tag. A recycled row reads that holder back instead of searching its views
            // again.
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_veltabex_search_artist, null);
                holder.rootView = convertView;
                holder.icon = convertView.findViewById(R.id.vicon);
                holder.nameText = convertView.findViewById(R.id.vtxt1);
                holder.albumCountText = convertView.findViewById(R.id.vtxt2);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            final SearchArtistsItem ai = (SearchArtistsItem) items.get(position);
            holder.nameText.setTextColor(ThemeColors.titleTextColor);
            holder.nameText.setText(ai.name);
            // albums_count arrives as a string. A blank value leaves the count at 0, while a
            // non-blank value that is not a whole number makes Integer.parseInt throw
            // NumberFormatException. For example, "7" gives 7.
            int albumCount = 0;
            if(!StringUtils.isBlank(ai.albums_count)){
                albumCount = Integer.parseInt(ai.albums_count);
            }
            holder.albumCountText.setTextColor(ThemeColors.hintTextColor);
            // Counts of 0 and 1 use the veltabex_album string and larger counts use veltabex_Albums,
            // both lowercased. For example, 1 gives "1 " followed by the singular word, and 12
            // gives "12 " followed by the plural.
            holder.albumCountText.setText(albumCount+" "+(albumCount <= 1 ? ResourceUtils.getString("veltabex_album").toLowerCase() : ResourceUtils.getString("veltabex_Albums").toLowerCase()));
            loadCover(fragment, holder.icon, ai.picture);

            // Rebinding the listener on each call keeps a recycled row pointing at its current
            // position.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onArtistClick(position);
                    }
                }
            });

            return convertView;
        }

        public interface OnArtistClickListener {
            void onArtistClick(int position);
        }

        public class ItemHolder {
            View rootView = null;
            public ImageView icon;
            public TextView nameText = null, albumCountText = null;
        }

    }

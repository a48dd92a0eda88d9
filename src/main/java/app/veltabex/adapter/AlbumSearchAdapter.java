/*
 * Binds album search results to list rows, each showing the title, the artist name, a hi-res badge
 * and a cover, and reports a row tap by its position to a registered listener. The caller supplies
 * the list through setData and the listener through setOnItemClickListener. getView then casts
 * each element to SearchAlbumsItem, reuses a recycled row's holder from its tag, and passes the
 * fragment, the cover view and the large image URL to the inherited loadCover.
 */
package app.veltabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.search.SearchAlbumsItem;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

    public class AlbumSearchAdapter extends BaseVeltabexAdapter {
        private Context context = null;
        private Fragment fragment;
        private List items = new ArrayList();
        /**
         * Package-private and may stay null. Each row's tap handler reads it at click time, so a
         * listener set after rows are bound still receives taps.
         */
        OnAlbumClickListener clickListener;

        public AlbumSearchAdapter(Context context, Fragment fragment) {
            this.context = context;
            this.fragment = fragment;
        }

        public List getData() {
            return items;
        }

        public void setData(List items) {
            this.items = items;
        }

        public void setOnItemClickListener(OnAlbumClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the list element. Callers reach the element through
            // getData.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row inflates the layout with no parent and caches its child views in an
            // ItemHolder stored as the view tag. A recycled row takes that holder back from the
            // tag and skips the lookups.
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_veltabex_search_album, null);
                holder.rootView = convertView;
                holder.icon = convertView.findViewById(R.id.vicon);
                holder.titleText = convertView.findViewById(R.id.vtxt1);
                holder.artistText = convertView.findViewById(R.id.vtxt2);
                holder.hiResBadge = convertView.findViewById(R.id.hi_res);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            final SearchAlbumsItem ai = (SearchAlbumsItem) items.get(position);
            holder.titleText.setText(ai.title);
            holder.titleText.setTextColor(ThemeColors.titleTextColor);
            holder.artistText.setTextColor(ThemeColors.hintTextColor);
            holder.artistText.setText(ai.artist_name);
            // INVISIBLE rather than GONE keeps the space the badge occupies whether or not the
            // album is hi-res.
            if(ai.hires){
                holder.hiResBadge.setVisibility(View.VISIBLE);
            }else {
                holder.hiResBadge.setVisibility(View.INVISIBLE);
            }
            loadCover(fragment, holder.icon, ai.image_large);

            // A new listener is set on every bind, so a recycled row reports its current position,
            // not the one it was first built for.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAlbumClick(position);
                    }
                }
            });

            return convertView;
        }

        public interface OnAlbumClickListener {
            void onAlbumClick(int position);
        }


        public class ItemHolder {
            View rootView = null;
            public ImageView icon,  hiResBadge;
            public TextView titleText = null;
            public TextView artistText = null;

            public ItemHolder() {
                icon = null;
                titleText = null;
                artistText = null;
            }


            public TextView extraText1 = null;
            public TextView extraText2 = null;
        }

    }

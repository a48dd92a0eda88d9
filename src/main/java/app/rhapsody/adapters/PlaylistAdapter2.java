/*
 * Binds a list of playlists to rows that show a cover image, name, description and a line of
 * hashtags. setItems replaces the backing list and triggers a redraw; getCount follows its size,
 * and getView casts each element to Playlists, so the list must hold only that type. Each cover
 * URL is built from the playlist id and loaded through the inherited loadCroppedImage, using the
 * fragment passed to the constructor. Rows are recycled through a holder stored in the view tag.
 */
package app.rhapsody.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Tag;

import config.ThemeColors;

import java.util.List;

public class PlaylistAdapter2 extends BaseRhapsodyAdapter {

    /**
     * Raw list whose elements getView casts to Playlists; null means no rows.
     */
    private List items = null;
    /**
     * Handed to the inherited image-loading call on every bind.
     */
    private Fragment fragment = null;
    private LayoutInflater inflater = null;

    public PlaylistAdapter2(Fragment fragment) {
        this.inflater = LayoutInflater.from(WAApplication.instance);
        this.fragment = fragment;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for rows before setItems
        // supplies data.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // No row object is exposed here; callers read row data from the list they passed to
        // setItems.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaylistHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_playlist_item,
                    null);
            holder = new PlaylistHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.vimg);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.including = (TextView) convertView
                    .findViewById(R.id.tv_including);
            holder.tags = (TextView) convertView.findViewById(R.id.tv_tags);

            convertView.setTag(holder);
        } else {
            holder = (PlaylistHolder) convertView.getTag();
        }

        Playlists playlists = (Playlists) items.get(position);
        // The playlist id fills the single %s slot of a fixed image-server path.
        String imageUrl = String.format(
                "https://api.torraria.com/imageserver/v2/playlists/%s/albums/images/500x500.jpeg?montage=3x1",
                playlists.id);
        // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        loadCroppedImage(fragment, imageUrl, holder.image);
        holder.name.setText(playlists.name);
        // Colors are applied on every bind, so each row uses the theme values current when it is
        // bound.
        holder.name.setTextColor(ThemeColors.titleTextColor);
        holder.including.setTextColor(ThemeColors.hintTextColor);
        holder.tags.setTextColor(ThemeColors.hintTextColor);
        holder.including.setText(playlists.description);
        // Tags are joined with no separator, so tags "Rock" and "Pop" give "#Rock#Pop". The text
        // is cleared when no tag exists.
        if (playlists.tags != null && playlists.tags.size() > 0) {
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < playlists.tags.size(); i++) {
                buff.append("#" + playlists.tags.get(i).name);
            }
            holder.tags.setText(buff);
        } else {
            holder.tags.setText("");
        }
        return convertView;
    }

    private class PlaylistHolder {
        public ImageView image;
        public TextView name;
        public TextView including;
        public TextView tags;
    }
}

/*
 * Shows post rows made of an image and a name, optionally capped at a maximum number of rows set
 * through setLimit. setPosts swaps in a new list and redraws. getCount combines the list size with
 * the cap. getView casts each element to Posts and loads its image URL through the inherited
 * loadImage.
 */
package app.rhapsody.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Posts;

import config.ThemeColors;

import java.util.List;

public class PostAdapter extends BaseRhapsodyAdapter {

    private List items = null;
    private LayoutInflater inflater = null;
    private Fragment fragment = null;
    /**
     * Any negative value means no cap.
     */
    private int limit = -1;

    public PostAdapter(Fragment fragment) {
        this.inflater = LayoutInflater.from(WAApplication.instance);
        this.fragment = fragment;
    }

    /**
     * Does not request a redraw, so a new cap shows only when the list is next redrawn, for
     * example after setPosts.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPosts(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With a cap of 4, ten posts give 4 rows and three posts give 3; a cap of 0 gives no rows
        // at all.
        if (this.limit < 0)
            return items == null ? 0 : items.size();

        return items == null ? 0
                : items.size() > limit ? limit : items.size();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PostHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_posts_item, null);
            holder = new PostHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.vimg);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.relayout1);
            convertView.setTag(holder);
        } else {
            holder = (PostHolder) convertView.getTag();
        }

        Posts post = (Posts) items.get(position);
        loadImage(fragment, post.image, holder.image);
        
        // Reset on every bind, so a recycled row shows a transparent background whatever the
        // layout defines.
        holder.container.setBackgroundColor(Color.TRANSPARENT);
        holder.name.setTextColor(ThemeColors.titleTextColor);
        holder.name.setText(post.name);

        return convertView;
    }

    private class PostHolder {
    	RelativeLayout container;
        ImageView image;
        TextView name;
    }
}

/*
 * Shows tag chips with a tinted background, built from a list and an optional row cap given at
 * construction. getCount applies the cap. getView casts each element to Tag and, when a listener
 * is set, attaches a click handler that reports the position and the whole list.
 */
package app.rhapsody.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Tag;

import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.List;

public class TagAdapter extends BaseAdapter {

    private List tags = null;
    private int limit = -1;
    private LayoutInflater inflater = null;

    OnTagClickListener listener;

    /**
     * A negative limit is ignored and leaves -1, which means no cap; a limit of 0 shows no rows.
     */
    public TagAdapter(List tags, int limit) {
        super();
        this.inflater = LayoutInflater.from(WAApplication.instance);
        this.tags = tags;
        if (limit >= 0)
            this.limit = limit;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (limit == -1) {
            return tags == null ? 0 : tags.size();
        }

        // For example, 12 tags with a limit of 8 give 8 rows, and 5 tags with the same limit give
        // 5.
        return tags == null ? 0 : tags.size() > limit ? limit : tags
                .size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TextView textView = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rhapsody_tag_item, null);
            textView = (TextView) convertView.findViewById(R.id.featured_tag);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }

        Tag tag = (Tag) tags.get(position);
        textView.setText(tag.name);


        // Loaded and tinted again for each row bound; if either step yields null, the background
        // from the layout stays.
        Drawable d = ResourceUtils.loadDrawable(WAApplication.instance, 0, "sourcehome_raphsody_004");
        if (d != null) {
            d = ResourceUtils.tintDrawable(WAApplication.instance, d, ThemeColors.titleTextColor);
            if (d != null) {
                textView.setBackground(d);
            }
        }
        textView.setTextColor(ThemeColors.titleTextColor);

        // Rows bound before a listener is set get no click handler until they are bound again.
        if (listener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onTagClick(position, tags);
                }

            });
        }

        return convertView;
    }

    public interface OnTagClickListener {
        void onTagClick(int position, List items);
    }
}

/*
 * Shows similar artists as one row per non-empty category, each row holding a group title and a
 * two-column grid of artists. The constructor sorts the SimilarArtist lists into a name-to-list
 * map plus an ordered list of names. getCount reads the map size, and getView turns a position
 * into a name and then into that category's list. Each bind builds a fresh ArtistListAdapter for
 * the row's grid and wires grid clicks to the listener given to setOnArtistClickListener. That
 * listener is read at click time, so it can be set after the rows are shown.
 */
package app.rhapsody.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.SimilarArtist;
import com.galsaza.view.custom_view.ExpendGridView;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimilarArtistAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * Fixes the display order of the groups, since the map itself keeps no order.
     */
    private List groupNames = null;
    /**
     * Keyed by the same names that groupNames holds; buildGroups adds to both together, so their
     * sizes always match.
     */
    private HashMap groups;
    private Resources resources;
    private Fragment fragment;
    private OnArtistClickListener listener;

    /**
     * similarArtist must not be null, because buildGroups reads its fields directly.
     */
    public SimilarArtistAdapter(Fragment fragment, SimilarArtist similarArtist) {
        this.inflater = LayoutInflater.from(WAApplication.instance);
        this.resources = WAApplication.instance.getResources();
        this.fragment = fragment;
        buildGroups(similarArtist);
    }

    /**
     * Order is fixed as contemporaries, followers, influencers, related, and null or empty
     * categories are skipped. With only followers and related present, position 0 is followers and
     * position 1 is related.
     */
    private void buildGroups(SimilarArtist similarArtist) {
        groups = new HashMap();
        groupNames = new ArrayList();

        if (similarArtist.contemporaries != null
                && similarArtist.contemporaries.size() > 0) {
            groupNames.add("contemporaries");
            groups.put("contemporaries", similarArtist.contemporaries);
        }

        if (similarArtist.followers != null
                && similarArtist.followers.size() > 0) {
            groupNames.add("followers");
            groups.put("followers", similarArtist.followers);
        }

        if (similarArtist.influencers != null
                && similarArtist.influencers.size() > 0) {
            groupNames.add("influencers");
            groups.put("influencers", similarArtist.influencers);
        }

        if (similarArtist.related != null && similarArtist.related.size() > 0) {
            groupNames.add("related");
            groups.put("related", similarArtist.related);
        }
    }
    
    public void setOnArtistClickListener(OnArtistClickListener listener) {
    	this.listener = listener;
    }

    @Override
    public int getCount() {
        // Equals groupNames.size(), because each group is added to both collections.
        return this.groups.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SimilarArtistHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.rhapsody_similar_artist_item, null);
            holder = new SimilarArtistHolder();
            holder.title = (TextView) convertView.findViewById(R.id.vtxt_groupname);
            holder.grid = (ExpendGridView) convertView.findViewById(R.id.vgrid);
            convertView.setTag(holder);
        } else {
            holder = (SimilarArtistHolder) convertView.getTag();
        }

        String name = (String) groupNames.get(position);
        final List artists = (List) groups.get(name);
        
        holder.title.setTextColor(ThemeColors.titleTextColor);
        // The raw key, such as "followers", is shown as the title unchanged.
        holder.title.setText(name);


        // Grid settings are applied again on every bind, recycled rows included.
        holder.grid.setNumColumns(2);
        holder.grid.setHorizontalSpacing(resources
                .getDimensionPixelSize(R.dimen.width_20));
        holder.grid.setVerticalSpacing(0);
        holder.grid.setPadding(resources.getDimensionPixelSize(R.dimen.width_20),
                0, resources.getDimensionPixelSize(R.dimen.width_20), 0);

        // A new adapter per bind replaces whatever the grid showed for the row's previous
        // position.
        ArtistListAdapter adapter = new ArtistListAdapter(fragment);
        adapter.setArtists(artists);
        holder.grid.setAdapter(adapter);
        holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                    long id) {
            	// position here is the cell index within this group's list, not the outer row;
            	// with no listener, clicks do nothing.
            	if ( listener != null ) {
            		Artist artist = (Artist) artists.get(position);
            		listener.onArtistClick(artist);
            	}
            }

        });

        return convertView;
    }

    public static interface OnArtistClickListener {
    	void onArtistClick(Artist artist);
    }
    
    private class SimilarArtistHolder {
        public TextView title;
        public ExpendGridView grid;
    }
}

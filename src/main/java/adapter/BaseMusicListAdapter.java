package adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the adapters that show music lists (favorites, Plex): the list's layout type ("Gallery
 * List", "Nested List", ...) names the row layout their view-holder factory builds.
 */
public abstract class BaseMusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected String listAlias;

    public void setLayoutType(String layoutType) {
        this.listAlias = layoutType;
    }
}

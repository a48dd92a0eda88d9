/*
 * Binds one TuneIn item of a music list to a recycled row view and wires its tap to TuneInActions,
 * passing along the list's TuneIn header when there is one. Subclasses adjust the layout before
 * binding or supply a different subtitle through subtitle().
 */
package tiles;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.linkplaytuneinsdk.bean.TuneInHeader;
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;

import app.tunein.TuneInActions;
import base.BaseViewHolder2;
import p9.ThreadUtils2;
import res.ViewIds;
import v4.AppContext;

/**
 * A TuneIn row: image, title and subtitle. A tap runs the item's action (play, browse or profile).
 */
public class DefaultTileHolder extends BaseViewHolder2 {
    protected final Fragment fragment;
    protected final ImageView imageView;
    protected final TextView titleView;
    protected final TextView subtitleView;

    public DefaultTileHolder(Fragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        // Views are looked up once here. Any of them is null when the inflated layout lacks its
        // id, which bind checks before each use.
        imageView = itemView.findViewById(ViewIds.trackCover);
        titleView = itemView.findViewById(ViewIds.trackTitle);
        subtitleView = itemView.findViewById(ViewIds.trackSubtitle);
    }

    @Override
    public void bind(LPPlayMusicList list, int position) {
        // Rows with no data, an index past the end or a non-TuneIn item are left untouched and
        // keep whatever they showed before.
        if (list == null || list.getList() == null || position >= list.getList().size()) return;
        if (!(list.getList().get(position) instanceof TuneInPlayItem)) return;
        TuneInPlayItem item = (TuneInPlayItem) list.getList().get(position);
        TuneInHeader header = list.getHeader() instanceof TuneInHeader ? (TuneInHeader) list.getHeader() : null;
        if (titleView != null) titleView.setText(item.getTrackName());
        if (subtitleView != null) subtitleView.setText(subtitle(item));
        if (imageView != null) {
            ImageLoader.load(AppContext.context, imageView, item.getTrackImage(), ThreadUtils2.getPlaceholderRes(item), null);
        }
        // The listener is replaced on every bind, so a recycled row acts on the item it now shows.
        itemView.setOnClickListener(v -> TuneInActions.handleItemClick(item, header, fragment));
    }

    protected String subtitle(TuneInPlayItem item) {
        return item.getSubTitle();
    }
}

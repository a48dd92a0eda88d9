/*
 * Fills a list row from one entry of an LPPlayMusicList. The track name goes to the title view;
 * the subtitle view gets the subtitle for TuneIn entries only, and other entries clear it.
 */
package tiles;

import android.view.View;
import android.widget.TextView;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem;

import base.BaseViewHolder2;
import res.ViewIds;

/** A TuneIn prompt: a text with its subtitle, shown as it is; it does nothing on a tap. */
public class PromptTileHolder extends BaseViewHolder2 {
    private final TextView titleView;
    private final TextView subtitleView;

    public PromptTileHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(ViewIds.trackTitle);
        subtitleView = itemView.findViewById(ViewIds.trackSubtitle);
    }

    @Override
    public void bind(LPPlayMusicList list, int position) {
        // A missing list, a position past its end or a null entry returns early and leaves the
        // views as they were last bound.
        if (list == null || list.getList() == null || position >= list.getList().size()) return;
        LPPlayItem item = list.getList().get(position);
        if (item == null) return;
        if (titleView != null) titleView.setText(item.getTrackName());
        if (subtitleView != null) {
            // Setting null clears a subtitle left over from an earlier bind of a reused row.
            subtitleView.setText(item instanceof TuneInPlayItem ? ((TuneInPlayItem) item).getSubTitle() : null);
        }
    }
}

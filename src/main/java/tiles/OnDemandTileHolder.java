package tiles;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem;

import app.tunein.TuneInUtils;

/**
 * A TuneIn on-demand row (an episode): as a default row, with the play start date as its subtitle
 * when the item can be played.
 */
public class OnDemandTileHolder extends DefaultTileHolder {

    public OnDemandTileHolder(Fragment fragment, View itemView) {
        super(fragment, itemView);
    }

    @Override
    protected String subtitle(TuneInPlayItem item) {
        if (item.getActions() != null && item.getActions().getPlay() != null) {
            return TuneInUtils.normalizeDateText(item.getActions().getPlay().getStartTime());
        }
        return item.getSubTitle();
    }
}

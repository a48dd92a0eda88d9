package tiles;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;

/**
 * A TuneIn cell: image, title and subtitle. Outside a grid (a horizontal row) a cell is one column
 * wide. A tap runs the item's action.
 */
public class GalleryTileHolder extends DefaultTileHolder {

    public GalleryTileHolder(Fragment fragment, View itemView) {
        super(fragment, itemView);
    }

    @Override
    public void bind(LPPlayMusicList list, int position) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams != null && !(layoutParams instanceof GridLayoutManager.LayoutParams)) {
            layoutParams.width = TabletUtils.INSTANCE.getColumnWidth();
        }
        super.bind(list, position);
    }
}

/*
 * Binds a shortcut tile that shows a title and, when the item carries a drawable resource id, an
 * icon. On tap, a tile with no icon resource opens FragTidalIndex with playItem.clone(). Otherwise
 * a my-music item opens FragTidalMyMusic with the item itself. An empty path opens
 * FragTidalAccount, and any other path opens FragTidalIndex with a clone.
 */
package app.tidal.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidalui.page.FragTidalAccount;
import com.zentalia.lpmstidalui.page.FragTidalIndex;
import com.zentalia.lpmstidalui.page.FragTidalMyMusic;

import res.ViewIds;
import base.BaseViewHolder2;

public class TidalShortcutHolder extends BaseViewHolder2 {
    private ImageView iconImage;
    private TextView titleText;
    private View rootView;
    /**
     * Host fragment that navigation replaces; bind does nothing while it is null.
     */
    private Fragment fragment;

    public TidalShortcutHolder(Fragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.iconImage = (ImageView) itemView.findViewById(ViewIds.gridImage);
        this.titleText = (TextView) itemView.findViewById(ViewIds.gridTitle);
        this.rootView = itemView;
    }

    @Override
    public void bind(LPPlayMusicList playMusicList, int position) {
        // Also guards an out-of-range position: with 4 items, position 4 returns before get is
        // reached.
        if (playMusicList == null || playMusicList.getList() == null || playMusicList.getList().size() <= position || this.fragment == null) {
            return;
        }
        final TidalPlayItem playItem = (TidalPlayItem) playMusicList.getList().get(position);
        // A null entry leaves the tile untouched.
        if (playItem == null) {
            return;
        }
        this.titleText.setText(playItem.getTrackName());
        // A resource id of 0 means no icon; the view is hidden so a recycled tile does not keep an
        // old one.
        if (playItem.getImageRes() != 0) {
            this.iconImage.setVisibility(View.VISIBLE);
            this.iconImage.setImageResource(playItem.getImageRes());
        } else {
            this.iconImage.setVisibility(View.GONE);
        }
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tiles without an icon skip the checks below and go straight to the index page.
                if (playItem.getImageRes() == 0) {
                    FragTidalIndex tidalIndexFragment = new FragTidalIndex();
                    tidalIndexFragment.setPlayItem(playItem.clone());
                    FragmentNavigator.replaceFragment(TidalShortcutHolder.this.fragment, tidalIndexFragment, true);
                    return;
                }
                // The my-music flag is tested before the path, so a my-music item with an empty
                // path still opens the my-music page, not the account page.
                if (playItem.isMyMusicItem()) {
                    FragTidalMyMusic myMusicFragment = new FragTidalMyMusic();
                    myMusicFragment.setPlayItem(playItem);
                    FragmentNavigator.replaceFragment(TidalShortcutHolder.this.fragment, myMusicFragment, true);
                } else if (TextUtils.isEmpty(playItem.getPath())) {
                    FragmentNavigator.replaceFragment(TidalShortcutHolder.this.fragment, new FragTidalAccount(), true);
                } else {
                    FragTidalIndex tidalIndexFragment = new FragTidalIndex();
                    tidalIndexFragment.setPlayItem(playItem.clone());
                    FragmentNavigator.replaceFragment(TidalShortcutHolder.this.fragment, tidalIndexFragment, true);
                }
            }
        });
    }
}

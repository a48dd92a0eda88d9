/*
 * List row of type 1 for a NAS media server. It shows the server's friendly name and uses Glide to
 * load the server's avatar image into the icon view.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.item;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.youth.banner.R;

public class HomeMusicNasServerItem extends HomeMusicShareItem<NasServer> {

    public HomeMusicNasServerItem(NasServer serverInfo) {
        super(serverInfo);
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public void convert(BaseViewHolder helper, NasServer nasServer) {
        helper.setText(R.id.title, nasServer.getFriendlyName());
        // Server rows hide the subtitle and bottom divider of the shared icon row layout.
        helper.setGone(com.galsaza.AudioPro.R.id.subTitle, true);
        helper.setGone(com.galsaza.AudioPro.R.id.bottomLine, true);
        ImageView img = helper.getView(R.id.icon);
        // Glide shows the default media server mipmap until the avatar URL loads. The request is
        // tied to the image view's context, so it follows that context's lifecycle.
        Glide.with(img.getContext())
                .load(nasServer.getAvatarUrl())
                .placeholder(com.galsaza.AudioPro.R.mipmap.lpms_media_server_default)
                .into(img);
    }

}

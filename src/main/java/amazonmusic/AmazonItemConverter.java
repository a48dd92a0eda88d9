package amazonmusic;

import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayHeader;
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources2.AppDatabase;

/**
 * Turns one Amazon Music entry of a list into a one-item music list under a copy of the list's
 * header. For play, the copy keeps the list's title and type; otherwise (a menu for the entry) it
 * describes the entry itself: its id, title, type, cover, and the entry as father item.
 */
public class AmazonItemConverter {
    private static final AmazonItemConverter instance = new AmazonItemConverter();

    public static AmazonItemConverter getInstance() {
        return instance;
    }

    public LPPlayMusicList convert(AmazonPlayHeader header, AmazonPlayItem item, boolean forPlay) {
        AmazonPlayHeader copy = header == null ? null : JsonUtils.fromJson(JsonUtils.toJson(header), AmazonPlayHeader.class);
        if (copy == null) {
            copy = new AmazonPlayHeader();
            copy.setMediaSource("Prime");
            copy.setMediaType("SONGLIST-NETWORK");
        }
        if (!forPlay && item != null) {
            copy.setHeadId(item.getTrackId());
            copy.setHeadTitle(item.getTrackName());
            copy.setHeadType(item.getItemType());
            copy.setImageUrl(item.getTrackImage());
            copy.setFatherPlayItem(item);
        }
        LPPlayMusicList list = new LPPlayMusicList();
        list.setAccount(AppDatabase.getInstance().getAccount());
        list.setHeader(copy);
        List<LPPlayItem> items = new ArrayList<>();
        if (item != null) {
            items.add(item);
        }
        list.setList(items);
        return list;
    }
}

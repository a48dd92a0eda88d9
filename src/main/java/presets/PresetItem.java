package presets;

import android.text.TextUtils;

import com.galsaza.view.pagesmsccontent.menu_favorites.bean.PresetPlayItem;

/**
 * One preset slot of a speaker: the name shown, the source (service or queue name, e.g.
 * "MyFavouriteQueue" or "Tidal"), its type, the art, the play url with its metadata, and whether it
 * is a radio station. A blank name is an empty slot.
 */
public class PresetItem {

    public String name = "";
    public String source = "";
    public String sourceType = "";
    public String imageUrl = "";
    public String url = "";
    public String metadata = "";
    public boolean isRadio;
    public String detail = "";
    public String content = "";
    /** The alarm's sub id of the track a slot was filled from. */
    public String subId = "";
    public boolean editable = true;

    public boolean isSet() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim());
    }

    /** The slot as a favourites row, the reverse of PresetPlayItem.covert2KeyItem. */
    public PresetPlayItem getPlayItem() {
        PresetPlayItem item = new PresetPlayItem();
        item.setTrackName(name);
        item.setTrackUrl(url);
        item.setTrackImage(imageUrl);
        item.setMetadata(metadata);
        item.setSource(source);
        item.setPlayItemRadioKey(isRadio);
        return item;
    }
}

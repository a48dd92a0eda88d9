/*
 * Lists EpisodeItem rows with title, artist and a formatted duration, highlighting the one the
 * current device is playing. A match needs the device to be on a jalsaLin source with
 * JalsaLinAlbumInfo, and then four fields must agree. A row tap passes its position and the whole
 * episode list to the item action listener from the base adapter.
 */
package app.jalsalin.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.playitem.EpisodeItem;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;

import audio.SourceTypeUtils;

import java.util.List;

import config.ThemeColors;
import org.teleal.cling.model.ModelUtil;

public class EpisodeAdapter extends BaseStationAdapter {
    private List episodes;

    class EpisodeHolder {
        View rootView;
        TextView durationView;
        TextView subtitleView;
        TextView titleView;

        EpisodeHolder() {
        }
    }

    /**
     * This check is stricter than the base station check. artistId must equal StationID, and
     * trackId must equal song_id in string form, so song_id 42 matches trackId "42". trackName and
     * trackArtist must also equal the album title and artist. Any mismatch, or missing album info,
     * gives false.
     */
    protected boolean isPlayingEpisode(EpisodeItem episode) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return false;
        }
        DeviceInfoExt info = device.devInfoExt;
        if (!SourceTypeUtils.isJalsaLinSource(info.getDlnaTrackSource())) {
            return false;
        }
        JalsaLinAlbumInfo stationInfo = null;
        if (info.albumInfo instanceof JalsaLinAlbumInfo) {
            stationInfo = (JalsaLinAlbumInfo) info.albumInfo;
        }
        if (stationInfo == null || !episode.artistId.equals(stationInfo.StationID) || !episode.trackId.equals(stationInfo.song_id + "") || !episode.trackName.equals(stationInfo.title) || !episode.trackArtist.equals(stationInfo.artist)) {
            return false;
        }
        return true;
    }

    public int getCount() {
        return this.episodes == null ? 0 : this.episodes.size();
    }

    /**
     * Returns the position itself boxed as an Integer, not the episode; listeners reach the
     * episodes through the list they are given instead.
     */
    public Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        EpisodeHolder holder;
        if (convertView == null) {
            holder = new EpisodeHolder();
            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.jalsalin_episode_item, null);
            holder.titleView = (TextView) convertView.findViewById(com.youth.banner.R.id.title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
            holder.durationView = (TextView) convertView.findViewById(R.id.duration);
            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (EpisodeHolder) convertView.getTag();
        }
        final EpisodeItem episode = (EpisodeItem) this.episodes.get(position);
        holder.titleView.setText(episode.trackName);
        holder.subtitleView.setText(episode.trackArtist);
        // The cling ModelUtil helper turns the duration into a time string for display.
        holder.durationView.setText(ModelUtil.toTimeString(episode.duration));
        if (isPlayingEpisode(episode)) {
            holder.titleView.setTextColor(ThemeColors.selectedTextColor);
        } else {
            holder.titleView.setTextColor(ThemeColors.primaryTextColor);
        }
        holder.subtitleView.setTextColor(ThemeColors.subtextColor);
        // The click handler is attached only if a listener is set at bind time, and inside it the
        // field is read again when the row is tapped.
        if (itemActionListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemActionListener.onItemAction(position, episodes);
                }
            });
        }

        return convertView;
    }

    public void setEpisodes(List episodes) {
        this.episodes = episodes;
        notifyDataSetChanged();
    }
}

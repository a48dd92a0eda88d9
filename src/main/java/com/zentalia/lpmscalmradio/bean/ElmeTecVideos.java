/*
 * Turns the parsed video catalogue into a play list for the player kit. Gson fills the videos
 * field, using the SerializedName mapping for the one renamed key. getLPPlayMusicList sorts those
 * videos by position, maps each non-null entry to an ElmeTecPlayItem, and flags entries found in
 * ElmeTecVideoManager's stored map of local videos. The sort works in place on the videos field,
 * so a later getVideos call returns the sorted order.
 */
package com.zentalia.lpmscalmradio.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.google.gson.annotations.SerializedName;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmscalmradio.LPMSElmeTecManager;
import com.zentalia.lpmscalmradio.utils.ElmeTecVideoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ElmeTecVideos {

    /**
     * Filled by Gson from the JSON "videos" array; stays null when the key is absent, which
     * getLPPlayMusicList treats like an empty list.
     */
    private List<VideosBean> videos;

    /**
     * Builds a list whose header marks source and media type as "ElmeTec" with the "Video"
     * layout, plus the account from LPMSElmeTecManager. A null or empty videos list yields a
     * list with no items, never a null list. Null entries are skipped.
     */
    public LPPlayMusicList getLPPlayMusicList(String headTitle) {
        LPPlayMusicList lpPlayMusicList = new LPPlayMusicList();
        ElmeTecHeader header = new ElmeTecHeader();
        header.setMediaSource("ElmeTec");
        header.setMediaType("ElmeTec");
        header.setLayoutType("Video");
        header.setHeadTitle(headTitle);
        lpPlayMusicList.setHeader(header);
        lpPlayMusicList.setAccount(LPMSElmeTecManager.getInstance().getAccount());
        List<LPPlayItem> elmeTecPlayItems = new ArrayList<>();
        // Read once from preferences before the loop rather than once per video; keys are video
        // ids and values are the selected flags.
        HashMap<Integer, Boolean> localVideos = ElmeTecVideoManager.getInstance().getLocalVideos();
        if (videos != null && !videos.isEmpty()) {
            // Orders by position ascending, with null entries pushed to the end, for example
            // positions 3, null, 1 become 1, 3, null; the null check here keeps compareTo from
            // being called with a null argument.
            Collections.sort(videos, new Comparator<VideosBean>() {
                @Override
                public int compare(VideosBean a, VideosBean b) {
                    if (a == null || b == null) {
                        // Both null gives 0; only a null returns 1 so it sorts after b, and only b
                        // null returns -1 so a sorts first.
                        return a == b ? 0 : (a == null ? 1 : -1);
                    }
                    return a.compareTo(b);
                }
            });
            for (VideosBean videosBean : videos) {
                if (videosBean != null) {
                    ElmeTecPlayItem playItem = new ElmeTecPlayItem();
                    playItem.setTrackName(videosBean.getName());
                    playItem.setTrackImage(videosBean.getMobile_thumbnail());
                    // The numeric id becomes the string track id, for example 42 becomes "42"; the
                    // same int is the key looked up in localVideos below.
                    playItem.setTrackId(String.valueOf(videosBean.getId()));
                    // Only the HD mobile URL becomes the track URL; the other video URLs in the
                    // bean are not used here.
                    playItem.setTrackUrl(videosBean.getHd_mobile_video());
                    // The null check covers the case where no map could be read from preferences;
                    // ids missing from the map keep the item's default local and selected flags.
                    if (localVideos != null && localVideos.containsKey(videosBean.getId())) {
                        playItem.setLocalVideo(true);
                        // The stored Boolean carries the selection, so a downloaded but unselected
                        // video is marked local with selected false.
                        playItem.setSelectedVideo(localVideos.get(videosBean.getId()));
                    }
                    elmeTecPlayItems.add(playItem);
                }
            }
        }
        lpPlayMusicList.setList(elmeTecPlayItems);
        return lpPlayMusicList;
    }

    public List<VideosBean> getVideos() {
        return videos;
    }

    public void setVideos(List<VideosBean> videos) {
        this.videos = videos;
    }

    /**
     * One catalogue entry as parsed by Gson; field names match the JSON keys, and instances order
     * by position through compareTo.
     */
    public static class VideosBean implements Comparable<VideosBean>{

        private int id;
        private String name;
        private String mobile_video;
        private String hd_mobile_video;
        private String hd_mobile_thumbnail;
        private String mobile_thumbnail;
        private String hd_desktop_video;
        private String hd_desktop_thumbnail;
        private String hd_tv_video;
        private String hd_tv_thumbnail;
        /**
         * Sort key used by compareTo, so it sets the order of items in the built play list.
         */
        private int position;
        private int updated_at;
        private int category_id;
        /**
         * Declared as Object so Gson accepts any JSON shape here, producing its generic types such
         * as String, Double, List or a map.
         */
        private Object image;
        private Object video_frame;
        private Object thumbnail;
        private Object video;
        private Object hd_video;
        private Object medium_video;
        private Object medium_video_frame;
        private Object small_thumbnail;
        private String mobile_video_frame;
        private String hd_mobile_video_frame;
        private String hd_desktop_video_frame;
        private String hd_tv_video_frame;
        /**
         * "default" is a Java keyword, so the field is named defaultX and bound to the JSON key
         * through this annotation.
         */
        @SerializedName("default")
        private boolean defaultX;
        private String link;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile_video() {
            return mobile_video;
        }

        public String getHd_mobile_video() {
            return hd_mobile_video;
        }

        public String getHd_mobile_thumbnail() {
            return hd_mobile_thumbnail;
        }

        public String getMobile_thumbnail() {
            return mobile_thumbnail;
        }

        public String getHd_desktop_video() {
            return hd_desktop_video;
        }

        public String getHd_desktop_thumbnail() {
            return hd_desktop_thumbnail;
        }

        public String getHd_tv_video() {
            return hd_tv_video;
        }

        public String getHd_tv_thumbnail() {
            return hd_tv_thumbnail;
        }

        public int getPosition() {
            return position;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public int getCategory_id() {
            return category_id;
        }

        public Object getImage() {
            return image;
        }

        public Object getVideo_frame() {
            return video_frame;
        }

        public Object getThumbnail() {
            return thumbnail;
        }

        public Object getVideo() {
            return video;
        }

        public Object getHd_video() {
            return hd_video;
        }

        public Object getMedium_video() {
            return medium_video;
        }

        public Object getMedium_video_frame() {
            return medium_video_frame;
        }

        public Object getSmall_thumbnail() {
            return small_thumbnail;
        }

        public String getMobile_video_frame() {
            return mobile_video_frame;
        }

        public String getHd_mobile_video_frame() {
            return hd_mobile_video_frame;
        }

        public String getHd_desktop_video_frame() {
            return hd_desktop_video_frame;
        }

        public String getHd_tv_video_frame() {
            return hd_tv_video_frame;
        }

        public boolean isDefaultX() {
            return defaultX;
        }

        public String getLink() {
            return link;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMobile_video(String mobile_video) {
            this.mobile_video = mobile_video;
        }

        public void setHd_mobile_video(String hd_mobile_video) {
            this.hd_mobile_video = hd_mobile_video;
        }

        public void setHd_mobile_thumbnail(String hd_mobile_thumbnail) {
            this.hd_mobile_thumbnail = hd_mobile_thumbnail;
        }

        public void setMobile_thumbnail(String mobile_thumbnail) {
            this.mobile_thumbnail = mobile_thumbnail;
        }

        public void setHd_desktop_video(String hd_desktop_video) {
            this.hd_desktop_video = hd_desktop_video;
        }

        public void setHd_desktop_thumbnail(String hd_desktop_thumbnail) {
            this.hd_desktop_thumbnail = hd_desktop_thumbnail;
        }

        public void setHd_tv_video(String hd_tv_video) {
            this.hd_tv_video = hd_tv_video;
        }

        public void setHd_tv_thumbnail(String hd_tv_thumbnail) {
            this.hd_tv_thumbnail = hd_tv_thumbnail;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setUpdated_at(int updated_at) {
            this.updated_at = updated_at;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public void setImage(Object image) {
            this.image = image;
        }

        public void setVideo_frame(Object video_frame) {
            this.video_frame = video_frame;
        }

        public void setThumbnail(Object thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setVideo(Object video) {
            this.video = video;
        }

        public void setHd_video(Object hd_video) {
            this.hd_video = hd_video;
        }

        public void setMedium_video(Object medium_video) {
            this.medium_video = medium_video;
        }

        public void setMedium_video_frame(Object medium_video_frame) {
            this.medium_video_frame = medium_video_frame;
        }

        public void setSmall_thumbnail(Object small_thumbnail) {
            this.small_thumbnail = small_thumbnail;
        }

        public void setMobile_video_frame(String mobile_video_frame) {
            this.mobile_video_frame = mobile_video_frame;
        }

        public void setHd_mobile_video_frame(String hd_mobile_video_frame) {
            this.hd_mobile_video_frame = hd_mobile_video_frame;
        }

        public void setHd_desktop_video_frame(String hd_desktop_video_frame) {
            this.hd_desktop_video_frame = hd_desktop_video_frame;
        }

        public void setHd_tv_video_frame(String hd_tv_video_frame) {
            this.hd_tv_video_frame = hd_tv_video_frame;
        }

        public void setDefaultX(boolean defaultX) {
            this.defaultX = defaultX;
        }

        public void setLink(String link) {
            this.link = link;
        }

        @Override
        public int compareTo(VideosBean o) {
            // Returns the position difference, for example 2 against 5 gives -3, so position 2
            // comes first.
            return position - o.position;
        }
    }
}

package com.galsaza.view.pagesmsccontent.qqfm.model;

import java.util.List;

/** Answer of /v1/detail/get_album_show_list: ret 0 for success and one page of an album's shows. */
public class AlbumShowListResult {
    private int ret;
    private List<ShowListBean> show_list;

    public int getRet() {
        return ret;
    }

    public List<ShowListBean> getShow_list() {
        return show_list;
    }

    public static class ShowListBean extends QQFMBaseItem {
        private String show_name;
        private int show_duration;
        private PlayUrlBean play_url;

        public String getShow_name() {
            return show_name;
        }

        public int getShow_duration() {
            return show_duration;
        }

        public PlayUrlBean getPlay_url() {
            return play_url;
        }
    }

    /** The show's stream; the medium quality is the one played. */
    public static class PlayUrlBean {
        private String medium;

        public String getMedium() {
            return medium;
        }
    }
}

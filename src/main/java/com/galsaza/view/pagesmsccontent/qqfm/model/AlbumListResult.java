/*
 * Holds the album list reply in private fields that only getters expose. Nothing here sets them,
 * so a reply that was never filled reads ret as 0 and the album list as null.
 */
package com.galsaza.view.pagesmsccontent.qqfm.model;

import java.util.List;

/** Answer of /v1/category/get_album_list: ret 0 for success and one page of albums. */
public class AlbumListResult {
    private int ret;
    private List<AlbumListBean> album_list;

    public int getRet() {
        return ret;
    }

    public List<AlbumListBean> getAlbum_list() {
        return album_list;
    }

    /**
     * Each album is a QQFMBaseItem, so it fits lists typed by that common base. Its four string
     * fields are null until filled.
     */
    public static class AlbumListBean extends QQFMBaseItem {
        private String album_id;
        private String album_name;
        private String album_cover;
        private String album_desc;

        public String getAlbum_id() {
            return album_id;
        }

        public String getAlbum_name() {
            return album_name;
        }

        public String getAlbum_cover() {
            return album_cover;
        }

        public String getAlbum_desc() {
            return album_desc;
        }
    }
}

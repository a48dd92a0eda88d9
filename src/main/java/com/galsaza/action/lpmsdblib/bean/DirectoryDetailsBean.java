package com.galsaza.action.lpmsdblib.bean;

import com.zentalia.lpmsdbkit.bean.ContentBean;

import java.util.ArrayList;
import java.util.List;

/** One directory of saved entries ("Recently played", "Liked songs", "Playlists"...) with its entries, newest first. */
public class DirectoryDetailsBean {
    private String name;
    private List<ContentBean> items = new ArrayList<>();

    public DirectoryDetailsBean(String name, List<ContentBean> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<ContentBean> getItems() {
        return items;
    }
}

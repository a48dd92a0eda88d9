package com.zentalia.lpmscalmradio.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmscalmradio.LPMSElmeTecManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson-mapped metadata.json: the category tree. Each top category becomes a browse entry that
 * holds its sub-categories; a sub-category entry opens the channels filed under its id.
 */
public class ElmeTecMetaData {

    private List<Category> categories;

    /**
     * Builds the "Browse" section. Null categories are skipped; a missing tree gives a list with
     * no items.
     */
    public LPPlayMusicList getLPPlayMusicList(String headTitle) {
        // Top categories are drawn as item tiles, which open their sub-categories.
        LPPlayMusicList musicList = newList(headTitle, "Channel");
        List<LPPlayItem> items = new ArrayList<>();
        if (categories != null) {
            for (Category category : categories) {
                if (category == null) {
                    continue;
                }
                ElmeTecPlayItem item = category.toPlayItem(false);
                LPPlayMusicList subList = newList(category.name, "Browse");
                subList.getHeader().setHeadId(String.valueOf(category.id));
                List<LPPlayItem> subItems = new ArrayList<>();
                if (category.categories != null) {
                    for (Category sub : category.categories) {
                        if (sub != null) {
                            subItems.add(sub.toPlayItem(true));
                        }
                    }
                }
                subList.setList(subItems);
                item.setCategories(subList);
                items.add(item);
            }
        }
        musicList.setList(items);
        return musicList;
    }

    private static LPPlayMusicList newList(String headTitle, String layoutType) {
        LPPlayMusicList musicList = new LPPlayMusicList();
        ElmeTecHeader header = new ElmeTecHeader();
        header.setMediaSource("ElmeTec");
        header.setMediaType("ElmeTec");
        header.setLayoutType(layoutType);
        header.setHeadTitle(headTitle);
        musicList.setHeader(header);
        musicList.setAccount(LPMSElmeTecManager.getInstance().getAccount());
        return musicList;
    }

    public static class Category {
        private int id;
        private String name;
        private String description;
        private String image;
        private List<Category> categories;

        ElmeTecPlayItem toPlayItem(boolean categoryItem) {
            ElmeTecPlayItem item = new ElmeTecPlayItem();
            item.setTrackId(String.valueOf(id));
            item.setTrackName(name);
            item.setTrackImage(image);
            item.setDescription(description);
            item.setCategoryItem(categoryItem);
            return item;
        }
    }
}

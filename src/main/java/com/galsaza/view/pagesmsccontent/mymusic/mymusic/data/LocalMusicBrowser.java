/*
 * Builds a folder-style listing of local music albums from each album's currDirArr, the directory
 * names along its path. listItems, given a path and a depth, uses filterAlbums to keep the albums
 * under that path, then groups the deeper ones into one directory item per sub-folder and turns
 * the rest into album items, directories first. Directory items carry the path that filterAlbums
 * matches at the next depth, so drilling down means calling listItems with that path and level +
 * 1. The album list is set once in the constructor and only read afterwards.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.data;

import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;


public final class LocalMusicBrowser {

    /**
     * May be null; filterAlbums then returns null and listItems an empty list.
     */
    private final List albums;

    // Joins the album's directory names from the root up to and including the given level
    private final String directoryPath(LocalMusicAlbumInfo info, int level) {
        // Needs an entry at index level, so shorter paths and negative levels give the empty
        // string. Example: for currDirArr {"Music", "Rock"}, level 0 gives "/Music", level 1 gives
        // "/Music/Rock" and level 2 gives "".
        int length = ObjectUtils.INSTANCE.arrayLength(info.currDirArr);
        String path = "";
        if (length <= level) {
            return "";
        }
        if (level >= 0) {
            int i = 0;
            while (true) {
                path = path + File.separator + info.currDirArr[i];
                if (i == level) {
                    return path;
                }
                i++;
            }
        }
        return path;
    }

    // Albums lying below the given path, sorted by title; all albums for the root level
    public final List filterAlbums(String path, int level) {
        List result;
        // At the root the path is ignored and the list is returned as stored, without sorting.
        if (level == 0) {
            result = this.albums;
        } else if (this.albums != null) {
            Collection deepEnough = new ArrayList();
            for (Object element : this.albums) {
                LocalMusicAlbumInfo info = (LocalMusicAlbumInfo) element;
                // Keeps albums with at least level directory names, so that their first level
                // names can be compared.
                if (ObjectUtils.INSTANCE.arrayLength(info.currDirArr) > level - 1) {
                    deepEnough.add(element);
                }
            }

            Collection matching = new ArrayList();
            for (Object element : deepEnough) {
                LocalMusicAlbumInfo info = (LocalMusicAlbumInfo) element;
                // Compares the first level names joined as in directoryPath; at level 1 that is a
                // single name, so path must look like "/Music".
                if (Intrinsics.areEqual(path, this.directoryPath(info, level - 1))) {
                    matching.add(element);
                }
            }

            // Sorted by album title, with null titles first as compareValues orders them.
            result = CollectionsKt.sortedWith(matching, new TitleComparator());
        } else {
            result = null;
        }

        return result;
    }

    public final List getRootItems() {
        return this.listItems("", 0);
    }

    // Sub-directories of the given path first, then the albums located directly in it
    public final List listItems(String path, int level) {
        List filtered = this.filterAlbums(path, level);

        List dirs = null;
        if (filtered != null) {
            Collection nested = new ArrayList();
            for (Object element : filtered) {
                LocalMusicAlbumInfo info = (LocalMusicAlbumInfo) element;
                // Albums that have a name at index level lie in a sub-folder of this one.
                if (ObjectUtils.INSTANCE.arrayLength(info.currDirArr) > level) {
                    nested.add(element);
                }
            }

            // Group the nested albums by their directory name at this level
            Map groups = new LinkedHashMap();
            // LinkedHashMap keeps folder names in first-seen order; a repeated name adds its album
            // to the existing group.
            for (Object element : nested) {
                String key = ((LocalMusicAlbumInfo) element).currDirArr[level];
                Object group = groups.get(key);
                if (group == null) {
                    group = new ArrayList();
                    groups.put(key, group);
                }

                ((List) group).add(element);
            }

            Collection dirItems = new ArrayList(groups.size());
            for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
                // Every album in a group has the same name at index level, so the first one stands
                // for the folder.
                LocalMusicAlbumInfo repAlbum = (LocalMusicAlbumInfo) ((List) entry.getValue()).get(0);
                NasPlayItem item = new NasPlayItem();
                item.setTrackId(repAlbum.currDirArr[level]);
                item.setTrackName(File.separator + item.getTrackId());
                // trackNumber holds the number of albums in the folder, and trackArtist holds that
                // number as formatted text.
                item.setTrackNumber(ObjectUtils.sizeOf((Collection) entry.getValue()));
                item.setTrackArtist(LocalMusicRepository.INSTANCE.formatTrackCount(item.getTrackNumber()));
                item.setItemType(10);
                // The path up to and including this folder, such as "/Music/Rock" at level 1,
                // which is the form filterAlbums compares at level + 1.
                item.setPath(this.directoryPath(repAlbum, level));
                dirItems.add(item);
            }

            dirs = (List) dirItems;
            dirs = CollectionsKt.sortedWith(dirs, new PinyinComparator());
        }

        List files = null;
        if (filtered != null) {
            List shallow = new ArrayList();
            for (Object element : filtered) {
                LocalMusicAlbumInfo info = (LocalMusicAlbumInfo) element;
                // Albums with no name at index level sit directly in this folder.
                if (ObjectUtils.INSTANCE.arrayLength(info.currDirArr) <= level) {
                    shallow.add(element);
                }
            }

            Collection fileItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(shallow, 10));
            for (Object element : shallow) {
                fileItems.add(NasPlayItem.from((LocalMusicAlbumInfo) element));
            }

            files = (List) fileItems;
            files = CollectionsKt.sortedWith(files, new TrackNameComparator());
        }

        // Folders, sorted by the pinyin of their names, come before albums sorted by track name;
        // when nothing matches, the list is empty.
        ArrayList items = new ArrayList();
        if (dirs != null) {
            items.addAll(dirs);
        }

        if (files != null) {
            items.addAll(files);
        }

        return items;
    }

    public LocalMusicBrowser(List albums) {
        this.albums = albums;
    }
}

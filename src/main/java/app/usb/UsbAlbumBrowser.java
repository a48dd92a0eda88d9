/*
 * Builds folder-style listings of a USB disk from a flat list of AlbumInfo, splitting each playUri
 * path on the file separator. A singleton holds the static album list given by setAlbums.
 * buildRootList groups entries by their third path segment, and buildSubList goes one level deeper
 * per call, using the parent item's level and rootPath. Entries with the same name at a level are
 * merged into one item whose number counts them. getMediaItems and hasMedia then inspect the
 * resulting item lists.
 */
package app.usb;

import android.text.TextUtils;
import android.util.Log;

import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.mymusic.usb.USBDiskContentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UsbAlbumBrowser {

    /**
     * Shared by all callers through the static field; holds AlbumInfo objects in a raw List.
     */
    private static List albums = new ArrayList();
    private static UsbAlbumBrowser instance;

    private UsbAlbumBrowser() {
    }

    public static UsbAlbumBrowser getInstance() {

        if (instance == null) {

            synchronized (UsbAlbumBrowser.class) {

                if (instance == null) {
                    instance = new UsbAlbumBrowser();
                }
            }
        }
        return instance;
    }

    /**
     * Matches an extension anywhere in the name and is case-sensitive: "Live.mp3" matches but
     * "LIVE.MP3" does not.
     */
    private boolean isMediaFile(String fileName) {
        return fileName.contains(".aac") || fileName.contains(".m4a") || fileName.contains(".mp3")
                || fileName.contains(".flac") || fileName.contains(".ape") || fileName.contains(".wma")
                || fileName.contains(".mpeg") || fileName.contains(".mp4") || fileName.contains(".ogg")
                || fileName.contains(".wav") || fileName.contains(".monkeys") || fileName.contains(".aiff")
                || fileName.contains(".aif");
    }

    /**
     * Returns the albumInfo of each media item in the source order; every element must be a
     * USBDiskContentItem, or the cast throws.
     */
    public List getMediaItems(List listSrc) {

        List list_media = new ArrayList();

        if (listSrc != null && listSrc.size() > 0) {

            for (int i = 0; i < listSrc.size(); i++) {

                USBDiskContentItem item = (USBDiskContentItem) listSrc.get(i);

                if (item.isMedia) {
                    list_media.add(item.albumInfo);
                }
            }
        }

        return list_media;
    }

    public List buildRootList() {

        List listRet = new ArrayList();

        if (albums == null)

            return listRet;

        int ii = albums.size();
        for (int i = 0; i < ii; i++) {

            AlbumInfo info = (AlbumInfo) albums.get(i);

            if (info != null) {

                String str = info.playUri;

                if (!TextUtils.isEmpty(str)) {

                    // Dropping the leading separator keeps split from yielding an empty first
                    // segment: "/a/b/Music/x.mp3" becomes a, b, Music, x.mp3.
                    if (str.startsWith(File.separator)) {
                        str = str.substring(1);
                    }

                    String strs[] = str.split(File.separator);
                    // The first two segments are skipped, so the root entry is strs[2]; shorter
                    // paths are ignored.
                    if (strs != null && strs.length >= 3) {

                        USBDiskContentItem itemNew = new USBDiskContentItem();
                        itemNew.level = 1;
                        itemNew.albumInfo.parse(info);
                        itemNew.name = strs[2];
                        itemNew.isMedia = isMediaFile(itemNew.name);
                        boolean bFlag = false;
                        int k = 0;
                        // A linear search merges entries by name, so two songs under Music give
                        // one "Music" item with number 2.
                        for (; k < listRet.size(); k++) {

                            USBDiskContentItem item = (USBDiskContentItem) listRet.get(k);

                            if (TextUtils.equals(item.name, strs[2])) {

                                bFlag = true;
                                item.number++;
                                listRet.set(k, item);
                                break;
                            }
                        }

                        if (!bFlag) {
                            itemNew.number++;
                            // A media file at the root gets rootPath "/", while a folder gets
                            // "/Music/", which buildSubList matches against.
                            if (itemNew.isMedia)
                                itemNew.rootPath = File.separator;
                            else
                                itemNew.rootPath = File.separator + strs[2] + File.separator;
                            listRet.add(itemNew);
                        }
                    }
                }
            }
        }

        return listRet;
    }

    /**
     * Lists the children of model by matching each path's rebuilt parent path against
     * model.rootPath; a null model returns the root listing.
     */
    public List buildSubList(USBDiskContentItem model) {

        List listRet = new ArrayList();

        if (albums == null)

            return listRet;

        if (model == null)

            return buildRootList();

        int ii = albums.size();
        for (int i = 0; i < ii; i++) {

            AlbumInfo info = (AlbumInfo) albums.get(i);

            if (info != null) {

                String str = info.playUri;

                if (!TextUtils.isEmpty(str)) {

                    if (str.startsWith(File.separator)) {
                        str = str.substring(1);
                    }

                    String path = File.separator;
                    String strs[] = str.split(File.separator);
                    if (strs != null && strs.length > 3 && strs.length > model.level + 1) {

                        // rebuild the parent path of this entry at the model's depth
                        for (int j = 0; j < model.level; j++) {
                            // For a level-1 model this gives "/" + strs[2] + "/", e.g. "/Music/",
                            // and the child name is then strs[3].
                            path += strs[j + 2] + File.separator;
                        }

                        if (TextUtils.isEmpty(path))
                            path = File.separator;

                        if (TextUtils.equals(path, model.rootPath)) {

                            Log.i("rookies", "start root compare: " + path + "," + model.rootPath + "+++开始比较是否有相等目录");
                            USBDiskContentItem itemNew = new USBDiskContentItem();
                            itemNew.isMedia = isMediaFile(strs[model.level + 2]);
                            itemNew.albumInfo.parse(info);
                            itemNew.name = strs[model.level + 2];
                            boolean bFlag = false;
                            int k = 0;

                            for (; k < listRet.size(); k++) {

                                USBDiskContentItem item = (USBDiskContentItem) listRet.get(k);

                                // Children with the same name are merged, and number counts the
                                // matching entries.
                                if (TextUtils.equals(item.name, strs[model.level + 2])) {

                                    bFlag = true;
                                    item.number++;
                                    listRet.set(k, item);
                                    break;
                                }
                            }

                            if (!bFlag) {
                                itemNew.number++;
                                // A media child keeps the parent path, while a folder child gets
                                // path + name + separator, e.g. "/Music/Rock/", at level + 1, so
                                // the next call can go deeper.
                                if (itemNew.isMedia)
                                    itemNew.rootPath = path;
                                else
                                    itemNew.rootPath = path + strs[model.level + 2] + File.separator;
                                itemNew.level = model.level + 1;
                                listRet.add(itemNew);
                            }
                        }
                    }
                }
            }
        }

        return listRet;
    }

    /**
     * Returns true at the first media item; a null or empty list gives false.
     */
    public boolean hasMedia(List srcList) {

        if (srcList != null && srcList.size() > 0) {

            for (int i = 0; i < srcList.size(); i++) {

                USBDiskContentItem item = (USBDiskContentItem) srcList.get(i);

                if (item.isMedia) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setAlbums(List albums) {

        // The old list is cleared in place before it is replaced, so setAlbums(listA) followed by
        // setAlbums(listB) leaves listA empty; passing the same list again does not clear it.
        if (UsbAlbumBrowser.albums != null && UsbAlbumBrowser.albums != albums)
            UsbAlbumBrowser.albums.clear();
        UsbAlbumBrowser.albums = albums;
    }

    public boolean isAlbumsEmpty() {

        // A null list and an empty list both count as empty.
        return UsbAlbumBrowser.albums == null || UsbAlbumBrowser.albums.size() <= 0;
    }
}

/*
 * Models one TuneIn browse response and turns it into the play-list beans the player kit uses.
 * getLPMusicLists chooses the output from the shape of the response: a single Item becomes one
 * list, and an Items array becomes one list per entry when any entry has children, or else one
 * list of all entries. For each list, convertMusicHeader builds the header from an item plus the
 * response-wide Paging and Header, and canShow drops carousel and headerless-card layouts.
 * convertMusicItem then maps each entry to a TuneInPlayItem with either its stream URL or a
 * profile URL. The nested beans mirror parts of the response.
 */
package com.zentalia.linkplaytuneinsdk.bean;

import android.text.TextUtils;

import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.List;

import app.tunein2.TuneInUrls;

public class TuneInResult {

    /**
     * When Item is non-null, getLPMusicLists uses it alone and ignores Items, even if both are
     * set.
     */
    private TuneInItemBean Item;
    private List<TuneInItemBean> Items;
    /**
     * Shared by every header built from this response, so in a mixed response every group gets the
     * same total, next link and per-page count.
     */
    private PagingBean Paging;
    /**
     * Only its Title is read, in convertMusicHeader, to detect the Browse page.
     */
    private HeaderBean Header;
    private MetadataBean Metadata;
    private PresentationBean Presentation;

    public HeaderBean getHeader() {
        return Header;
    }

    public void setHeader(HeaderBean header) {
        Header = header;
    }

    public TuneInItemBean getItem() {
        return Item;
    }

    public void setItem(TuneInItemBean item) {
        Item = item;
    }

    public List<TuneInItemBean> getItems() {
        return Items;
    }

    public void setItems(List<TuneInItemBean> items) {
        Items = items;
    }

    public PagingBean getPaging() {
        return Paging;
    }

    public void setPaging(PagingBean paging) {
        Paging = paging;
    }

    public MetadataBean getMetadata() {
        return Metadata;
    }

    public void setMetadata(MetadataBean metadata) {
        Metadata = metadata;
    }

    public PresentationBean getPresentation() {
        return Presentation;
    }

    public void setPresentation(PresentationBean presentation) {
        Presentation = presentation;
    }

    /**
     * Returns an empty list when both Item and Items are null or when canShow hides every
     * candidate header. Each list carries the manager's current account. For example, Items with
     * three entries where only the second has children yields up to three lists. The first and
     * third lists each hold one play item built from the entry itself, and the second holds one
     * play item per child.
     */
    public List<LPPlayMusicList> getLPMusicLists() {
        List<LPPlayMusicList> lists = new ArrayList<>();
        if (Item != null) {
            // A single Item is never treated as mixed.
            TuneInHeader header = convertMusicHeader(Item, false);
            if (canShow(header)) {
                LPPlayMusicList listBean = new LPPlayMusicList();
                listBean.setAccount(LPMSTuneInManager.getInstance().getAccount());
                listBean.setHeader(header);
                List playItems = new ArrayList<>();
                // A single Item with children lists its children, and a childless Item becomes a
                // one-entry list of itself.
                if (Item.getChildren() != null && !Item.getChildren().isEmpty()) {
                    for (TuneInItemBean tuneInItemBean : Item.getChildren()) {
                        TuneInPlayItem item = convertMusicItem(tuneInItemBean);
                        playItems.add(item);
                    }
                } else {
                    TuneInPlayItem item = convertMusicItem(Item);
                    playItems.add(item);
                }
                listBean.setList(playItems);
                lists.add(listBean);
            }
        } else if (Items != null) {
            //任一条目带有子条目时，按分组分别生成列表
            boolean mixed = false;
            // One entry with children is enough to switch the whole response into grouped mode.
            for (TuneInItemBean tuneInItemBean : Items) {
                if (tuneInItemBean.getChildren() != null && !tuneInItemBean.getChildren().isEmpty()) {
                    mixed = true;
                    break;
                }
            }
            if (mixed) {
                for (TuneInItemBean tuneInItemBean : Items) {
                    // Headers here start with isMixed true, which convertMusicHeader may still
                    // turn off.
                    TuneInHeader header = convertMusicHeader(tuneInItemBean, true);
                    if (canShow(header)) {
                        LPPlayMusicList listBean = new LPPlayMusicList();
                        listBean.setAccount(LPMSTuneInManager.getInstance().getAccount());
                        listBean.setHeader(header);
                        List playItems = new ArrayList<>();
                        if (tuneInItemBean.getChildren() != null && !tuneInItemBean.getChildren().isEmpty()) {
                            for (TuneInItemBean item : tuneInItemBean.getChildren()) {
                                TuneInPlayItem playItem = convertMusicItem(item);
                                playItems.add(playItem);
                            }
                        } else {
                            TuneInPlayItem item = convertMusicItem(tuneInItemBean);
                            playItems.add(item);
                        }
                        listBean.setList(playItems);
                        lists.add(listBean);
                    }
                }


            } else {
                // The flat list takes its header from the first entry. An empty Items or a null
                // first entry falls back to a blank TuneInItemBean, so the header keeps only the
                // Paging data and head type 6. With an empty Items the list is still added, with
                // no play items.
                TuneInHeader header = convertMusicHeader(Items != null && !Items.isEmpty() && Items.get(0) != null ? Items.get(0) : new TuneInItemBean(), false);
                if (canShow(header)) {
                    LPPlayMusicList listBean = new LPPlayMusicList();
                    listBean.setAccount(LPMSTuneInManager.getInstance().getAccount());
                    listBean.setHeader(header);
                    List playItems = new ArrayList<>();
                    for (TuneInItemBean tuneInItemBean : Items) {
                        TuneInPlayItem item = convertMusicItem(tuneInItemBean);
                        playItems.add(item);
                    }
                    listBean.setList(playItems);
                    lists.add(listBean);
                }
            }
        }
        return lists;
    }

    /**
     * Compares case-insensitively, and a null layout passes. The layout checked is the final one,
     * so a Carousel container whose first child is OnDemandTile has already been relabelled by
     * convertMusicHeader and is shown.
     */
    private boolean canShow(TuneInHeader header) {
        return !"Carousel".equalsIgnoreCase(header.getLayout()) && !"HeaderlessCard".equalsIgnoreCase(header.getLayout());
    }

    /**
     * Maps one response entry to a play item. Each optional nested lookup is either null-checked
     * or wrapped in a try block, so a partial entry still yields an item with whatever fields were
     * present.
     */
    private TuneInPlayItem convertMusicItem(TuneInItemBean tuneInItemBean) {
        TuneInPlayItem item = new TuneInPlayItem();
        item.setTrackId(tuneInItemBean.getGuideId());
        item.setTrackName(tuneInItemBean.getTitle());
        item.setTrackImage(tuneInItemBean.getImage());
        item.setSubTitle(tuneInItemBean.getSubtitle());
        // The title falls back to the subtitle, so an entry without a title still shows a name.
        if (TextUtils.isEmpty(item.getTrackName())) {
            item.setTrackName(tuneInItemBean.getSubtitle());
        }
        item.setDescription(tuneInItemBean.getDescription());
        item.setActions(tuneInItemBean.getActions());
        // Any missing link in Behaviors.Default leaves actionName unset. This must run before the
        // stream check below, which reads actionName.
        try {
            item.setActionName(tuneInItemBean.getBehaviors().getDefault().getActionName());
        } catch (Exception ignore) {
        }
        if (tuneInItemBean.getActions() != null && tuneInItemBean.getActions().getPlay() != null) {
            TuneInItemBean.ActionsBean.PlayBean playBean = tuneInItemBean.getActions().getPlay();
            // Without a direct stream, the track URL is the profile media endpoint for the play
            // action's guide id, followed by '?' and the shared query string. For example, guide
            // id X gives profiles/X/media plus the query.
            if (TextUtils.isEmpty(playBean.getStream())) {
                String url = String.format("https://api.radiotime.com/profiles/%s/media", playBean.getGuideId()) + "?" + TuneInUrls.buildQueryString(false);
                item.setTrackUrl(url);
            } else {
                // customUrl is true only when the default behavior's action is Play. It is false
                // when no action name was found.
                item.setCustomUrl("Play".equalsIgnoreCase(item.getActionName()));
                item.setTrackUrl(playBean.getStream());
            }
        }
        try {
            // Runs after the plain image is set, so a brick image replaces it when present. A null
            // anywhere along the chain keeps the plain image.
            item.setTrackImage(tuneInItemBean.getProperties().getBrickImage().getImageUrl());
        } catch (Exception ignore) {
        }
        try {
            // The location stays unset when Properties or Location is missing.
            item.setLocationName(tuneInItemBean.getProperties().getLocation().getDisplayName());
        } catch (Exception ignore) {
        }
        return item;
    }

    /**
     * Builds the header step by step, with later steps overriding earlier ones. The order is
     * layout, then navigation, then head type from containerType, then layout and head type from
     * the first child.
     */
    private TuneInHeader convertMusicHeader(TuneInItemBean tuneInItemBean, boolean isMixed) {
        TuneInHeader header = new TuneInHeader();
        header.setMediaSource("newTuneIn");
        header.setMediaType("RADIO-NETWORK");
        header.setHeadId(tuneInItemBean.getGuideId());
        // Without Paging, totalTracks, next and perPage keep their defaults.
        if (Paging != null) {
            header.setTotalTracks(String.valueOf(Paging.getTotalItemCount()));
            header.setNext(Paging.getNext());
            header.setPerPage(Paging.getItemCount());
        }
        header.setHeadTitle(tuneInItemBean.getTitle());
        if (tuneInItemBean.getPresentation() != null) {
            header.setLayout(tuneInItemBean.getPresentation().getLayout());
        }
        //如果有二级目录，则使用二级目录的URL
        TuneInItemBean.ContainerNavigationBean containerNavigation = tuneInItemBean.getContainerNavigation();
        // Only this source hides the footer more. Pivots.More below sets the same URL and title
        // without hiding it, and replaces these values when both exist.
        if (containerNavigation != null) {
            header.setContainerNavigationTitle(tuneInItemBean.getContainerNavigation().getTitle());
            header.setContainerNavigationUrl(tuneInItemBean.getContainerNavigation().getUrl());
            header.setHideFooterMore(true);
        }
        if (tuneInItemBean.getPivots() != null) {
            if (tuneInItemBean.getPivots().getContents() != null) {
                header.setPivotsContentsUrl(tuneInItemBean.getPivots().getContents().getUrl());
            }
            if (tuneInItemBean.getPivots().getMore() != null) {
                header.setContainerNavigationUrl(tuneInItemBean.getPivots().getMore().getUrl());
                header.setContainerNavigationTitle(tuneInItemBean.getPivots().getMore().getDisplayName());
            }
        }
        header.setMixedView(isMixed);
        // A Browse page whose root container uses HeaderlessList is never mixed, whatever isMixed
        // said.
        if (Header != null) {
            if ("Browse".equalsIgnoreCase(Header.getTitle()) && "HeaderlessList".equalsIgnoreCase(header.getLayout()) && "Root".equalsIgnoreCase(tuneInItemBean.getContainerType())) {
                header.setMixedView(false);
            }
        }
        //setHeadType
        if ("Artists".equalsIgnoreCase(tuneInItemBean.getContainerType())) {
            header.setHeadType(3);
        } else if ("Stations".equalsIgnoreCase(tuneInItemBean.getContainerType())) {
            header.setHeadType(4);
        } else {
            header.setShows("Programs".equalsIgnoreCase(tuneInItemBean.getContainerType()));
            header.setEpisodes("Topics".equalsIgnoreCase(tuneInItemBean.getContainerType()));
            header.setHeadType(6);
        }
        //setBrickLayout
        if (tuneInItemBean.getChildren() != null && !tuneInItemBean.getChildren().isEmpty() && tuneInItemBean.getChildren().get(0) != null) {
            if (tuneInItemBean.getChildren().get(0).getPresentation() != null) {
                String layout = tuneInItemBean.getChildren().get(0).getPresentation().getLayout();
                header.setBrickLayout("Gallery".equalsIgnoreCase(header.getLayout()) && "BrickTile".equalsIgnoreCase(layout));
                //子布局是 OnDemandTile 或 Prompt 时，使用子布局
                if ("OnDemandTile".equalsIgnoreCase(layout) || "Prompt".equalsIgnoreCase(layout)) {
                    header.setLayout(layout);
                    // A Prompt also takes the first child's title when the container has none, and
                    // is never mixed.
                    if ("Prompt".equalsIgnoreCase(layout)) {
                        if (TextUtils.isEmpty(header.getHeadTitle())) {
                            header.setHeadTitle(tuneInItemBean.getChildren().get(0).getTitle());
                        }
                        header.setMixedView(false);
                    }
                }
            }
            // The first child's type overrides the type set from containerType. For example, a
            // Stations container whose first child has type Program ends with head type 6, while
            // isShows and isEpisodes stay false.
            if ("Artist".equalsIgnoreCase(tuneInItemBean.getChildren().get(0).getType())) {
                header.setHeadType(3);
            } else if ("Station".equalsIgnoreCase(tuneInItemBean.getChildren().get(0).getType())) {
                header.setHeadType(4);
            } else {
                header.setHeadType(6);
            }
        }
        return header;
    }



    /**
     * Its three values feed every header: TotalItemCount becomes the string totalTracks, Next
     * becomes next and ItemCount becomes perPage.
     */
    public static class PagingBean {

        private int ItemCount;
        private String Next;
        private int TotalItemCount;

        public int getItemCount() {
            return ItemCount;
        }

        public void setItemCount(int ItemCount) {
            this.ItemCount = ItemCount;
        }

        public String getNext() {
            return Next;
        }

        public void setNext(String Next) {
            this.Next = Next;
        }

        public int getTotalItemCount() {
            return TotalItemCount;
        }

        public void setTotalItemCount(int TotalItemCount) {
            this.TotalItemCount = TotalItemCount;
        }
    }

    public static class HeaderBean {

        private String Title;

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }
    }

    /**
     * Display style hints grouped under Styles, each style holding a single string setting.
     */
    public static class MetadataBean {

        private StylesBean Styles;

        public StylesBean getStyles() {
            return Styles;
        }

        public void setStyles(StylesBean Styles) {
            this.Styles = Styles;
        }

        public static class StylesBean {

            private ExtendedLandscapeCarouselContainerBean ExtendedLandscapeCarouselContainer;

            private ExtendedLandscapeCarouselItemBean ExtendedLandscapeCarouselItem;

            private GalleryCircleItemsBean GalleryCircleItems;

            private GalleryLeftAlignedItemTextBean GalleryLeftAlignedItemText;

            private GalleryMiniItemBean GalleryMiniItem;

            private GalleryMiniItemContainerBean GalleryMiniItemContainer;

            private LeftAlignedTextContainerBean LeftAlignedTextContainer;

            public ExtendedLandscapeCarouselContainerBean getExtendedLandscapeCarouselContainer() {
                return ExtendedLandscapeCarouselContainer;
            }

            public void setExtendedLandscapeCarouselContainer(ExtendedLandscapeCarouselContainerBean ExtendedLandscapeCarouselContainer) {
                this.ExtendedLandscapeCarouselContainer = ExtendedLandscapeCarouselContainer;
            }

            public ExtendedLandscapeCarouselItemBean getExtendedLandscapeCarouselItem() {
                return ExtendedLandscapeCarouselItem;
            }

            public void setExtendedLandscapeCarouselItem(ExtendedLandscapeCarouselItemBean ExtendedLandscapeCarouselItem) {
                this.ExtendedLandscapeCarouselItem = ExtendedLandscapeCarouselItem;
            }

            public GalleryCircleItemsBean getGalleryCircleItems() {
                return GalleryCircleItems;
            }

            public void setGalleryCircleItems(GalleryCircleItemsBean GalleryCircleItems) {
                this.GalleryCircleItems = GalleryCircleItems;
            }

            public GalleryLeftAlignedItemTextBean getGalleryLeftAlignedItemText() {
                return GalleryLeftAlignedItemText;
            }

            public void setGalleryLeftAlignedItemText(GalleryLeftAlignedItemTextBean GalleryLeftAlignedItemText) {
                this.GalleryLeftAlignedItemText = GalleryLeftAlignedItemText;
            }

            public GalleryMiniItemBean getGalleryMiniItem() {
                return GalleryMiniItem;
            }

            public void setGalleryMiniItem(GalleryMiniItemBean GalleryMiniItem) {
                this.GalleryMiniItem = GalleryMiniItem;
            }

            public GalleryMiniItemContainerBean getGalleryMiniItemContainer() {
                return GalleryMiniItemContainer;
            }

            public void setGalleryMiniItemContainer(GalleryMiniItemContainerBean GalleryMiniItemContainer) {
                this.GalleryMiniItemContainer = GalleryMiniItemContainer;
            }

            public LeftAlignedTextContainerBean getLeftAlignedTextContainer() {
                return LeftAlignedTextContainer;
            }

            public void setLeftAlignedTextContainer(LeftAlignedTextContainerBean LeftAlignedTextContainer) {
                this.LeftAlignedTextContainer = LeftAlignedTextContainer;
            }

            public static class ExtendedLandscapeCarouselContainerBean {
                private String TitleMaxLineCount;

                public String getTitleMaxLineCount() {
                    return TitleMaxLineCount;
                }

                public void setTitleMaxLineCount(String TitleMaxLineCount) {
                    this.TitleMaxLineCount = TitleMaxLineCount;
                }
            }

            public static class ExtendedLandscapeCarouselItemBean {
                private String TitleMaxLineCount;

                public String getTitleMaxLineCount() {
                    return TitleMaxLineCount;
                }

                public void setTitleMaxLineCount(String TitleMaxLineCount) {
                    this.TitleMaxLineCount = TitleMaxLineCount;
                }
            }

            public static class GalleryCircleItemsBean {
                private String TileShape;

                public String getTileShape() {
                    return TileShape;
                }

                public void setTileShape(String TileShape) {
                    this.TileShape = TileShape;
                }
            }

            public static class GalleryLeftAlignedItemTextBean {
                private String TileTitleAlignment;

                public String getTileTitleAlignment() {
                    return TileTitleAlignment;
                }

                public void setTileTitleAlignment(String TileTitleAlignment) {
                    this.TileTitleAlignment = TileTitleAlignment;
                }
            }

            public static class GalleryMiniItemBean {
                private String TileSize;

                public String getTileSize() {
                    return TileSize;
                }

                public void setTileSize(String TileSize) {
                    this.TileSize = TileSize;
                }
            }

            public static class GalleryMiniItemContainerBean {
                private String TileSize;

                public String getTileSize() {
                    return TileSize;
                }

                public void setTileSize(String TileSize) {
                    this.TileSize = TileSize;
                }
            }

            public static class LeftAlignedTextContainerBean {
                private String TileTitleAlignment;

                public String getTileTitleAlignment() {
                    return TileTitleAlignment;
                }

                public void setTileTitleAlignment(String TileTitleAlignment) {
                    this.TileTitleAlignment = TileTitleAlignment;
                }
            }
        }
    }


}

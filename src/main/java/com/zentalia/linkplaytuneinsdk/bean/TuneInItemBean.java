/*
 * Maps one item of a TuneIn JSON answer onto plain fields, with nested classes for its Actions,
 * Behaviors, Properties, Presentation, ContainerNavigation and Pivots blocks. The classes expose
 * getters only, so all values arrive by deserialization. A block missing from the JSON leaves its
 * object reference null, so callers check before reading into it. Children repeats the same shape,
 * so one item can carry a whole subtree.
 */
package com.zentalia.linkplaytuneinsdk.bean;

import java.util.List;

/**
 * One item of a TuneIn browse response (the "Item"/"Items"/"Children" entries). Field names follow
 * the response keys, which start with a capital letter.
 */
public class TuneInItemBean {
    /**
     * Actions.Play carries a GuideId of its own, which is read separately from this one.
     */
    private String GuideId;
    private String Title;
    private String Subtitle;
    private String Description;
    private String Image;
    private String Type;
    private String ContainerType;
    private ActionsBean Actions;
    private BehaviorsBean Behaviors;
    private PropertiesBean Properties;
    private PresentationBean Presentation;
    private ContainerNavigationBean ContainerNavigation;
    private PivotsBean Pivots;
    /**
     * Nested items of this same class, so a tree of any depth can be read; check for null before
     * iterating.
     */
    private List<TuneInItemBean> Children;

    public String getGuideId() {
        return GuideId;
    }

    public String getTitle() {
        return Title;
    }

    public String getSubtitle() {
        return Subtitle;
    }

    public String getDescription() {
        return Description;
    }

    public String getImage() {
        return Image;
    }

    public String getType() {
        return Type;
    }

    public String getContainerType() {
        return ContainerType;
    }

    public ActionsBean getActions() {
        return Actions;
    }

    public BehaviorsBean getBehaviors() {
        return Behaviors;
    }

    public PropertiesBean getProperties() {
        return Properties;
    }

    public PresentationBean getPresentation() {
        return Presentation;
    }

    public ContainerNavigationBean getContainerNavigation() {
        return ContainerNavigation;
    }

    public PivotsBean getPivots() {
        return Pivots;
    }

    public List<TuneInItemBean> getChildren() {
        return Children;
    }

    /** A link with an address, as the Browse, Profile, Contents and More entries carry it. */
    public static class UrlBean {
        private String Url;
        private String DisplayName;

        public String getUrl() {
            return Url;
        }

        public String getDisplayName() {
            return DisplayName;
        }
    }

    /**
     * Which of Play, Browse, Profile and Follow are present depends on the item, so any getter
     * here may return null.
     */
    public static class ActionsBean {
        private PlayBean Play;
        private UrlBean Browse;
        private UrlBean Profile;
        private FollowBean Follow;

        public PlayBean getPlay() {
            return Play;
        }

        public UrlBean getBrowse() {
            return Browse;
        }

        public UrlBean getProfile() {
            return Profile;
        }

        public FollowBean getFollow() {
            return Follow;
        }

        /**
         * Stream and StartTime are kept as the raw strings from the answer; nothing here parses
         * them.
         */
        public static class PlayBean {
            private String GuideId;
            private String Stream;
            private String StartTime;

            public String getGuideId() {
                return GuideId;
            }

            public String getStream() {
                return Stream;
            }

            public String getStartTime() {
                return StartTime;
            }
        }

        /**
         * IsFollowing is a primitive, so it can never be null and reads false unless the answer
         * sets it. TuneInPlayItem keeps the follow state as "1"/"0" text instead.
         */
        public static class FollowBean {
            private boolean IsFollowing;
            private String FollowText;

            public boolean isFollowing() {
                return IsFollowing;
            }

            public String getFollowText() {
                return FollowText;
            }
        }
    }

    /**
     * ActionName sits two levels deep, so both getBehaviors() and getDefault() must be non-null
     * before it can be read.
     */
    public static class BehaviorsBean {
        private DefaultBean Default;

        public DefaultBean getDefault() {
            return Default;
        }

        public static class DefaultBean {
            private String ActionName;

            public String getActionName() {
                return ActionName;
            }
        }
    }

    /**
     * BrickImage gives a second image address beside Image, and Location gives a place name like
     * the one TuneInPlayItem keeps as locationName.
     */
    public static class PropertiesBean {
        private BrickImageBean BrickImage;
        private LocationBean Location;

        public BrickImageBean getBrickImage() {
            return BrickImage;
        }

        public LocationBean getLocation() {
            return Location;
        }

        public static class BrickImageBean {
            private String ImageUrl;

            public String getImageUrl() {
                return ImageUrl;
            }
        }

        public static class LocationBean {
            private String DisplayName;

            public String getDisplayName() {
                return DisplayName;
            }
        }
    }

    /**
     * A title and address for the item's container, held apart from the links in Actions.
     */
    public static class ContainerNavigationBean {
        private String Title;
        private String Url;

        public String getTitle() {
            return Title;
        }

        public String getUrl() {
            return Url;
        }
    }

    public static class PivotsBean {
        /**
         * These links sit outside Actions, so code that collects an item's addresses has to read
         * both blocks.
         */
        private UrlBean Contents;
        private UrlBean More;

        public UrlBean getContents() {
            return Contents;
        }

        public UrlBean getMore() {
            return More;
        }
    }
}

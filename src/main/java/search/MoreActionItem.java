package search;

import media.MediaItem;

/** A search result that offers the "more" actions (its row shows the more button). */
public class MoreActionItem extends MediaItem {
}

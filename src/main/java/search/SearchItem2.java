package search;

/**
 * One search across the music sources: the keyword, the search type (which also becomes the type
 * of the result list's header), the speaker the results are for, and the page (offset, limit).
 * A source keeps a copy with the next page's offset to load more.
 */
public class SearchItem2 {

    /** Rows asked for per page. */
    public static final int PAGE_LIMIT = 50;

    private final String keyword;
    private final int type;
    private final String deviceId;
    private int offset;
    private int limit = PAGE_LIMIT;
    /** Rows the server has for this search (set by the source from its first page). */
    private int total;

    public SearchItem2(String keyword, int type, String deviceId) {
        this.keyword = keyword == null ? "" : keyword;
        this.type = type;
        this.deviceId = deviceId;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getQuery() {
        return keyword;
    }

    /** The keyword titles the result list. */
    public String getHeadTitle() {
        return keyword;
    }

    public int getType() {
        return type;
    }

    public int getSearchType() {
        return type;
    }

    public int getHeadType() {
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public SearchItem2 copy() {
        SearchItem2 copy = new SearchItem2(keyword, type, deviceId);
        copy.offset = offset;
        copy.limit = limit;
        return copy;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

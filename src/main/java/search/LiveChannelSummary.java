/*
 * Plain public-field holder for one live channel search result. Its string fields start empty
 * rather than null, and its numeric fields start at zero.
 */
package search;

/** A live channel found by the Qingting search. */
public class LiveChannelSummary {
    public long id;
    public String title = "";
    public String type = "";
    public long rank;
    public String categoryName = "";
    public long categoryId;
    public String score = "";
    public long mediaInfoId;
    public String uniqueId = "";
    public String subtitle = "";
    public String summary = "";
    public String label = "";
    public String freqs = "";
    public long audienceCount;
    public String keywords = "";
    public String cover = "";
}

package search;

/** An on-demand channel found by the Qingting search. */
public class OnDemandChannel {
    public long id;
    public String title = "";
    public String type = "";
    public long rank;
    public String categoryName = "";
    public long categoryId;
    public String score = "";
    public String cover = "";
    public long updateTime;
    public String description = "";
}

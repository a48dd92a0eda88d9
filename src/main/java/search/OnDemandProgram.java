/*
 * Plain public-field holder for one on-demand program search result, with its parent's id, type
 * and name. Strings start empty and numbers start at zero.
 */
package search;

/** An on-demand program found by the Qingting search. */
public class OnDemandProgram {
    public long id;
    public String title = "";
    public String type = "";
    public long rank;
    public String categoryName = "";
    public long categoryId;
    public String score = "";
    public long parentId;
    public String parentType = "";
    public String parentName = "";
    public String cover = "";
    public long updateTime;
    public String description = "";
}

package search;

/** A live program found by the Qingting search. */
public class LiveProgram {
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
}

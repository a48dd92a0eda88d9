package entity;

/** A Qingting category; isGroup marks a category that holds other categories. */
public class Category {
    public long id;
    public String name = "";
    public long sequence;
    public boolean isGroup;
    /** A locked category is listed but does not open. */
    public boolean locked;
}

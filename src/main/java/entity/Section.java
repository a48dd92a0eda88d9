package entity;

/** A section of the Qingting front page. */
public class Section {
    public long id;
    public String name = "";
    public long sequence;
    public long sectionId;
    public String type = "";
}

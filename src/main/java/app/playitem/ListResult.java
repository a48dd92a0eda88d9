/*
 * Plain holder for a titled, subtitled list; items is a raw, untyped List.
 */
package app.playitem;

import java.util.List;

public class ListResult {

    public String title = "";
    public String subtitle = "";
    public List items;
}

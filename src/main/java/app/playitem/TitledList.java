/*
 * Plain holder for a list with a title; items is an untyped List.
 */
package app.playitem;

import java.util.List;

public class TitledList {

    public String title = "";
    public List items;

}

/*
 * Models one tab with a title, a position and a selected flag. create fills all three at once. It
 * stores the position, marks the tab selected when the position equals selectPos, and looks up a
 * localized title through AppContext from one of nine string ids. The setters let a caller change
 * any field after creation.
 */
package app.sort;

import app.res.groupB.StringIds;

import v4.AppContext;

public class TabItem {
    private String title;
    private int position;
    private boolean selected;

    //是否默认选中的tab
    public static TabItem create(int position, int selectPos) {
        TabItem item = new TabItem();
        item.setPosition(position);
        // Selection is a plain equality test, so create(2, 2) is selected and create(3, 2) is not;
        // a selectPos that matches no built position selects no tab.
        item.setSelected(position == selectPos);

        switch(position) {
            case 0:
                item.setTitle(AppContext.getString(StringIds.tabTitle0));
                break;
            case 1:
                item.setTitle(AppContext.getString(StringIds.tabTitle1));
                break;
            case 2:
                item.setTitle(AppContext.getString(StringIds.tabTitle2));
                break;
            case 3:
                item.setTitle(AppContext.getString(StringIds.tabTitle3));
                break;
            case 4:
                item.setTitle(AppContext.getString(StringIds.tabTitle4));
                break;
            case 5:
                item.setTitle(AppContext.getString(StringIds.tabTitle5));
                break;
            case 6:
                item.setTitle(AppContext.getString(StringIds.tabTitle6));
                break;
            case 7:
                item.setTitle(AppContext.getString(StringIds.tabTitle7));
                break;
            case 8:
                item.setTitle(AppContext.getString(StringIds.tabTitle8));
                break;
            // Positions outside 0 to 8 get no title, so getTitle returns null for them.
            default:
                break;
        }

        return item;
    }

    public String getTitle() {
        return this.title;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

/*
 * Holds a title and an integer type, and maps the type to a style id from DrawableIds. Types 0 to
 * 3 and 6 to 14 each return the constant named for that number. Types 4, 5, 15 and 16 reuse the
 * constants for 0, 1, 7 and 8. Any other value returns the fallbackStyle field.
 */
package ui.model;

import app.resources.DrawableIds;

public class ItemStyle {

    private String title;
    private int type;

    /**
     * Example: type 15 returns styleForType7, exactly as type 7 does. Type 17 or -1 matches no
     * case and falls to default.
     */
    public int getLayoutStyle() {
        switch (type) {
            case 0:
                return DrawableIds.styleForType0;

            case 1:
                return DrawableIds.styleForType1;

            case 2:
                return DrawableIds.styleForType2;

            case 3:
                return DrawableIds.styleForType3;

            // Shares type 0's style rather than having its own.
            case 4:
                return DrawableIds.styleForType0;

            case 5:
                return DrawableIds.styleForType1;

            case 6:
                return DrawableIds.styleForType6;

            case 7:
                return DrawableIds.styleForType7;

            case 8:
                return DrawableIds.styleForType8;

            case 14:
                return DrawableIds.styleForType14;

            // Shares type 7's style; case 16 below shares type 8's.
            case 15:
                return DrawableIds.styleForType7;

            case 16:
                return DrawableIds.styleForType8;

            case 9:
                return DrawableIds.styleForType9;

            case 10:
                return DrawableIds.styleForType10;

            case 11:
                return DrawableIds.styleForType11;

            case 12:
                return DrawableIds.styleForType12;

            case 13:
                return DrawableIds.styleForType13;

            default:
                return this.fallbackStyle;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setType(int i) {
        this.type = i;
    }

    /**
     * Returned by getLayoutStyle for any type without a case. Declaring it after the methods makes
     * no difference, because fields are visible throughout the class.
     */
    private int fallbackStyle;
}

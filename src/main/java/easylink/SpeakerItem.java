package easylink;

import android.graphics.drawable.Drawable;

/** One speaker model to pick in the setup: its name and its icon, plain and checked. */
public class SpeakerItem {
    private String name;
    private Drawable normalIcon;
    private Drawable checkedIcon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(Drawable normalIcon) {
        this.normalIcon = normalIcon;
    }

    public Drawable getCheckedIcon() {
        return checkedIcon;
    }

    public void setCheckedIcon(Drawable checkedIcon) {
        this.checkedIcon = checkedIcon;
    }
}

/*
 * Loads typefaces from app assets on demand, keeps each one in a list keyed by its asset path, and
 * sets it on a view. applyFont is the entry point: under a lock it checks the list with
 * containsFont, then either reuses the match from findFontInfo or builds a new item with
 * createFontInfo and appends it, and finally hands the item to applyTypeface. Typefaces can also
 * be loaded from font resources by id or by resource name, and those are not cached.
 */
package com.zalsabex.font;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import app.resources3.ResourceIds;

public class FontManager {
    /**
     * Cache of FontInfoItem objects in insertion order; it only grows, and the code here reads or
     * changes it only inside applyFont while the lock is held.
     */
    private List fontInfoList = new ArrayList();
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile FontManager instance;

    private FontManager() {
    }

    private FontInfoItem createFontInfo(String path) {
        FontInfoItem fontInfoItem = new FontInfoItem();
        Typeface typeface = null;
        try {
            // Any failure, such as a missing asset, is swallowed and leaves typeface null.
            typeface = Typeface.createFromAsset(WAApplication.instance.getAssets(), path);
        } catch (Exception e) {
        }

        // The key is set even when loading failed, so the item is still cached; a later call with
        // the same path finds it, applies nothing and does not retry the load.
        fontInfoItem.setFont_key(path);
        if (typeface != null) {
            fontInfoItem.setTypeface(typeface);
        }

        return fontInfoItem;
    }

    private FontInfoItem findFontInfo(String path) {
        FontInfoItem fontInfoItem = null;
        if (this.fontInfoList != null && this.fontInfoList.size() > 0) {
            for (int i = 0; i < this.fontInfoList.size(); i++) {
                fontInfoItem = (FontInfoItem) this.fontInfoList.get(i);
                // Matches by substring, not equality, and returns the first hit in insertion
                // order: a lookup for "Raleway-Bold.ttf" matches a cached
                // "fonts/Raleway-Bold.ttf".
                if (fontInfoItem.getFont_key().contains(path)) {
                    return fontInfoItem;
                }
            }
        }

        // With no match this returns the last item scanned rather than null; applyFont calls it
        // only after containsFont has found a match.
        return fontInfoItem;
    }


    public static FontManager getInstance() {
        if (null == instance) {
            synchronized (FontManager.class) {
                if (null == instance) {
                    instance = new FontManager();
                }
            }
        }
        return instance;
    }

    private boolean containsFont(String path) {
        boolean b = false;
        FontInfoItem fontInfoItem = null;
        if (this.fontInfoList != null && this.fontInfoList.size() > 0) {
            Iterator localIterator = this.fontInfoList.iterator();
            while (localIterator.hasNext()) {
                fontInfoItem = (FontInfoItem) localIterator.next();
                if (fontInfoItem.getFont_key().contains(path)) {
                    b = true;
                    break;
                }
            }
        }

        return b;
    }

    private void applyTypeface(View view, FontInfoItem fontInfoItem) {
        if (view == null)
            return;
        // 主题字体
        if (fontInfoItem != null && fontInfoItem.getTypeface() != null) {
            if (view instanceof TextView) {
                TextView textView = ((TextView) view);
                textView.setTypeface(fontInfoItem.getTypeface());
            } else if (view instanceof Button) {
                Button buttonView = ((Button) view);
                buttonView.setTypeface(fontInfoItem.getTypeface());
            } else if (view instanceof EditText) {
                EditText editTextView = ((EditText) view);
                editTextView.setTypeface(fontInfoItem.getTypeface());
            } else if (view instanceof RadioButton) {
                RadioButton radioButtonView = ((RadioButton) view);
                radioButtonView.setTypeface(fontInfoItem.getTypeface());
            }
        }
    }

    public Typeface loadTypefaceById(int resId) {
        return ResourcesCompat.getFont(WAApplication.instance.getApplicationContext(), resId);
    }

    public Typeface loadTypefaceByName(String resName) {
        int resId = ResourceIds.getResId(resName);

        return loadTypefaceById(resId);
    }
    public void applyFont(View view, String path) {
        // Held across the check and the append so that two threads applying the same new path do
        // not both load and cache it; each return path unlocks by hand.
        this.lock.lock();
        if (view == null) {
            this.lock.unlock();
            return;
        }
        FontInfoItem fontInfoItem;
        if (containsFont(path)) {
            fontInfoItem = findFontInfo(path);
            if (fontInfoItem != null) {
                applyTypeface(view, fontInfoItem);
            }
        } else {
            fontInfoItem = createFontInfo(path);
            if (fontInfoItem != null) {
                if (this.fontInfoList == null) {
                    this.fontInfoList = new ArrayList();
                }

                this.fontInfoList.add(fontInfoItem);
                applyTypeface(view, fontInfoItem);
            }
        }

        this.lock.unlock();
    }
}

package start;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * What a person sees of a screen on a phone: the controls and texts that show, each with its size and place, and the
 * faults that leave one of them unusable: 0 px, off the screen (out of the reach of any scrolling), covered (a touch at
 * its middle goes to another control), a button without a word or picture, or a text in its background's colour.
 */
public final class PhoneWalk {
    private PhoneWalk() {}

    /** The faults of the controls and texts that show in the window of root, one line each; with print, each view too. */
    public static List<String> faults(View root, boolean print) {
        List<String> out = new ArrayList<>();
        Rect screen = new Rect();
        root.getGlobalVisibleRect(screen);
        walk(root, root, screen, false, print, out);
        return out;
    }

    /** The faults of the activity's window (printed with its views, under the name). */
    public static List<String> faults(Activity a, String name) {
        System.out.println("[phone] screen " + name + " (" + a.getClass().getSimpleName() + ")");
        List<String> f = faults(a.getWindow().getDecorView(), true);
        for (String s : f) System.out.println("[phone]   FAULT " + s);
        return f;
    }

    /** A finger's tap at the middle of v's part on the screen, through its window as Android hands it on. */
    public static void tap(View v) throws InterruptedException {
        Rect seen = new Rect();
        if (!v.getGlobalVisibleRect(seen)) throw new AssertionError(describe(v) + " is not on the screen to tap");
        View root = v.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 50, action, seen.centerX(), seen.centerY(), 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        StartApp.idle(800);
    }

    static void walk(View root, View v, Rect screen, boolean scrolled, boolean print, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        boolean control = v.isClickable() && v.getId() != View.NO_ID;
        boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
        if (control || text) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            String what = describe(v);
            if (print) {
                System.out.println("[phone]   " + what + " " + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1]
                    + (text ? " \"" + ((TextView) v).getText() + "\"" : ""));
            }
            Rect seen = new Rect();
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                if (!empty(v)) out.add(what + " is 0 px (" + v.getWidth() + "x" + v.getHeight() + ")");
            } else if (!v.getGlobalVisibleRect(seen) || !screen.contains(seen.centerX(), seen.centerY())) {
                if (!scrolled) out.add(what + " is off the screen (at " + at[0] + "," + at[1] + ")");
            } else {
                View hit = control ? hit(root, seen.centerX(), seen.centerY()) : null;
                if (hit != null && !related(hit, v)) out.add(what + " is covered by " + describe(hit));
                // (an image the code fills, such as a cover, may be empty till it has one)
                if (control && v instanceof TextView && !text && v.getBackground() == null && !hasDrawable((TextView) v)) {
                    out.add(what + " has no word or picture");
                }
                int behind = background(v);
                if (text && behind != 0 && contrast(((TextView) v).getCurrentTextColor(), behind) < 1.5) {
                    out.add(what + " \"" + ((TextView) v).getText() + "\" is hard to tell from its background (#"
                        + Integer.toHexString(((TextView) v).getCurrentTextColor()) + " on #" + Integer.toHexString(behind) + ")");
                }
            }
        }
        if (v instanceof ViewPager) {
            ViewPager pager = (ViewPager) v;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                int middle = pager.getScrollX() + pager.getWidth() / 2; // the page in sight
                if (page.getLeft() <= middle && middle < page.getRight()) walk(root, page, screen, scrolled, print, out);
            }
        } else if (v instanceof ViewGroup) {
            boolean scrolls = scrolled || v instanceof ScrollView || v instanceof NestedScrollView || v instanceof AbsListView
                || v instanceof RecyclerView || v instanceof android.widget.HorizontalScrollView;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(root, ((ViewGroup) v).getChildAt(i), screen, scrolls, print, out);
        }
    }

    /** A list with no rows yet, which may wrap to 0 px till the code fills it. */
    static boolean empty(View v) {
        if (v instanceof android.widget.AdapterView) {
            android.widget.Adapter a = ((android.widget.AdapterView<?>) v).getAdapter();
            return a == null || a.getCount() == 0;
        }
        return v instanceof RecyclerView && (((RecyclerView) v).getAdapter() == null || ((RecyclerView) v).getAdapter().getItemCount() == 0);
    }

    static String describe(View v) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            // an id the code made has no package byte and no name
            id = (v.getId() & 0xff000000) == 0 ? "#" + Integer.toHexString(v.getId()) : v.getResources().getResourceEntryName(v.getId());
        }
        return v.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id);
    }

    static boolean hasDrawable(TextView t) {
        for (Drawable d : t.getCompoundDrawables()) if (d != null) return true;
        return false;
    }

    /** The view a touch at x,y in the window goes to: the topmost one there that takes clicks. */
    static View hit(View v, int x, int y) {
        if (v.getVisibility() != View.VISIBLE) return null;
        Rect r = new Rect();
        if (!v.getGlobalVisibleRect(r) || !r.contains(x, y)) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View h = hit(g.getChildAt(i), x, y);
                if (h != null) return h;
            }
        }
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    static boolean related(View a, View b) {
        for (View p = a; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p == b) return true;
        for (View p = b; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p == a) return true;
        return false;
    }

    /** The contrast ratio (1 to 21) of a text colour, laid over the plain colour behind it. */
    static double contrast(int text, int behind) {
        double a = ((text >>> 24) & 0xff) / 255.0;
        double[] l = new double[2];
        for (int k = 0; k < 2; k++) {
            double sum = 0;
            double[] weight = {0.2126, 0.7152, 0.0722};
            for (int c = 0; c < 3; c++) {
                int shift = 16 - 8 * c;
                double b = (behind >> shift) & 0xff;
                double ch = (k == 0 ? a * ((text >> shift) & 0xff) + (1 - a) * b : b) / 255.0;
                sum += weight[c] * (ch <= 0.03928 ? ch / 12.92 : Math.pow((ch + 0.055) / 1.055, 2.4));
            }
            l[k] = sum;
        }
        return (Math.max(l[0], l[1]) + 0.05) / (Math.min(l[0], l[1]) + 0.05);
    }

    /** The colour behind v: the nearest background of it or an ancestor, if that is one plain colour, else 0. */
    static int background(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            Drawable d = p.getBackground() == null ? null : p.getBackground().getCurrent();
            int c = 0;
            if (d instanceof ColorDrawable) c = ((ColorDrawable) d).getColor();
            if (d instanceof android.graphics.drawable.GradientDrawable && ((android.graphics.drawable.GradientDrawable) d).getColor() != null) {
                c = ((android.graphics.drawable.GradientDrawable) d).getColor().getDefaultColor();
            }
            if (d instanceof android.graphics.drawable.BitmapDrawable) {
                android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
                c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            }
            if (d != null) return (c >>> 24) == 255 ? c : 0;
        }
        return 0;
    }
}

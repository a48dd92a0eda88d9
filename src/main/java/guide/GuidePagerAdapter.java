/*
 * Serves a fixed list of guide pages to a ViewPager, in list order.
 */
package guide;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** The pages of a guide, one fragment each, in the order given. */
public class GuidePagerAdapter extends FragmentPagerAdapter {
    private final List pages;

    public GuidePagerAdapter(FragmentManager fm, List pages) {
        // With this behaviour only the visible page is resumed; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Each element must be a Fragment, or this cast fails.
        return (Fragment) pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}

/*
 * Base fragment for pull-to-refresh list or grid pages, plus static helpers for adding fragments
 * and finding images in rows. Subclasses pass their inflated view to initPTRBox, which looks up
 * the refresh layout and content view, sorts the content view by its runtime type into vptrList or
 * vptrGrid, and paints every container it finds with the theme background. loadmoreCompleted hands
 * the end of a load-more back to the refresh layout on the main thread. The observer update and
 * the music-source dialog methods are empty here, so subclasses override them.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zentalia.baseui.LoadingBaseFragment;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableGridView;
import com.pulltolist.pulltorefresh.pullableview.PullableListView;
import com.galsaza.AudioPro.R;
import com.galsaza.model.CusDialogProgItem;

import java.util.Observable;
import java.util.Observer;

import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;

public class FragTabPTRBase extends LoadingBaseFragment implements Observer {
    /**
     * Together with layoutId this redirects addFrag: only when this flag is true and layoutId is
     * not -1 does every added fragment go into layoutId instead of the container the caller
     * passed.
     */
    public static boolean changeLayoutId = false;
    public static int layoutId = -1;
    private RelativeLayout vgridview_layout;
    private RelativeLayout vlistview_layout;
    FrameLayout vprt_list_box;
    protected PullToRefreshLayout vptrBox = null;
    public PullableListView vptrList = null;
    protected PullableGridView vptrGrid = null;
    protected View vptrView = null;
    /**
     * Main-thread handler, so loadmoreCompleted can be called from any thread.
     */
    private Handler vptrHd = new Handler(Looper.getMainLooper());

    private PullableGridView getGridView() {
        return vptrView instanceof PullableGridView ? (PullableGridView) vptrView : null;
    }

    private PullableListView getListView() {
        return vptrView instanceof PullableListView ? (PullableListView) vptrView : null;
    }

    public static void addFrag(FragmentActivity activity, int viewResID, Fragment fragment, boolean addBackStack) {
        // The redirect is applied before the null check; for example, with changeLayoutId true and
        // layoutId 42, a fragment meant for any container is added to view 42.
        if (layoutId != -1 && changeLayoutId) {
            viewResID = layoutId;
        }
        if (activity == null) {
            return;
        }
        FragmentTransaction trans = activity.getSupportFragmentManager()
                .beginTransaction().add(viewResID, fragment);
        // With pop animations, both enter/exit and pop-enter/pop-exit animations are set;
        // otherwise only enter/exit are set, and back navigation gets no custom animation.
        if (AppConfig.usePopAnimations) {
            trans.setCustomAnimations(
                    R.anim.frag_left_in, R.anim.frag_left_out,
                    R.anim.frag_anim_right_in, R.anim.frag_anim_right_out);
        } else {
            trans.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
        }
        if (addBackStack) {
            trans.addToBackStack(null);
        }
        // commitAllowingStateLoss lets this run after the activity has saved its state, but the
        // transaction may then be lost if that state is restored.
        trans.commitAllowingStateLoss();
    }

    public static ImageView getDestImageView(View layView, Object tag, int imgResID) {
        if (layView == null || tag == null) {
            return null;
        }
        // Finds the view carrying the tag, then searches that view's direct parent for imgResID,
        // so the image is found as a sibling of the tagged view. Null is returned if any step
        // fails or if the match is not an ImageView.
        View view = layView.findViewWithTag(tag);
        if (view == null) {
            return null;
        }
        ViewGroup vgroup = (ViewGroup) view.getParent();
        if (vgroup != null) {
            View dest = vgroup.findViewById(imgResID);
            if (dest instanceof ImageView) {
                return (ImageView) dest;
            }
        }
        return null;
    }

    public String getClassName() {
        return this.getClass().getSimpleName() + " ";
    }


    protected void initPTRBox(View v) {
        vptrBox = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
        vptrView = v.findViewById(R.id.content_view);
        vlistview_layout = (RelativeLayout) v.findViewById(R.id.vlistview_layout);
        vgridview_layout = (RelativeLayout) v.findViewById(R.id.vgridview_layout);
        vprt_list_box = v.findViewById(R.id.vprt_list_box);
        /**set pull to refresh style**/
        FragmentNavigator.styleRefreshLayout(v);
        /** set list view style **/
        if (vptrView != null && vptrView instanceof AbsListView) {
            AbsListView alv = (AbsListView) vptrView;
            alv.setScrollingCacheEnabled(true);
            alv.setSmoothScrollbarEnabled(true);
        }

        // At most one of vptrList and vptrGrid ends up non-null, because each getter casts
        // vptrView only when it has that type. Both are null if content_view is missing or of
        // another kind.
        vptrList = getListView();
        vptrGrid = getGridView();
        if (vptrBox != null) {
            vptrBox.setBackgroundColor(ThemeColors.backgroundColor);
        }
        if(vptrList!=null){
            vptrList.setBackgroundColor(ThemeColors.backgroundColor);
        }
        if(vptrGrid!=null){
            vptrGrid.setBackgroundColor(ThemeColors.backgroundColor);
        }
        if (vlistview_layout!=null){
            vlistview_layout.setBackgroundColor(ThemeColors.backgroundColor);
        }
        if (vgridview_layout!=null){
            vgridview_layout.setBackgroundColor(ThemeColors.backgroundColor);
        }
        if(vprt_list_box!=null){
            vprt_list_box.setBackgroundColor(ThemeColors.backgroundColor);
        }
    }


    protected void loadmoreCompleted() {
        vptrHd.post(new Runnable() {
            @Override
            public void run() {
                if (vptrBox != null) vptrBox.loadmoreCompleted();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.e("UI", "page=" + getClass().getSimpleName());
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    public void showMusicSourceSpecialLoadingDialog(CusDialogProgItem item) {
    }

    public void dismissMusicSourceSpecialDialog() {
    }
}

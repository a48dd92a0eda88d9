/*
 * Base fragment for the radio screens that adds fragment replacement with slide animations, an
 * empty-state helper and lifecycle housekeeping to FragTabBackBase. onCreateAnimation hooks the
 * entering frag_left_in animation, so subclasses learn through onEnterAnimationEnd when it
 * finishes. Pausing drops every pending message on the shared handler and cancels Glide loads, and
 * resuming restarts the loads. Destroying the fragment closes the song options dialog if it is
 * showing.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.utils.glide.GlideMgtUtil;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

public class FragTabRadioNetBase extends FragTabBackBase {
  protected final  String tag = getClass().getSimpleName();
  protected Handler handler = new Handler();
    protected Resources baseResources;

    /**
     * Does nothing when the activity or its fragment manager is null. The four animations apply to
     * enter, exit, pop enter and pop exit. commitAllowingStateLoss lets the replace go through
     * even after the activity has saved its state, in which case the change may not be restored.
     */
    public static void replaceFrag(FragmentActivity activity, int id, Fragment newFrag, boolean addBackStack) {
        if (activity == null)
            return;
        FragmentManager ft = activity.getSupportFragmentManager();
        if (ft == null)
            return;
        FragmentTransaction trans = ft.beginTransaction();
        trans.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_anim_right_in, R.anim.frag_anim_right_out);
        trans.replace(id, newFrag);
        if (addBackStack)
            trans.addToBackStack(null);
        trans.commitAllowingStateLoss();
    }

    /**
     * 相关的动画执行完成后会被调用
     */
    protected void onEnterAnimationEnd() {

    }

    /**
     * Returns silently if rootLayout has no R.id.emtpy_layout. A blank errMsg keeps the text
     * view's current message.
     */
    protected void setEmptyState(View rootLayout, boolean isEmpty, String errMsg) {
        RelativeLayout emptyLayout = rootLayout.findViewById(R.id.emtpy_layout);
        if (emptyLayout == null) return;
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        TextView descTextView = (TextView) rootLayout.findViewById(R.id.emtpy_textview);
        if (descTextView != null) {
            if (!StringUtils.isBlank(errMsg)) {
                descTextView.setText(errMsg);
            }
        }
    }

    @Override
    public void initPageView(View rootView) {
        super.initPageView(rootView);
    }

    /**
     * Set true on resume; nothing in this class sets it back to false.
     */
    boolean resumed = false;

    @Override
    public void onPause() {
        super.onPause();
        // Clears every pending callback and message on the shared handler so none of them runs
        // while the fragment is paused.
        handler.removeCallbacksAndMessages(null);
        GlideMgtUtil.cancelAllTasks(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        GlideMgtUtil.resumeAllTasks(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (baseResources == null) {
            baseResources = WAApplication.instance.getResources();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * nextAnim is 0 when no custom animation was set. Only the entering frag_left_in animation
     * gets a listener, so exit and pop animations never trigger onEnterAnimationEnd.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // 处理动画
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (enter &&
                    animation != null &&
                    nextAnim == R.anim.frag_left_in) {
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 回调动画执行完成事件
                        onEnterAnimationEnd();
                    }
                });
            }
            return animation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dlgSongOptions is inherited; a dialog still showing is closed together with the
        // fragment.
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }
}

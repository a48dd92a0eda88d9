/*
 * Lets an Activity be closed by swiping: initSwipeLayout inflates a SwipeBackLayout and wires its
 * listener, then attach binds it to the activity. The two must run in that order, because attach
 * dereferences swipeLayout. findChildView returns null until initSwipeLayout has run.
 */
package app.swipeback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.swipebackcontroller.SwipeBackLayout;
import com.swipebackcontroller.SwipeBackUtils;

import d6.Layouts;

public class SwipeBackHelper {
    private Activity activity;

    private SwipeBackLayout swipeLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public View findChildView(int res){
        if(swipeLayout!=null){
            return swipeLayout.findViewById(res);
        }
        return null;
    }

    public void initSwipeLayout() {

        //将Activity的背景设为透明，使其透过SwipeLayout背后显示的Activity显示出来
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Also clears the decor view's background, so nothing opaque covers the transparent
        // window.
        activity.getWindow().getDecorView().setBackgroundDrawable(null);

        // Inflated without a parent; the layout reaches the activity only when attach runs.
        swipeLayout = (SwipeBackLayout)  LayoutInflater.from(activity).inflate(Layouts.swipeback_layout, null);
        swipeLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollOverThreshold() {}
            @Override
            public void onEdgeTouch(int state) {
                //开始滑动前准备窗口
                SwipeBackUtils.prepareWindow(activity);
            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                //停止滑动且回到初始位置时恢复窗口
                if (state == 0 && scrollPercent == 0){
                    SwipeBackUtils.resetWindow(activity);
                }
            }
        });
    }

    /**
     * 将SwipeLayout与Activity绑定,使Activity可以滑动退出
     */
    public void attach() {

        swipeLayout.attachToActivity(activity);
        // The window is reset right after attaching, so it starts in its non-swiping state until
        // an edge touch prepares it again.
        SwipeBackUtils.resetWindow(activity);

    }
}

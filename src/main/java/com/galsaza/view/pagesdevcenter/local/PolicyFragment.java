/*
 * Shows a fixed permissions text page whose title and body depend on an integer type, with a back
 * button that pops the fragment. onCreateView inflates the layout only once and reuses it on later
 * calls. It then runs initView (look up views and write the text), bindSlots (click handler) and
 * initUtils (colors) in that order. Because the text is written only inside initView,
 * setPolicyType has to be called before the view is created to take effect.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import app.resources3.ResourceUtils;

public class PolicyFragment extends Fragment {

    private View rootView;
    private TextView titleView;
    private View headerView;
    private Button backButton;
    /**
     * Read only by loadContent; 0 and 1 are the only values handled, so any other value leaves the
     * title and body as the layout defines them.
     */
    private int policyType;
    private TextView infoView;

    public PolicyFragment() {
        this.titleView = null;
        this.policyType = 0;
    }

    public void setPolicyType(int n) {
        this.policyType = n;
    }

    /**
     * The back click removes the top fragment through FragmentNavigator, using the hosting
     * activity at click time.
     */
    public void bindSlots() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.popTopFragment(PolicyFragment.this.getActivity());
            }
        });
    }

    /**
     * Must run after initView, because updateTheme uses titleView and infoView, which stay null
     * until initView looks them up.
     */
    public void initUtils() {
        this.updateTheme();
    }

    public void initView() {
        this.headerView = this.rootView.findViewById(R.id.vheader);
        this.titleView = this.rootView.findViewById(R.id.vtitle);
        this.backButton = this.rootView.findViewById(R.id.vback);
        this.infoView = this.rootView.findViewById(R.id.tv_info);
        this.loadContent();
    }

    /**
     * Both branches write the same body text; only the title key passed to ResourceUtils.getString
     * differs between type 0 and type 1.
     */
    private void loadContent() {
        int i = this.policyType;
        if (i == 0) {
            this.titleView.setText(ResourceUtils.getString("服务协议"));
            this.infoView.setText("1.手机存储\nandroid.permission.WRITE_EXTERNAL_STORAGE\nandroid.permission.MOUNT_UNMOUNT_FILESYSTEMS\nandroid.permission.READ_EXTERNAL_STORAGE\n应用程序读取本地音乐和专辑图片、存储应用程序运行时的Log以便在异常情况下跟踪定位。不会收集用户的其他隐私信息\n2.位置\nandroid.permission.ACCESS_FINE_LOCATION\nandroid.permission.ACCESS_COARSE_LOCATION\n应用程序再访问收集Wi-Fi信息时，需要定位权限才可以获取到具体Wi-Fi信息，达到配网等需要，不会收集用户的其他隐私信息\n3.录音\nandroid.permission.RECORD_AUDIO\n应用程序需要使用Alexa in App，所以需要录音权限以便传输用户录音，不会收集用户其他隐私信息");
        }
        else if (i == 1) {
            this.titleView.setText(ResourceUtils.getString("隐私政策"));
            this.infoView.setText("1.手机存储\nandroid.permission.WRITE_EXTERNAL_STORAGE\nandroid.permission.MOUNT_UNMOUNT_FILESYSTEMS\nandroid.permission.READ_EXTERNAL_STORAGE\n应用程序读取本地音乐和专辑图片、存储应用程序运行时的Log以便在异常情况下跟踪定位。不会收集用户的其他隐私信息\n2.位置\nandroid.permission.ACCESS_FINE_LOCATION\nandroid.permission.ACCESS_COARSE_LOCATION\n应用程序再访问收集Wi-Fi信息时，需要定位权限才可以获取到具体Wi-Fi信息，达到配网等需要，不会收集用户的其他隐私信息\n3.录音\nandroid.permission.RECORD_AUDIO\n应用程序需要使用Alexa in App，所以需要录音权限以便传输用户录音，不会收集用户其他隐私信息");
        }
    }

    /**
     * Colors come from the static ThemeColors fields at call time, so they are reapplied on every
     * onCreateView.
     */
    private void updateTheme() {
        this.rootView.setBackgroundResource(R.drawable.global_backgound_an);
        this.titleView.setTextColor(ThemeColors.dialogTextColor);
        this.infoView.setTextColor(ThemeColors.shadowColor);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is kept across view recreation; a reused view still attached to an old
        // container is detached first, since Android refuses to add a view that already has a
        // parent.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.policy_fragment, null);
        } else {
            if (this.rootView.getParent() != null) {
                ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
            }
        }
        this.initView();
        this.bindSlots();
        this.initUtils();
        return this.rootView;
    }
}

package com.galsaza.view.pagesmsccontent;

import com.zentalia.baseui.LoadingBaseFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the main-screen tab pages: the loading view (showLoadingView/dismissLoadingView) and the
 * notification-center events (refreshUI) come from LoadingBaseFragment. Tabs observe the shared
 * observables (menu, alarm, right-fragment models) and override update.
 */
public class RUDY_BaseFragment extends LoadingBaseFragment implements Observer {

    @Override
    public void update(Observable observable, Object data) {
    }
}

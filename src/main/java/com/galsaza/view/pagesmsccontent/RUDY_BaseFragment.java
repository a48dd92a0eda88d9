package com.galsaza.view.pagesmsccontent;

import com.zentalia.baseui.LoadingBaseFragment;

/**
 * Base of the main-screen tab pages: the loading view (showLoadingView/dismissLoadingView) and the
 * notification-center events (refreshUI) come from LoadingBaseFragment.
 */
public class RUDY_BaseFragment extends LoadingBaseFragment {
}

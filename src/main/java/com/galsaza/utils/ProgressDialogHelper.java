package com.galsaza.utils;

import android.app.Activity;

import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;

/**
 * Shows or hides the music-source loading dialog an item describes: its activity (cxt), whether
 * it is visible and its message. The dialog itself is the app's loading dialog.
 */
public class ProgressDialogHelper {
    private static final ProgressDialogHelper instance = new ProgressDialogHelper();

    public static ProgressDialogHelper getInstance() {
        return instance;
    }

    public void showProgressDialog(CusDialogProgItem item) {
        if (item == null || !(item.cxt instanceof Activity)) {
            return;
        }
        WAApplication.instance.toggleLoadingDialog((Activity) item.cxt, item.visible, item.message);
    }
}

package p9;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.CookieManager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.galsaza.AudioPro.R;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.MessageDialog;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;

import app.dialog.ConfirmCallback;
import app.dialog.DialogHelper;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

/**
 * UI-thread helpers: posting to the main thread, the app's loading dialog, the soft keyboard,
 * tap debouncing and a few screen queries. The loading dialog is WAApplication's.
 */
public abstract class ThreadUtils2 {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static HandlerThread worker;

    private static long lastClickTime;

    // ---- threads ----

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void runOnUi(Runnable r) {
        runOnUiThread(r);
    }

    public static void runOnMain(Runnable r) {
        runOnUiThread(r);
    }

    public static void runOnMainThread(Runnable r) {
        runOnUiThread(r);
    }

    /** Always posts, so the runnable runs after the current main-thread work. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    public static void runDelayed(Runnable r, long delayMs) {
        postDelayed(r, delayMs);
    }

    public static void runOnUiThreadDelayed(Runnable r, long delayMs) {
        postDelayed(r, delayMs);
    }

    /** Both callers touch views in the runnable (the browse menu grid, a popup's play button): it runs on the main thread. */
    public static void execute(Runnable r) {
        runOnUiThread(r);
    }

    public static Handler getMainHandler() {
        return MAIN;
    }

    public static Handler getHandler() {
        return MAIN;
    }

    /** A started background thread with a looper, for handlers that must not block the UI. */
    public static synchronized HandlerThread getHandlerThread() {
        if (worker == null) {
            worker = new HandlerThread("ThreadUtils2");
            worker.start();
        }
        return worker;
    }

    public static void finishDelayed(final Activity activity, long delayMs) {
        postDelayed(activity::finish, delayMs);
    }

    // ---- loading dialog ----

    public static void showLoading(Activity activity, long timeoutMs) {
        WAApplication.instance.showLoadingDialog(activity, timeoutMs, "");
    }

    public static void showLoading(Activity activity, boolean show, long timeoutMs, String message) {
        if (show) {
            WAApplication.instance.showLoadingDialog(activity, timeoutMs, message);
        } else {
            hideLoading(activity);
        }
    }

    public static void showLoadingWithMessage(Activity activity, boolean show, long timeoutMs, String message) {
        showLoading(activity, show, timeoutMs, message);
    }

    public static void startTimeout(Activity activity, long timeoutMs) {
        showLoading(activity, timeoutMs);
    }

    public static void hideLoading(Activity activity) {
        WAApplication.instance.toggleLoadingDialog(activity, false, null);
    }

    public static void dismissLoading(Activity activity) {
        hideLoading(activity);
    }

    public static void hideProgress(Activity activity) {
        hideLoading(activity);
    }

    public static void cancelTimeout(Activity activity) {
        hideLoading(activity);
    }

    /** A short tip; the timeout of the old signature is not used. */
    public static void showToast(Activity activity, boolean show, long timeoutMs, String message) {
        WAApplication.instance.showDialogTip(activity, show, message);
    }

    /** Hides the loading dialog and tells the user the request failed. */
    public static void showFailure(Activity activity) {
        hideLoading(activity);
        WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("content_Fail"));
    }

    /** A one-button message; the cancel text of the old signature is not shown. */
    public static void showDialog(Activity activity, String title, String message, String cancelText,
                                  String okText, View.OnClickListener listener) {
        DialogHelper.showDialog(activity, title, message, okText, listener);
    }

    /** Two buttons: cancelText reports onCancel, confirmText reports onConfirm. */
    public static void showConfirmDialog(Activity activity, String title, String message, String cancelText,
                                         String confirmText, final ConfirmCallback callback) {
        DialogHelper.showConfirmDialog(activity, title, message, cancelText, confirmText,
                new MessageDialog.MessageDialogCallback() {
                    @Override
                    public void onOptionClick() {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }

                    @Override
                    public void onCancelClick() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
    }

    public static void showConfirm(Activity activity, String title, String message, String cancelText,
                                   String confirmText, ConfirmCallback callback) {
        showConfirmDialog(activity, title, message, cancelText, confirmText, callback);
    }

    /** The sign-out question. */
    public static void showConfirm(Activity activity, ConfirmCallback callback) {
        showConfirmDialog(activity, null, ResourceUtils.getString("alexa_Would_you_like_to_Sign_Out_"),
                ResourceUtils.getString("content_Cancel"), ResourceUtils.getString("alexa_Sign_Out"), callback);
    }

    // ---- keyboard ----

    /** True when a keyboard was showing and had to be hidden. */
    public static boolean hideKeyboard(Activity activity) {
        if (activity == null) {
            return false;
        }
        boolean shown = KeyboardUtils.isSoftInputVisible(activity);
        KeyboardUtils.hideSoftInput(activity);
        return shown;
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    /** Swiping to another tab closes the keyboard of the page left behind. */
    public static void onPageScroll(Activity activity) {
        hideKeyboard(activity);
    }

    // ---- web login pages ----

    /** A login page starts without the cookies of an earlier session. */
    public static void prepare() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Leaving a login page closes its keyboard. */
    public static void cleanUp(Activity activity) {
        hideKeyboard(activity);
    }

    // ---- taps ----

    /** True when the previous accepted tap was less than intervalMs ago; such taps are ignored. */
    public static synchronized boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastClick(500L);
    }

    public static boolean isRapidClick(long intervalMs) {
        return isFastClick(intervalMs);
    }

    public static boolean isFastDoubleClick(long intervalMs) {
        return isFastClick(intervalMs);
    }

    public static boolean isDoubleClick(long intervalMs) {
        return isFastClick(intervalMs);
    }

    // ---- screen ----

    public static int getStatusBarHeight() {
        return StatusBarUtils.getStatusBarHeight();
    }

    public static boolean hasNavigationBar(Activity activity) {
        return StatusBarUtils.hasNavigationBar(activity);
    }

    /** Bottom sheets get extra space above a navigation bar. */
    public static boolean needsBottomPadding(Activity activity) {
        return activity != null && StatusBarUtils.hasNavigationBar(activity);
    }

    public static boolean needsBottomInset(Activity activity) {
        return needsBottomPadding(activity);
    }

    public static boolean isTablet(Activity activity) {
        return TabletUtils.isTabletLayout();
    }

    public static boolean isPad(Activity activity) {
        return isTablet(activity);
    }

    public static boolean isTabletLayout(Activity activity) {
        return isTablet(activity);
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean checkActivity(Activity activity) {
        return isActivityAlive(activity);
    }

    /** The image a play item's artwork shows while it loads or when it fails. */
    public static int getPlaceholderRes(LPPlayItem item) {
        return R.drawable.global_images;
    }

    /** How a play item's artwork loads: cached, with the placeholder above; artists (type 3) cropped round. */
    public static ImageLoadConfig imageLoadConfig(LPPlayItem item) {
        return ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setPlaceHolderResId(getPlaceholderRes(item))
                .setErrorResId(getPlaceholderRes(item))
                .setCircleCrop(item != null && item.getItemType() == 3)
                .build();
    }
}

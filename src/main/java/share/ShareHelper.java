package share;

import androidx.appcompat.app.AlertDialog;

import com.galsaza.view.pagesmsccontent.mymusic.nas.page.FragNASDetail;
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil;

import app.resources3.ResourceUtils;

/**
 * The NAS folder page's sort menu: server order, titles A to Z, or Z to A. The choice is saved as
 * the NAS tracks order (0, 1, 2) and the page redraws in that order.
 */
public abstract class ShareHelper {

    public static void show(FragNASDetail fragment) {
        if (fragment.getContext() == null) {
            return;
        }
        String[] titles = {
                ResourceUtils.getString("nas_Sort_default"),
                ResourceUtils.getString("nas_Sort_ascending"),
                ResourceUtils.getString("nas_Sort_descending")
        };
        new AlertDialog.Builder(fragment.getContext())
                .setSingleChoiceItems(titles, NasSourceUtil.getTracksOrder(), (dialog, which) -> {
                    dialog.dismiss();
                    NasSourceUtil.setTracksOrder(which);
                    fragment.scheduleRefresh();
                })
                .show();
    }
}

/*
 * Maps a loader Style to a LoaderView. Only THREE_BOUNCE creates one (a BounceLoader); any other
 * style returns null.
 */
package app.loading;

import com.galsaza.view.custom_view.threebounceview.Style;

import loader.LoaderView;
import style.BounceLoader;

public abstract class LoaderFactory {

    public static LoaderView create(Style style) {
        LoaderView loaderView = null;
        switch (style) {
            case THREE_BOUNCE:
                loaderView = new BounceLoader();
                break;
        }
        return loaderView;
    }

}

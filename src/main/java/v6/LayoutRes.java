/*
 * Gives the music-service page code its layout ids, copied from the app's generated R.layout, so
 * each field can go wherever an R.layout id is accepted.
 */
package v6;

import com.galsaza.AudioPro.R;

/**
 * Layouts of the music service pages, under the names their code uses; each is the app's R.layout of the same file.
 */
public final class LayoutRes {
    public static final int fragmentPandoraIndex = R.layout.fragment_pandora_index;
    public static final int fragment_lpms_pandora_search = R.layout.fragment_lpms_pandora_search;
    public static final int fragment_lpms_pandora_setting = R.layout.fragment_lpms_pandora_setting;
    public static final int fragTuneInDetail = R.layout.frag_tune_in_detail;
    public static final int item_list_item = R.layout.item_list_item;
    public static final int list_title_view = R.layout.list_title_view;
    /**
     * This is a layout id and is unrelated to IdRes.login, which is a view id. login and
     * loginTablet are two separate layouts, and the caller chooses between them.
     */
    public static final int login = R.layout.login;
    public static final int loginTablet = R.layout.login_tablet;
    public static final int pandora_list_item = R.layout.pandora_list_item;
    public static final int pandora_mode_menu = R.layout.pandora_mode_menu;
    public static final int pandora_more_menu = R.layout.pandora_more_menu;
    public static final int quality = R.layout.quality;
    public static final int view_pandora_genre = R.layout.view_pandora_genre;

    /**
     * The private constructor means the class is not instantiable and holds constants only.
     */
    private LayoutRes() {
    }
}

package factory;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;

import app.callback4.ItemViewProvider;
import base.BaseViewHolder2;
import elmetec.ui.ElmeTecDetailHolder;
import elmetec.ui.ElmeTecGroupHolder;
import elmetec.ui.ElmeTecItemHolder;
import elmetec.ui.ElmeTecVideoHolder;

/**
 * Holders of the Calm Radio pages by layout type: "Reveal" sections, "Browse" tiles, "Video"
 * entries; any other type ("Channel" included) gets the channel row. The view type is the layout id.
 */
public class CalmRadioHolderFactory implements ItemViewProvider {
    private final Fragment fragment;

    public CalmRadioHolderFactory(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public BaseViewHolder2 createState(View view, int viewType) {
        if (viewType == R.layout.item_calm_radio_group) {
            return new ElmeTecGroupHolder(fragment, view);
        } else if (viewType == R.layout.item_calm_radio_detail) {
            return new ElmeTecDetailHolder(fragment, view);
        } else if (viewType == R.layout.item_calm_radio_video) {
            return new ElmeTecVideoHolder(fragment, view);
        }
        return new ElmeTecItemHolder(fragment, view);
    }

    @Override
    public int getIndexByName(String name) {
        if ("Reveal".equalsIgnoreCase(name)) {
            return R.layout.item_calm_radio_group;
        } else if ("Browse".equalsIgnoreCase(name)) {
            return R.layout.item_calm_radio_detail;
        } else if ("Video".equalsIgnoreCase(name)) {
            return R.layout.item_calm_radio_video;
        }
        return R.layout.item_calm_radio_item;
    }
}

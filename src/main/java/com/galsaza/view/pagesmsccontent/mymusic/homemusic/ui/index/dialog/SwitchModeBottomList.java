/*
 * Offers a bottom sheet of two actions for a server: rescan and switch to another mode. The
 * constructor builds the adapter from the static ITEMS list and wires clicks. show() builds the
 * dialog and keeps it so a click can close it. A click acts on the item's type field, then
 * dismisses the stored dialog.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.dialog;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import veltefen.StringResources;
import com.zentalia.wiimu.common.widget.dialog.extend.BottomListDialog;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;

import java.util.Arrays;
import java.util.List;

public class SwitchModeBottomList {
    private final Context context;
    private final SwitchModeAdapter adapter;
    private final NasServer server;
    /**
     * This is assigned only by show(), so it is null until then.
     */
    private BottomListDialog dialog;

    public SwitchModeBottomList(Context context, NasServer server) {
        this.context = context;
        this.server = server;
        this.adapter = new SwitchModeAdapter();
        this.adapter.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // This reads the outer adapter field; the parameter of the same name is ignored.
        SwitchModeItem item = this.adapter.getItem(position);
        // Type 0 posts StartIndex and type 1 sets mode 1; any other type does nothing, but the
        // sheet is still dismissed.
        switch (item.type) {
            case 0:
                IndexClient.postEvent(IndexClient.Event.Type.StartIndex);
                break;
            case 1:
                IndexClient.setMode(server, 1);
                break;
        }

        // The null check covers clicks that arrive before show() has stored a dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        // Each call builds a new dialog around the same adapter and overwrites the stored
        // reference, so a click dismisses only the latest one.
        dialog = BottomListDialog.newBuilder(context)
                .setBackgroundRes(R.drawable.bg_index_dialog_bottom_list)
                .setAdapter(adapter)
                .setTitle(server == null ? "" : server.getFriendlyName())
                .setTitleSize(16)
                .setTitleMaxLines(3)
                .setTitlePadding(16)
                .setTitleLetterSpacing(0.08f)
                .setTitleColor(R.color.white)
                .setCancelText(StringResources.cancel)
                .setCancelTextStyle(0)
                .setCancelColor(R.color.white)
                .setCancelLetterSpacing(0.08f)
                .show();
    }

    static class SwitchModeAdapter extends BaseQuickAdapter<SwitchModeItem, BaseViewHolder> {

        public SwitchModeAdapter() {
            // Every adapter instance is given the same static ITEMS list as its data.
            super(R.layout.dialog_index_switch_model_of_advanced_item, SwitchModeItem.ITEMS);
        }

        @Override
        protected void convert(BaseViewHolder helper, SwitchModeItem item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder holder, SwitchModeItem item) {
            holder.setImageResource(com.youth.banner.R.id.icon, item.iconRes);
            holder.setText(com.youth.banner.R.id.title, item.title);
            // The arrow is dimmed to 30% opacity on every row.
            holder.getView(R.id.nextArrow).setAlpha(0.3f);
        }
    }

    static class SwitchModeItem {
        /**
         * The list order sets row positions: rescan first, then advanced. onItemClick branches on
         * type rather than position, so reordering the rows keeps each action.
         */
        public static final List ITEMS = Arrays.asList(
                new SwitchModeItem(0, R.drawable.ic_index_switch_model_rescan, IndexClient.LocalizedStrings.rescanTitle),
                new SwitchModeItem(1, R.drawable.ic_index_switch_model_advanced, IndexClient.LocalizedStrings.switchAdvancedTitle)
        );
        public int type;
        public int iconRes;
        public String title;

        public SwitchModeItem(int type, int iconRes, String title) {
            this.type = type;
            this.iconRes = iconRes;
            this.title = title;
        }
    }
}

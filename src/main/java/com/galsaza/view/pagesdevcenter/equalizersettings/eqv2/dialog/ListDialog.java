/*
 * Shows a bottom list dialog of custom EQ names for one EQ type and routes the user's pick to a
 * ListDialogCallback. buildItems wraps the names from EqUtils in ItemInfo rows, and EqItemAdapter
 * picks a row layout from each row's type. A title click either hands the chosen name to the
 * callback or opens the name input for a new one. show must be the entry point, since it stores
 * the callback that click handling uses.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.eqv2.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentalia.wiimu.common.widget.dialog.XDialog;
import com.zentalia.wiimu.common.widget.dialog.extend.BottomListDialog;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQType;

import app.equalizer.EqUtils;
import app.resources3.ResourceUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class ListDialog {

    private ListDialogCallback callback;

    private BottomListDialog dialog;

    private EQType eqType;

    public ListDialog(EQType eqType) {
        this.eqType = eqType;
    }

    /**
     * Each stored custom name becomes a normal row. The "new custom" row is placed first only
     * while there are fewer than 20 rows. For example, 3 customs give 4 rows with the new entry on
     * top, while 20 customs give 20 rows and no new entry. With no customs the list holds just the
     * new entry.
     */
    public List buildItems() {
        List customs = EqUtils.getCustoms(eqType);
        List datas = new ArrayList(4);
        if (customs != null && customs.size() > 0) {
            for (String str : (List<String>) customs) {
                datas.add(new ItemInfo(str));
            }
        }
        if (datas.size() < 20) {
            datas.add(0, new ItemInfo(EqUtils.EqDialogStrings.newCustomEqTitle, ItemInfo.TYPE_NEW_CUSTOM));
        }

        return datas;
    }

    /**
     * The drawable resource is cast to GradientDrawable and recoloured with three theme colours as
     * its gradient. If the resource lookup returns null, null is passed on as the background.
     */
    private Drawable createBackground() {
        GradientDrawable gradientDrawable = (GradientDrawable) ResourceUtils.getDrawable("dlg_playmore_bg");
        if (gradientDrawable != null) {
            gradientDrawable.setColors(
                    new int[]{ThemeColors.inputBackgroundColor, ThemeColors.inputTextColor, ThemeColors.inputHintColor});
        }
        return gradientDrawable;
    }

    private EqItemAdapter createAdapter(Context context, List datas) {
        EqItemAdapter adapter = new EqItemAdapter(datas);
        adapter.addChildClickViewIds(R.id.tv_title);
        // Only clicks on the tv_title child are reported, since that is the only id registered as
        // clickable.
        adapter.setOnItemChildClickListener((adapr, view, position) -> onItemClick(adapter, context, adapr, view, position));
        return adapter;
    }

    /**
     * An existing row passes its title to callback.addCustom, and the new-custom row opens
     * EqUtils.showNameInput with the same callback. The dialog is dismissed after either choice.
     */
    private void onItemClick(EqItemAdapter adapter, Context context, BaseQuickAdapter adapr, View view, int position) {
        ItemInfo data = (ItemInfo) adapter.getItem(position);
        switch (data.getType()) {
            case ItemInfo.TYPE_INFO_EQ:
                callback.addCustom(data.getTitle());
                break;
            case ItemInfo.TYPE_NEW_CUSTOM:
                EqUtils.showNameInput(context, callback);
                break;
        }

        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            // Clearing the field makes a second dismissDialog call a no-op.
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show(Context context, ListDialogCallback callback) {
        this.callback = callback;
        dialog = XDialog.newBuilder(context)
                .setBackground(createBackground())
                .setTitle(EqUtils.EqDialogStrings.saveToLabel)
                .setTitleGravity(Gravity.LEFT)
                .setTitleTextSize(12)
                .setTitleTextColor(Color.parseColor("#BFffffff"))
                .setCancelable(true)
                .setTitleDividerColor(Color.parseColor("#339B9B9B"))
                .setTitlePadding(16)
                .setCancelText(EqUtils.EqDialogStrings.cancelLabel)
                .setCancelTextSize(16)
                .setCancelTextColor(Color.parseColor("#50E0C0"))
                .setCancelable(true)
                .setCancelDividerColor(Color.parseColor("#339B9B9B"))
                .setCancelPadding(16)
                .setCancelable(true)
                .setAdapter(createAdapter(context, buildItems()))
                .show();
    }

    /**
     * Row layouts are keyed by ItemInfo type, so each type used in buildItems must be registered
     * here before rows are bound.
     */
    static class EqItemAdapter extends BaseMultiItemQuickAdapter {

        public EqItemAdapter(List data) {
            super(data);
            registerItemTypes();
        }

        private void registerItemTypes() {
            addItemType(ItemInfo.TYPE_INFO_EQ, R.layout.dlg_custom_eq_list_item_info);
            addItemType(ItemInfo.TYPE_NEW_CUSTOM, R.layout.dlg_custom_eq_list_item_new);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            ItemInfo data = (ItemInfo) item;
            bindTitle(helper, data);
        }

        protected void bindTitle(BaseViewHolder helper, ItemInfo data) {
            helper.setText(R.id.tv_title, data.getTitle());
        }
    }

    static class ItemInfo implements MultiItemEntity {

        public static final int TYPE_INFO_EQ = 0;
        public static final int TYPE_NEW_CUSTOM = 1;

        private String mTitle;
        private int mType;

        public ItemInfo(String title) {
            this(title, TYPE_INFO_EQ);
        }

        public ItemInfo(String title, int type) {
            this.mTitle = title;
            this.mType = type;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            this.mType = type;
        }

        /**
         * BaseMultiItemQuickAdapter reads this to choose the layout registered for the row's type.
         */
        @Override
        public int getItemType() {
            return mType;
        }
    }

}

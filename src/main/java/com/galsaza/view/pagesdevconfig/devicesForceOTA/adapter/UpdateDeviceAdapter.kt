/*
 * Binds each device's firmware update progress into a force_update_item row.
 * onItemViewHolderCreated applies theme colors once per created holder, while convert runs on
 * every bind and maps updateInfo.state to the views that show: 4 shows the check mark, 3 shows the
 * fail text and retry tips, and any state except 1 shows the status, bar and percentage.
 */
package com.galsaza.view.pagesdevconfig.devicesForceOTA.adapter

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceItem
import config.ThemeColors
import app.resources3.ResourceUtils
import java.util.Locale

@SuppressLint("DefaultLocale")
class UpdateDeviceAdapter(data: MutableList<DeviceItem>) : BaseQuickAdapter<DeviceItem, BaseViewHolder>(
    R.layout.force_update_item, data
) {
    /**
     * Both strings are resolved on first use and shared by all rows, and the fail label is
     * uppercased with the default locale.
     */
    private val updatingText by lazy { ResourceUtils.getString("devicelist_Updating") }
    private val failText by lazy { ResourceUtils.getString("content_Fail").uppercase(Locale.getDefault()) }

    override fun convert(holder: BaseViewHolder, item: DeviceItem) {
        // Rows whose updateInfo is null skip every setter below.
        val updateInfo = item.updateInfo ?: return
        val progress = updateInfo.progress
        // Every state other than 1, 3 and 4 counts as updating and shows status, bar and
        // percentage.
        val isUpdating =  updateInfo.state != 1 && updateInfo.state != 3 && updateInfo.state != 4

        // The retry and status texts are set on every bind whatever the state, so only the
        // visibility calls decide what is seen. setVisible hides with INVISIBLE and keeps the
        // layout space, while setGone removes the retry views entirely unless the state is 3.
        holder.setText(R.id.device_name, item.Name)
            .setText(R.id.tv_update_progress, "${updateInfo.progress}%")
            .setText(R.id.update_retry, failText)
            .setText(R.id.update_status, updatingText)
            .setVisible(R.id.update_item_checked, updateInfo.state == 4)
            .setGone(R.id.update_retry, updateInfo.state != 3)
            .setGone(R.id.update_retry_tips, updateInfo.state != 3)
        holder.setVisible(R.id.update_status, isUpdating)
            .setVisible(R.id.update_progressbar, isUpdating)
            .setVisible(R.id.tv_update_progress, isUpdating)
        // A progress of 45 sets the bar to 45, and the label above shows "45%".
        holder.getView<ProgressBar>(R.id.update_progressbar).progress = progress
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, i: Int) {
        super.onItemViewHolderCreated(viewHolder, i)
        viewHolder.setTextColor(R.id.device_name, ThemeColors.titleTextColor)
            .setTextColor(R.id.update_status, ThemeColors.hintTextColor)
            .setTextColor(R.id.tv_update_progress, ThemeColors.hintTextColor)
        viewHolder.getView<ImageView>(R.id.update_item_checked).setColorFilter(ThemeColors.accentColor)
        viewHolder.getView<ProgressBar>(R.id.update_progressbar).progressTintList =
            ColorStateList.valueOf(ThemeColors.accentColor)
    }
}

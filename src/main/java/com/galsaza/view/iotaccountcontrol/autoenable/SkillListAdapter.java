/*
 * Fills a RecyclerView with one row per skill, showing the skill's name in a themed label beside a
 * tinted arrow icon that does not respond to taps. onCreateViewHolder inflates a row layout using
 * the constructor's context and wraps it in a SkillViewHolder. onBindViewHolder casts the holder
 * and passes it to bindItem, which fills the row and wires its tap to the registered listener with
 * the row's position. The list and the listener are supplied from outside, and setItems swaps the
 * list reference without notifying the adapter.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

import app.resources3.ResourceUtils;

public class SkillListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * bindItem casts each element to LPIoTSkillInfo and reads its skillName, so elements must be
     * non-null skill entries; a null list counts as zero rows.
     */
    private List items = new ArrayList<>();
    private SkillItemClickListener listener;

    public SkillListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Holders are recycled, so every bind must overwrite the text and click listener; otherwise a
     * reused holder would keep the previous skill's values.
     */
    public void bindItem(@NonNull SkillViewHolder holder, int position) {
        LPIoTSkillInfo skillInfo = (LPIoTSkillInfo) items.get(position);
        String skillName = skillInfo.skillName;

        // A blank name clears the row's text and click listener, then returns early.
        if (StringUtils.isBlank(skillName)) {
            holder.infoLabel.setText("");
            holder.rootView.setOnClickListener(null);
            return;
        }
        holder.infoLabel.setText(skillName);

        // setup theme
        holder.infoLabel.setTextColor(ThemeColors.shadowColor);

        // The arrow drawable is loaded, wrapped and tinted again on every bind, using the progress
        // colour and seek-bar colour as its two states.
        Drawable moreImage = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_local_more);
        moreImage = ResourceUtils.wrapDrawable(moreImage);
        ColorStateList colorList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        moreImage = ResourceUtils.tintDrawable(moreImage, colorList);

        holder.moreIcon.setImageDrawable(moreImage);
        // The icon is made non-clickable and disabled so it does not consume taps, which then
        // reach the row's root view listener.
        holder.moreIcon.setClickable(false);
        holder.moreIcon.setEnabled(false);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read when the tap happens, so a listener set after binding
                // still receives it; with none set the tap is ignored.
                if (null != listener) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public SkillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false, so the parent only provides layout parameters and
        // RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.item_iot_link_skill_home, parent, false);

        return new SkillViewHolder(view);
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setItemClickListener(SkillItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SkillViewHolder) holder, position);
    }

    // view holder
    public class SkillViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView infoLabel;
        ImageView moreIcon;

        public SkillViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            // Both child views are looked up once per holder and reused on every later bind.
            infoLabel = (TextView)itemView.findViewById(R.id.tv_info_label);
            moreIcon = (ImageView)itemView.findViewById(R.id.vmore);
        }
    }

    // item listener
    public interface SkillItemClickListener {
        void onItemClick(int position);
    }
}

/*
 * Feeds a RecyclerView with settings rows from a list of ContentSettingItem. getItemViewType
 * places FAQ and manual rows as top cards, feedback and road-map rows as bottom cards and release
 * notes as middle cards. onCreateViewHolder uses those classes only when
 * AppConfig.useNewMenuLayout is set, and one plain layout otherwise. bindItem fills each holder
 * with text, colours and an optional more icon, and reports clicks to the listener with the
 * position and item.
 */
package com.galsaza.view.pagesmsccontent.menu_settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources3.ResourceUtils;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.TouchUtils;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter {
   List items = new ArrayList();
   Context context;
   private OnItemClickListener listener;
   /**
    * These values match the literals that getItemViewType returns and onCreateViewHolder tests.
    */
   private final int TYPE_TOP = 1;
   private final int TYPE_BOTTOM = 2;
   private final int TYPE_MID = 3;
   private final int TYPE_DEFAULT = 0;

   public SettingsAdapter(Context context) {
      this.context = context;
   }

   /**
    * Maps a setting type to its icon; any type not listed, including VER_TYPE itself, gets
    * setting_ver. For example, Forum yields setting_forum.
    */
   private int getIconRes(SETTING_ITEM_TYPE type) {
      SETTING_ITEM_TYPE verType = SETTING_ITEM_TYPE.VER_TYPE;
      int iconRes = R.drawable.setting_ver;
      if (type == verType) {
         iconRes = R.drawable.setting_ver;
      } else if (type == SETTING_ITEM_TYPE.FAQ_TYPE) {
         iconRes = R.drawable.setting_faq;
      } else if (type == SETTING_ITEM_TYPE.FEEDBACK_TYPE) {
         iconRes = R.drawable.setting_feedback;
      } else if (type == SETTING_ITEM_TYPE.User_Manual) {
         iconRes = R.drawable.setting_manual;
      } else if (type == SETTING_ITEM_TYPE.RELEASE_NOTES) {
         iconRes = R.drawable.setting_note;
      } else if (type == SETTING_ITEM_TYPE.RATE) {
         iconRes = R.drawable.setting_rate;
      } else if (type == SETTING_ITEM_TYPE.Shop) {
         iconRes = R.drawable.setting_shop;
      } else if (type == SETTING_ITEM_TYPE.RoadMap) {
         iconRes = R.drawable.setting_roadmap;
      } else if (type == SETTING_ITEM_TYPE.Forum) {
         iconRes = R.drawable.setting_forum;
      } else if (type == SETTING_ITEM_TYPE.Things_to_Try) {
         iconRes = R.drawable.setting_things_to_try;
      } else if (type == SETTING_ITEM_TYPE.Learn_Physical_Buttons) {
         iconRes = R.drawable.setting_light_icon;
      } else if (type == SETTING_ITEM_TYPE.App_Language) {
         iconRes = R.drawable.setting_app_language_icon;
      } else if (type == SETTING_ITEM_TYPE.APP_Appearance) {
         iconRes = R.drawable.setting_app_appearance_icon;
      }

      return iconRes;
   }

   /**
    * Expects items to hold ContentSettingItem objects; another element type fails the cast.
    */
   public void bindItem(SettingsAdapter.SettingViewHolder holder, int position) {
      ContentSettingItem item = (ContentSettingItem)this.items.get(position);
      holder.titleText.setText(item.title);
      if (!TextUtils.isEmpty(item.sub_desc)) {
         holder.subTitleText.setVisibility(View.VISIBLE);
         holder.subTitleText.setText(item.sub_desc);
      } else {
         // GONE removes the subtitle's space when there is no description.
         holder.subTitleText.setVisibility(View.GONE);
      }

      // The more icon is made visible only when the tinted drawable is non-null, and it is
      // coloured with the title colour.
      if (item.bvisibleMore) {
         Drawable moreDrawable = ResourceUtils.tintDrawable(ResourceUtils.getDrawableByName(item.icon_more_name), ThemeColors.titleTextColor);
         if (moreDrawable != null) {
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.moreIcon.setImageDrawable(moreDrawable);
         }
      } else {
         // INVISIBLE keeps the icon's space, so rows without it keep the same
         // width.
         holder.moreIcon.setVisibility(View.INVISIBLE);
      }

      holder.titleText.setTextColor(ThemeColors.titleTextColor);
      holder.subTitleText.setTextColor(ThemeColors.hintTextColor);
      TouchUtils.setPressEffect(holder.rootView);
      // The listener gets the position and item captured at bind time, and a null listener makes
      // clicks do nothing.
      holder.rootView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (SettingsAdapter.this.listener != null) {
               SettingsAdapter.this.listener.onItemClick(position, item);
            }

         }
      });
      // New layouts tint the card background with the title colour at 4% alpha; the null checks
      // cover layouts without a setting box.
      if (AppConfig.useNewMenuLayout && holder.settingBox != null && holder.settingBox.getBackground() != null) {
         holder.settingBox.getBackground().setTint(ResourceUtils.colorWithAlpha(0.04F, ThemeColors.titleTextColor));
      }

      if (AppConfig.useNewMenuLayout && holder.iconView != null) {
         // An explicit icon name wins; otherwise the icon comes from the item type through
         // getIconRes.
         if (!TextUtils.isEmpty(item.icon_name)) {
            holder.iconView.setImageDrawable(ResourceUtils.getDrawableByName(item.icon_name));
         } else {
            holder.iconView.setImageResource(this.getIconRes(item.item_type));
         }
      }

   }

   @Override
   public SettingsAdapter.SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      int layoutRes;
      if (AppConfig.useNewMenuLayout) {
         if (viewType == 1) {
            layoutRes = R.layout.item_menu_content_setting_top;
         } else if (viewType == 2) {
            layoutRes = R.layout.item_menu_content_setting_bottom;
         } else if (viewType == 3) {
            layoutRes = R.layout.item_menu_content_setting_mid;
         } else {
            layoutRes = R.layout.item_menu_content_setting_new;
         }
      } else {
         layoutRes = R.layout.item_menu_content_setting;
      }

      return new SettingsAdapter.SettingViewHolder(LayoutInflater.from(this.context).inflate(layoutRes, parent, false));
   }

   /**
    * Stores the list reference without notifying the RecyclerView, so callers must trigger a
    * refresh; a null list shows zero rows.
    */
   public void setItems(List items) {
      this.items = items;
   }

   public void setOnItemClickListener(OnItemClickListener listener) {
      this.listener = listener;
   }

   @Override
   public int getItemCount() {
      int count;
      if (this.items == null) {
         count = 0;
      } else {
         count = this.items.size();
      }

      return count;
   }

   @Override
   public int getItemViewType(int position) {
      SETTING_ITEM_TYPE type = ((ContentSettingItem)this.items.get(position)).item_type;
      if (type != SETTING_ITEM_TYPE.FAQ_TYPE && type != SETTING_ITEM_TYPE.User_Manual) {
         if (type != SETTING_ITEM_TYPE.FEEDBACK_TYPE && type != SETTING_ITEM_TYPE.RoadMap) {
            byte viewType;
            if (type == SETTING_ITEM_TYPE.RELEASE_NOTES) {
               viewType = 3;
            } else {
               viewType = 0;
            }

            return viewType;
         } else {
            return 2;
         }
      } else {
         return 1;
      }
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindItem((SettingViewHolder)holder, position);
   }

   /**
    * Looks each view up once; settingBox and iconView may be null in layouts that lack them, which
    * bindItem checks.
    */
   public static class SettingViewHolder extends RecyclerView.ViewHolder {
      TextView titleText;
      TextView subTitleText;
      ImageView moreIcon;
      View divider;
      View rootView;
      RelativeLayout settingBox;
      ImageView iconView;

      public SettingViewHolder(View itemView) {
         super(itemView);
         this.rootView = itemView;
         this.titleText = (TextView)itemView.findViewById(R.id.tv_title);
         this.subTitleText = (TextView)itemView.findViewById(R.id.tv_sub_title);
         this.moreIcon = (ImageView)itemView.findViewById(R.id.iv_more);
         this.divider = itemView.findViewById(R.id.vline);
         this.settingBox = (RelativeLayout)itemView.findViewById(R.id.setting_box_rl);
         this.iconView = (ImageView)itemView.findViewById(R.id.setting_icon);
      }
   }

   /**
    * Receives the adapter position and the bound item when a row is tapped.
    */
   public interface OnItemClickListener {
      void onItemClick(int position, ContentSettingItem item);
   }
}

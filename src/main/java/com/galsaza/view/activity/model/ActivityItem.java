/*
 * Display model for one promotion item and the builder that fills it from an ActivityResponse.
 * fromResponse hands the response to ActivityItemBuilder, which reads only the first result and
 * yields a one-item list when that result is marked for app display, otherwise an empty list.
 * Images are drawable ids picked by goods name and locale, date and time text comes from
 * ActivityRange, and price fields come from the first goods detail.
 */
package com.galsaza.view.activity.model;

import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.zentalia.wiimu.common.utils.LocaleUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ActivityItem {
    private String goodsName;
    private String dateRange;
    private String timeRange;
    private String price;
    private String discount;
    /**
     * Price after the event discount, prefixed with the currency.
     */
    private String priceResult;
    /**
     * Drawable resource ids, not image data.
     */
    private int itemImage;
    private int bannerImage;
    private String storeUrl;

    public int getBannerImage() {
        return bannerImage;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setBannerImage(int bannerImage) {
        this.bannerImage = bannerImage;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public void setPriceResult(String priceResult) {
        this.priceResult = priceResult;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setItemImage(int itemImage) {
        this.itemImage = itemImage;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public static List<ActivityItem> fromResponse(ActivityResponse response) {
        return new ActivityItemBuilder(response).toList();
    }

    public static class ActivityItemBuilder {
        private ActivityResponse response;

        public ActivityItemBuilder(ActivityResponse response) {
            this.response = response;
        }

        /**
         * Price, priceResult and discount stay null when the result has no goods details.
         */
        private ActivityItem buildItem(ActivityResponse.ResultBean result) {
            ActivityItem item = new ActivityItem();
            item.setGoodsName(result.getGoodsName());
            item.setItemImage(getItemResource(result));
            item.setBannerImage(getBannerResource());
            // Falls back to a fixed shop URL when the response has none.
            item.setStoreUrl(StringUtils.defaultIfEmpty(response.getStoreUrl(), "https://shop.example/store"));
            item.setDateRange(ActivityRange.toDateExpression(result.getEventDateRange()));
            item.setTimeRange(ActivityRange.toTimeExpression(result.getEventTimeRange()));

            if (!ObjectUtils.isEmpty2(result.getGoodsDetailsList())) {
                ActivityResponse.ResultBean.GoodsDetailsListBean detailsListBean = result.getGoodsDetailsList().get(0);
                // The price is truncated to an int before the currency prefix, so "$" and 149.9
                // give "$149"; priceResult keeps the value as returned.
                item.setPrice(detailsListBean.getGoodsDetailsCurrency() + (int) detailsListBean.getGoodsDetailsPrice());
                item.setPriceResult(detailsListBean.getGoodsDetailsCurrency() + detailsListBean.getEventPriceResult());
                // The event price is read as a percentage: 20.0 with discount type "OFF" gives
                // "20% OFF".
                item.setDiscount((int) detailsListBean.getEventPrice() + "% " + result.getDiscountType());
            }

            return item;
        }

        private int getBannerResource() {
            // The Japanese locale gets its own banner.
            return LocaleUtils.isJapanLocale() ? R.drawable.bg_activity_banner_jp : R.drawable.bg_activity_banner;
        }

        private int getItemResource(ActivityResponse.ResultBean result) {
            // An exact match on one goods name picks its image; every other name, null included,
            // gets the other one.
            if ("WiiM Pro".equals(result.getGoodsName())) {
                return R.drawable.ic_activity_banner_item_wiim_pro;
            } else {
                return R.drawable.ic_activity_banner_item_wiim_mini;
            }

        }

        public List<ActivityItem> toList() {
            // A null response or no results gives the shared immutable empty list.
            if (response == null || ObjectUtils.isEmpty2(response.getResult())) {
                return Collections.EMPTY_LIST;
            }

            ActivityResponse.ResultBean result = response.getResult().get(0);
            // Only an appShow of 1 shows the item; results after the first are ignored.
            if (result.getAppShow() == 1) {
                return Arrays.asList(buildItem(result));
            }

            return Collections.EMPTY_LIST;
        }
    }
}

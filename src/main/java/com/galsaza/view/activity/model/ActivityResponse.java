/*
 * Gson fills these fields directly by name, because there are no setters or annotations, so each
 * field name has to match its JSON key. A reply holds the store link and a list of events, and
 * each event has its own list of goods details. Any key missing from the JSON leaves its field at
 * the Java default.
 */
package com.galsaza.view.activity.model;

import java.util.List;

/** The promotions reply (JSON, read by Gson): the store link and the running events. */
public class ActivityResponse {
    private String storeUrl;
    /**
     * Null when the reply carries no result array, so callers must check it before iterating.
     */
    private List<ResultBean> result;

    public String getStoreUrl() {
        return storeUrl;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Stays 0 when the key is absent.
         */
        private int appShow;
        private String goodsName;
        private String discountType;
        private String eventDateRange;
        private String eventTimeRange;
        /**
         * Also null when absent, just like result.
         */
        private List<GoodsDetailsListBean> goodsDetailsList;

        public int getAppShow() {
            return appShow;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getDiscountType() {
            return discountType;
        }

        public String getEventDateRange() {
            return eventDateRange;
        }

        public String getEventTimeRange() {
            return eventTimeRange;
        }

        public List<GoodsDetailsListBean> getGoodsDetailsList() {
            return goodsDetailsList;
        }

        public static class GoodsDetailsListBean {
            private String goodsDetailsCurrency;
            /**
             * The prices are doubles that default to 0 when missing, so a zero price cannot be
             * told apart from a missing one.
             */
            private double goodsDetailsPrice;
            private double eventPrice;
            private String eventPriceResult;

            public String getGoodsDetailsCurrency() {
                return goodsDetailsCurrency;
            }

            public double getGoodsDetailsPrice() {
                return goodsDetailsPrice;
            }

            public double getEventPrice() {
                return eventPrice;
            }

            public String getEventPriceResult() {
                return eventPriceResult;
            }
        }
    }
}

/*
 * Holds the category list reply, exposed through getters only. Unlike the album and show results,
 * the list field is named categoryList in Java and mapped to the category_list key by Gson's
 * SerializedName.
 */
package com.galsaza.view.pagesmsccontent.qqfm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Answer of /v1/category/get_category_list: ret 0 for success and the categories. */
public class CategoryListResult {
    private int ret;
    @SerializedName("category_list")
    private List<CategoryListBean> categoryList;

    public int getRet() {
        return ret;
    }

    public List<CategoryListBean> getCategoryList() {
        return categoryList;
    }

    /**
     * Categories extend QQFMBaseItem in the same way as albums and shows.
     */
    public static class CategoryListBean extends QQFMBaseItem {
        private String category_id;
        private String category_name;
        private String category_cover;

        public String getCategory_id() {
            return category_id;
        }

        public String getCategory_name() {
            return category_name;
        }

        public String getCategory_cover() {
            return category_cover;
        }
    }
}

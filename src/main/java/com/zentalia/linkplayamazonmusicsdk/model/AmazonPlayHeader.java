package com.zentalia.linkplayamazonmusicsdk.model;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;

/**
 * Header of an Amazon Music list: the entry it was opened from and the token of its next page.
 */
public class AmazonPlayHeader extends LPPlayHeader {
    private AmazonPlayItem fatherPlayItem;
    private String nextPage;

    public AmazonPlayItem getFatherPlayItem() {
        return fatherPlayItem;
    }

    public void setFatherPlayItem(AmazonPlayItem fatherPlayItem) {
        this.fatherPlayItem = fatherPlayItem;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }
}

package com.zentalia.linkplayamazonmusicsdk.model;

/**
 * One Amazon Music search the user made: the words, when, and the kind searched.
 */
public class PrimeMusicSearchHistoryItem {
    public String searchKey;
    public long searchDate;
    public String searchType;
}

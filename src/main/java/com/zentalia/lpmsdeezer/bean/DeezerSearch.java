package com.zentalia.lpmsdeezer.bean;

import java.util.List;

/**
 * The search form the Deezer home page offers: its address and fields (a "text" field for the
 * words, a "select" field whose options are the kinds).
 */
public class DeezerSearch {
    public String title;
    public String url;
    public List<FieldBean> fields;

    public static class FieldBean {
        public String type;
        public String name;
        public Object options;
    }
}

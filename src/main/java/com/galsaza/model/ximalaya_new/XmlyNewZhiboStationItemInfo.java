/*
 * One station entry: names and description, four stream URLs (rate24 and rate64, each as AAC and
 * TS), a play count, two cover sizes, and times as longs.
 */
package com.galsaza.model.ximalaya_new;

public class XmlyNewZhiboStationItemInfo extends XmlyNewBaseItem {
    public int id = 0;
    public String kind = "";
    public String program_name = "";
    public String radio_name = "";
    public String radio_desc = "";
    public int schedule_id = 0;
    public String rate24_aac_url = "";
    public String rate64_aac_url = "";
    public String rate24_ts_url = "";
    public String rate64_ts_url = "";
    public int radio_play_count = 0;
    public String cover_url_small = "";
    public String cover_url_large = "";
    public long updated_at = 0;
    public long created_at = 0;
}

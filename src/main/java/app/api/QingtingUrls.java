package app.api;

import android.net.Uri;

/**
 * Addresses of the Qingting FM open API and of its streams. The hosts are settings (apiBase for
 * the API, liveBase for live streams, fileBase for on-demand files).
 */
public final class QingtingUrls {

    public static String apiBase = "https://api.open.qingting.fm";
    public static String liveBase = "https://lhttp.qingting.fm";
    public static String fileBase = "https://od.qingting.fm";

    private QingtingUrls() {
    }

    private static String media(String path, String accessToken) {
        return apiBase + "/v6/media/" + path + (path.contains("?") ? "&" : "?") + "access_token=" + Uri.encode(accessToken);
    }

    public static String tokenUrl() {
        return apiBase + "/access?grant_type=client_credentials";
    }

    public static String sectionsUrl(String accessToken) {
        return media("recommends/guides/section", accessToken);
    }

    public static String categoriesUrl(String accessToken) {
        return media("categories", accessToken);
    }

    /** The on-demand channels (albums) of a category, one page. */
    public static String albumsUrl(String accessToken, long categoryId, int page, int pageSize) {
        return media("categories/" + categoryId + "/channels/order/0/curpage/" + page + "/pagesize/" + pageSize, accessToken);
    }

    public static String albumListUrl(String accessToken, long categoryId, int page, int pageSize) {
        return albumsUrl(accessToken, categoryId, page, pageSize);
    }

    /** The programs of an on-demand channel, one page. */
    public static String programsUrl(String accessToken, long channelId, int page, int pageSize) {
        return media("channelondemands/" + channelId + "/programs/order/0/curpage/" + page + "/pagesize/" + pageSize, accessToken);
    }

    public static String buildAlbumUrl(String accessToken, long channelId, int page, int pageSize) {
        return programsUrl(accessToken, channelId, page, pageSize);
    }

    /** One program: programType 0 is a live program, any other an on-demand one. */
    public static String programUrl(long programType, String programId) {
        return apiBase + "/v6/media/" + (programType == 0 ? "programs/" : "programondemands/") + Uri.encode(programId);
    }

    /** The live channels of a category, one page. */
    public static String channelListUrl(String accessToken, long categoryId, int page, int pageSize) {
        return media("categories/" + categoryId + "/channellives/curpage/" + page + "/pagesize/" + pageSize, accessToken);
    }

    /** A search group: type is channel_live, channel_ondemand, program_ondemand or all. */
    public static String searchGroupUrl(String accessToken, String type, String keyword) {
        return media("search/" + Uri.encode(keyword) + "/type/" + type, accessToken);
    }

    public static String searchResultsUrl(String accessToken) {
        return media("search/hotkeywords", accessToken);
    }

    /** The live stream of a media id; suffix is appended to the address. */
    public static String mediaKey(String mediaId, String suffix) {
        return liveBase + "/live/" + mediaId + "/64k.mp3" + suffix;
    }

    /** An on-demand file by its path; suffix is appended to the address. */
    public static String fileKey(String filePath, String suffix) {
        return fileBase + "/" + filePath + suffix;
    }
}

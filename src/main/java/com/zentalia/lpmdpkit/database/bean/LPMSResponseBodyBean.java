/*
 * A plain holder for one cached answer. ResponseCache and LPMSResponseBodyBeanDao build it through
 * the five-argument constructor and read it back through the getters.
 */
package com.zentalia.lpmdpkit.database.bean;

/** A cached answer of a music service: the service, the request key (its URL), the ETag and the body. */
public class LPMSResponseBodyBean {
    private String source;
    private String url;
    private String eTag;
    private String result;
    /**
     * ResponseCache fills this with the wall-clock milliseconds at the moment of saving.
     */
    private long time;

    /**
     * Arguments run source, url, eTag, result, time, which is not the table's column order (URL
     * first), so callers mapping columns must reorder.
     */
    public LPMSResponseBodyBean(String source, String url, String eTag, String result, long time) {
        this.source = source;
        this.url = url;
        this.eTag = eTag;
        this.result = result;
        this.time = time;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public String getETag() {
        return eTag;
    }

    public String getResult() {
        return result;
    }

    public long getTime() {
        return time;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

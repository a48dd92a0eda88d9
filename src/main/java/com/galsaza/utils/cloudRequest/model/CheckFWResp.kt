package com.galsaza.utils.cloudRequest.model

/**
 * The cloud's answer to a firmware check (parsed with Gson): code 0 on success and one result per
 * device image set asked about. A result says whether a new OTA exists (newOta "yes"/"no"), its
 * version, notes and release date (epoch ms), and where its images download from (domain + uri).
 */
class CheckFWResp {
    var code: Int = 0
    var message: String? = null
    var result: List<Result?>? = null

    class Result {
        var code: Int = 0
        var newOta: String? = null
        var version: String? = null
        var releaseNotes: String? = null
        var releaseDate: Long? = null
        var domain: String? = null
        var imgList: List<Img>? = null

        class Img {
            var fileName: String? = null
            var uri: String? = null
            var downloadCode: String? = null
        }
    }
}

/*
 * Holds process-wide defaults for a ten-band equalizer and two lookup tables that both resolve to
 * the same twenty source display names. One table is keyed by source strings and the other by
 * numeric ids. Both maps match keys exactly, so the mixed-case string keys must be passed as
 * written. Ids such as 12, 14, 20 or 21 have no entry, and lookups of absent keys return null. The
 * id table runs from -1 up to 10001.
 */
package app.config

import com.galsaza.view.pagesdevcenter.equalizersettings.model.WPEQInfo

/**
 * SourceConfig — default EQ bands and input source name mappings.
 */
object SourceConfig {
    /**
     * Mutable global starting at "unknow"; nothing in this object reads or writes it after
     * initialisation.
     */
    var sourceName = "unknow"

    /**
     * Ten bands indexed 0 to 9, each with a letter-and-underscore label, 0.25, "peaking12" and a
     * trailing 0.0. The fifth argument rises from 30.0 to 16000.0 and doubles at each step from
     * 62.5 on, for example 62.5, 125.0, 250.0.
     */
    val eqBands: List<WPEQInfo> = listOf(
        WPEQInfo(0, "a_", 0.25, "peaking12", 30.0, 0.0),
        WPEQInfo(1, "b_", 0.25, "peaking12", 62.5, 0.0),
        WPEQInfo(2, "c_", 0.25, "peaking12", 125.0, 0.0),
        WPEQInfo(3, "d_", 0.25, "peaking12", 250.0, 0.0),
        WPEQInfo(4, "e_", 0.25, "peaking12", 500.0, 0.0),
        WPEQInfo(5, "f_", 0.25, "peaking12", 1000.0, 0.0),
        WPEQInfo(6, "g_", 0.25, "peaking12", 2000.0, 0.0),
        WPEQInfo(7, "h_", 0.25, "peaking12", 4000.0, 0.0),
        WPEQInfo(8, "i_", 0.25, "peaking12", 8000.0, 0.0),
        WPEQInfo(9, "j_", 0.25, "peaking12", 16000.0, 0.0)
    )

    /**
     * Same values as eqBands but built from separately constructed entries, so the two lists are
     * distinct instances.
     */
    val eqBandsAlt: List<WPEQInfo> = listOf(
        WPEQInfo(0, "a_", 0.25, "peaking12", 30.0, 0.0),
        WPEQInfo(1, "b_", 0.25, "peaking12", 62.5, 0.0),
        WPEQInfo(2, "c_", 0.25, "peaking12", 125.0, 0.0),
        WPEQInfo(3, "d_", 0.25, "peaking12", 250.0, 0.0),
        WPEQInfo(4, "e_", 0.25, "peaking12", 500.0, 0.0),
        WPEQInfo(5, "f_", 0.25, "peaking12", 1000.0, 0.0),
        WPEQInfo(6, "g_", 0.25, "peaking12", 2000.0, 0.0),
        WPEQInfo(7, "h_", 0.25, "peaking12", 4000.0, 0.0),
        WPEQInfo(8, "i_", 0.25, "peaking12", 8000.0, 0.0),
        WPEQInfo(9, "j_", 0.25, "peaking12", 16000.0, 0.0)
    )

    // Input source name mapping
    val inputSourceNames: Map<String, String> = mapOf(
        "PLM_CLOUD_PLAY" to "wifi",
        "plm_line-in"    to "line-in",
        "plm_bluetooth"  to "bluetooth",
        "plm_ext_usb"    to "external_usb",
        "plm_optical"    to "optical",
        "plm_rca"        to "RCA",
        "plm_coaxial"    to "co-axial",
        "plm_coaxial2"   to "co-axial2",
        "plm_radio"      to "FM",
        "plm_line-in2"   to "line-in2",
        "plm_xlr"        to "XLR",
        "PLM_HDMI"       to "HDMI",
        "PLM_CD"         to "CD",
        "plm_pc_usb"     to "PCUSB",
        "plm_tfcard"     to "extern_TFcard",
        "plm_phono"      to "phono",
        "DAB"            to "DAB",
        "plm_optical2"   to "optical2",
        "plm_arc"        to "ARC",
        "plm_aux-in"     to "auxIn"
    )

    // Source ID → name mapping
    val sourceIdNames: Map<Int, String> = mapOf(
        -1 to "wifi",
        1  to "line-in",
        2  to "bluetooth",
        3  to "external_usb",
        4  to "optical",
        5  to "RCA",
        6  to "co-axial",
        19 to "co-axial2",
        7  to "FM",
        8  to "line-in2",
        9  to "XLR",
        10 to "HDMI",
        11 to "CD",
        15 to "PCUSB",
        13 to "extern_TFcard",
        16 to "phono",
        17 to "DAB",
        18 to "optical2",
        22 to "ARC",
        10001 to "auxIn"
    )
}

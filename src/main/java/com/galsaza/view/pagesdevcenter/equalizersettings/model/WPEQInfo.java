package com.galsaza.view.pagesdevcenter.equalizersettings.model;

/** One parametric EQ band: index, parameter prefix, Q, filter type, frequency (Hz) and gain (dB). */
public class WPEQInfo {
    public int index;
    public String param;
    public double q;
    public String type;
    public double frequency;
    public double gain;

    public WPEQInfo(int index, String param, double q, String type, double frequency, double gain) {
        this.index = index;
        this.param = param;
        this.q = q;
        this.type = type;
        this.frequency = frequency;
        this.gain = gain;
    }
}

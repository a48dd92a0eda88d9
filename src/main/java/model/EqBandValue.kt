package model

/** One EQ band as a raw SeekBar progress (0 to 100, mapped onto -12 dB to +12 dB). */
class EqBandValue(var value: Int = 0)

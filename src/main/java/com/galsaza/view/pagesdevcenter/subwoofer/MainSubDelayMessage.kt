package com.galsaza.view.pagesdevcenter.subwoofer

/**
 * Result of the device's main/subwoofer delay measurement, as posted on EventBus: the measured
 * delay difference in ms and the error type (0 success, -3 volume too low, other values failed).
 */
class MainSubDelayMessage(val delayDiff: Int?, val errorType: Int?)

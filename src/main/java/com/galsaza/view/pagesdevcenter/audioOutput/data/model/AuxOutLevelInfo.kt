package com.galsaza.view.pagesdevcenter.audioOutput.data.model

/** One AUX-out level choice; its value holds the level's number (e.g. "2V"). */
data class AuxOutLevelInfo(var value: String = "")

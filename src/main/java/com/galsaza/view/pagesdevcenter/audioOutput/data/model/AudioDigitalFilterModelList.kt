package com.galsaza.view.pagesdevcenter.audioOutput.data.model

/** The digital filters a device offers, the one in use marked selected. */
class AudioDigitalFilterModelList : ArrayList<AudioDigitalFilterModel>()

package com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard

/** The output modes the device's sound cards offer. */
class AudioOutputSoundCardModeList : ArrayList<AudioOutputSoundCardMode>()

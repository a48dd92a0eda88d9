package com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard

/** The input modes the device's sound cards offer. */
class AudioInputSoundCardModeList : ArrayList<AudioInputSoundCardListItem>()

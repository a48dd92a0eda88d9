package com.galsaza.model

/** A multiroom notice from a master: which slave joined or left it. */
data class MRMNotifyBean(val masterUuid: String?, val slaveUuid: String?)

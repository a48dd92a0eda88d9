/*
 * Holds one neighbour address together with the hostname resolved for it.
 */
package com.galsaza.utils.device

data class ArpItem(val ip: String, val hostname: String)

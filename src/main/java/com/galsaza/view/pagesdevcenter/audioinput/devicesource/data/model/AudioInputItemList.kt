/*
 * An ArrayList of AudioInputItem that is also Serializable; its overrides all pass straight to
 * ArrayList, and it adds a lookup by input type.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model

import java.io.Serializable

/**
 * 输入源列表数据结构，与 [AudioInputItem] 绑定.
 */
class AudioInputItemList : ArrayList<AudioInputItem>(), Serializable {

    override val size: Int
        get() = super.size

    override fun contains(element: AudioInputItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: AudioInputItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: AudioInputItem): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): AudioInputItem {
        return super.removeAt(index)
    }

    override fun remove(element: AudioInputItem): Boolean {
        return super.remove(element)
    }

    /**
     * Scans in list order and returns the first item whose plmType equals typeId, or null when
     * none does; a null typeId matches only an item whose plmType is null.
     */
    fun item(typeId: String?): AudioInputItem? {
        this.forEach {
            if (it.plmType == typeId) return it
        }
        return null
    }
}

package com.galsaza.view.pagesmsccontent.bralavio

import app.telretia.BralaVioService
import com.galsaza.model.bralavio.BralaVioDirItem
import com.galsaza.model.bralavio.BralaVioTokerItem

/**
 * A BralaVio folder: its links (folders and stations), read from the folder's address with the
 * user's token, falling back to the backup address.
 */
class FragTabBralaVioLinks : FragTabBralaVioMain() {
    private var fatherItem: BralaVioDirItem? = null

    fun setFatherItem(item: BralaVioDirItem?) {
        fatherItem = item
    }

    override fun initViews() {
        super.initViews()
        titleView?.text = fatherItem?.Title
    }

    override fun loadData() {
        val father = fatherItem ?: return
        val mac = "&mac=" + BralaVioTokerItem.getInstance().encryptedToken
        showLoadingView()
        BralaVioService.fetchLinks(father.UrlDir + mac, father.UrlDirBackUp + mac, false, listCallback)
    }
}

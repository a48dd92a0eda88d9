package com.galsaza.view.pagesdevcenter.equalizersettings.view

import com.galsaza.view.pagesdevcenter.equalizersettings.FragNewEQV2

/**
 * The EQ page of Eq10HP devices (EqUtils.isEq10Hp): the 10-band graphic EQ on its own, shown as
 * soon as the page is up.
 */
class FragGEQ : FragNewEQV2() {
    override fun initUtils() {
        super.initUtils()
        showGeq()
    }
}

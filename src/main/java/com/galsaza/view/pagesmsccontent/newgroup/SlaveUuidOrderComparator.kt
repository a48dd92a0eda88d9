package com.galsaza.view.pagesmsccontent.newgroup

import com.zentalia.mrm.newgroup.Slave
import comparisons.Comparisons

/**
 * Same ordering as SlaveUuidComparator: by uuid only, nothing else.
 */
class SlaveUuidOrderComparator : Comparator<Slave> {
    override fun compare(o: Slave, o1: Slave): Int {
        return Comparisons.compareValues(o.uuid, o1.uuid)
    }
}

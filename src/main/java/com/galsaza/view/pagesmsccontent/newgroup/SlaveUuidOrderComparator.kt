/*
 * Sorts Slaves by ascending uuid through compareValues, nulls ordered first.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import com.zentalia.mrm.newgroup.Slave

class SlaveUuidOrderComparator : Comparator<Slave> {
    override fun compare(o: Slave, o1: Slave): Int {
        return compareValues(o.uuid, o1.uuid)
    }
}

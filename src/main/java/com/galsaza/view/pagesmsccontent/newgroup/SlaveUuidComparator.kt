/*
 * Orders Slaves by ascending uuid using compareValues, which puts nulls first.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import com.zentalia.mrm.newgroup.Slave

class SlaveUuidComparator : Comparator<Slave> {
    override fun compare(o: Slave, o1: Slave): Int {
        return compareValues(o.uuid, o1.uuid)
    }
}

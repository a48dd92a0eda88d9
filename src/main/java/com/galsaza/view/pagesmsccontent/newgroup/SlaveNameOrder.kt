/*
 * Orders slaves by name; gives 0 when o1 or either name is null.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import com.zentalia.mrm.newgroup.Slave

object SlaveNameOrder : (Slave?, Slave) -> Int {
    override fun invoke(o1: Slave?, o2: Slave): Int {
        return o2.name?.let { o1?.name?.compareTo(it) } ?: 0
    }
}

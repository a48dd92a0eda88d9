/*
 * Orders groups by group_name; gives 0 when o1 or either name is null.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import com.zentalia.mrm.newgroup.Group

object GroupNameOrder : (Group?, Group) -> Int {
    override fun invoke(o1: Group?, o2: Group): Int {
        return o2.group_name?.let { o1?.group_name?.compareTo(it) } ?: 0
    }
}

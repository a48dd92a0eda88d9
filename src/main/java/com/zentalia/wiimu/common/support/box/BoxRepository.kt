/*
 * Wraps an ObjectBox Box with methods synchronized on the repository instance, so calls through
 * one repository run one at a time.
 */
package com.zentalia.wiimu.common.support.box

import io.objectbox.Box
import io.objectbox.query.Query
import io.objectbox.query.QueryCondition

abstract class BoxRepository<T:Any>(private val box: Box<T>) {

    @get:Synchronized
    val all2: Collection<T>
        get() = box.all


    @Synchronized
    fun query(queryCondition: QueryCondition<T>): Query<T> {
        return box.query(queryCondition).build()
    }

    @Synchronized
    open fun put(o: T?): Long {
        // A null entity returns -1 instead of a stored id.
        return if (o != null) box.put(o) else -1L
    }

    @Synchronized
    open fun putAll(collection: Collection<T>?): Unit? {
        // A null collection yields null rather than Unit.
        return collection?.let { box.put(it) }
    }

    @Synchronized
    fun remove(o: T?): Boolean? {
        // A null entity yields null, and the box is not touched.
        return o?.let { box.remove(it) }
    }

}

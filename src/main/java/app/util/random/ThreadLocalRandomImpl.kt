/*
 * Provides a kotlin.random.Random backed by java.util.concurrent.ThreadLocalRandom. The file-level
 * suppression lets it extend the internal AbstractPlatformRandom. Every call asks
 * ThreadLocalRandom.current(), so each thread uses its own generator, even when one instance is
 * shared.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

internal class ThreadLocalRandomImpl : AbstractPlatformRandom() {
    /**
     * Evaluated on every access, so inherited methods also use the calling thread's generator.
     */
    override val impl: Random
        get() = ThreadLocalRandom.current()

    override fun nextDouble(until: Double): Double {
        return ThreadLocalRandom.current().nextDouble(until)
    }

    /**
     * The range overrides call ThreadLocalRandom's bounded methods directly; these throw when the
     * bound is not greater than the origin.
     */
    override fun nextInt(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun nextLong(until: Long): Long {
        return ThreadLocalRandom.current().nextLong(until)
    }

    override fun nextLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }
}

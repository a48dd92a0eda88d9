package kotlinx.coroutines.flow.internal

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.newCoroutineContext

/**
 * Collection can bypass the channel that ChannelFlow otherwise sets up; collectTo covers the
 * channel path.
 */
internal abstract class ChannelFlowOperator<S, T>(
    @JvmField protected val d: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    protected abstract suspend fun p(collector: FlowCollector<T>)

    override suspend fun collect(collector: FlowCollector<T>) {
        // Only OPTIONAL_CHANNEL allows skipping the channel. Any other capacity always goes
        // through super.collect.
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            // Fast-path: the channel is optional, so try to collect without one
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(context)
            // newCoroutineContext merges context into the collector's. An equal result means
            // context adds nothing, so p runs right here.
            if (newContext == collectContext) {
                // Same context: collect directly
                return p(collector)
            }
            // The interceptor is unchanged, so no dispatch is needed. Only the other context
            // elements differ, and the switch happens without dispatching.
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                // Same dispatcher: only the context changes
                return collectWithContextUndispatched(collector, newContext)
            }
        }
        // Slow path: go through the channel
        super.collect(collector)
    }

    // Collects in the new context without dispatching; emissions go back to the collector's context
    private suspend fun collectWithContextUndispatched(
        collector: FlowCollector<T>,
        newContext: CoroutineContext
    ) {
        // The caller's context is captured before switching, so values emitted inside newContext
        // reach the collector in its own context.
        val originalContextCollector = withUndispatchedContextCollector(collector, coroutineContext)
        return withContextUndispatched(newContext, originalContextCollector) {
            p(it)
        }
    }

    override suspend fun collectTo(scope: ProducerScope<T>) {
        // Each value given to the SendingCollector is sent into the scope's channel.
        p(SendingCollector(scope))
    }

    override fun toString(): String = "$d -> ${super.toString()}"
}

/*
 * Thin wrappers that launch coroutines or switch them onto the main or IO dispatcher, and that
 * build lazy values with a chosen thread-safety mode.
 */
package com.zentalia.wiimu.common.utils

import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each call makes a new scope, so only the returned Job can cancel the coroutine.
 */
fun launchInScope(block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(Dispatchers.Main).launch(block = block)

fun launchGlobal(block: suspend CoroutineScope.() -> Unit): Job =
    MainScope().launch(block = block)

/**
 * No locking, so use it from a single thread only.
 */
fun <T> lazyNone(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

fun <T> createLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

suspend fun <T> runWithContext(block: suspend CoroutineScope.() -> T): T =
    withContext(Dispatchers.Main, block)

/** Suspends until block finishes on the IO dispatcher, then returns its result. */
suspend fun <T> withIO(block: suspend CoroutineScope.() -> T): T =
    withContext(Dispatchers.IO, block)

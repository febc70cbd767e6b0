/*
 * A suspendable job that returns at once without using its scope.
 */
package com.ixteren.xhink.inkeditor

import kotlinx.coroutines.CoroutineScope

internal class CompletedJob {
    suspend operator fun invoke(scope: CoroutineScope) = Unit
}

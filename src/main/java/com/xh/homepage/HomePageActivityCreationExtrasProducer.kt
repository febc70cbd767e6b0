/*
 * Supplies view model creation extras. It returns the optional producer's result when that is
 * non-null, and otherwise falls back to the activity's default extras.
 */
package com.xh.homepage

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class HomePageActivityCreationExtrasProducer(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        // The fallback applies both when the producer itself is null and when it returns null.
        val creationExtras: CreationExtras? = extrasProducer?.invoke()
        if (creationExtras != null) {
            return creationExtras
        }
        return activity.defaultViewModelCreationExtras
    }
}

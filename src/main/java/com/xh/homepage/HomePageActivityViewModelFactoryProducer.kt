/*
 * Returns the activity's default view model factory each time it is invoked, without wrapping or
 * replacing it.
 */
package com.xh.homepage

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class HomePageActivityViewModelFactoryProducer(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}

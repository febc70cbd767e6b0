/*
 * Returns the activity's own view model store whenever invoked, without creating a new store.
 */
package com.xh.homepage

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class HomePageActivityViewModelStoreProducer(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

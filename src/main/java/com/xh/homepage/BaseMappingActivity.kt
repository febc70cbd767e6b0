package com.xh.homepage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.xh.common.base.FrameActivity
import com.xh.homepage.repository.FolderRepository_Factory
import com.xh.homepage.repository.NoteRepository_Factory
import com.xh.homepage.repository.TagRepository_Factory
import com.xh.homepage.viewmodel.HomePageViewModel_Factory
import com.xh.homepage.viewmodel.HomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey
import dagger.internal.Provider

/**
 * Base of the Hilt entry-point activities, standing where Hilt's generated base would: view models
 * come from their generated factories, mapped by the class key that their Hilt modules bind.
 */
abstract class BaseMappingActivity : FrameActivity() {

    private val viewModelProviders: Map<String, Provider<out ViewModel>> = mapOf(
        HomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName to
            HomePageViewModel_Factory.create(
                NoteRepository_Factory.create(),
                FolderRepository_Factory.create(),
                TagRepository_Factory.create()
            )
    )

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                modelClass.cast(
                    viewModelProviders[modelClass.name]?.get()
                        ?: throw IllegalArgumentException("No view model bound for ${modelClass.name}")
                )!!
        }
}

/*
 * Holds the priority screen's intents and state accessor, plus a base activity that keeps a view
 * binding and takes its component and view-model factory from Hilt's activity component manager.
 */
package com.app.hero.ui.page.live.priority

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/** What the priority screen asks of its view model. */
sealed interface PriorityIntent {
    class LoadUser(val id: Long) : PriorityIntent
}

/** The priority screen's state. */
val PriorityViewModel.state get() = mutableState()

/** An activity with a view binding, whose view models come from the app's dependency graph. */
abstract class BindingActivity<B : ViewBinding> : AppCompatActivity(), GeneratedComponentManager<Any> {
    lateinit var binding: B
    // Created on first use, so the component is built only when something asks for it.
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    // Wraps the default factory so that view models can come from the Hilt graph.
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
}

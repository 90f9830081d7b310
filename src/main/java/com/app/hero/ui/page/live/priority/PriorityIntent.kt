package com.app.hero.ui.page.live.priority

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import dagger.hilt.android.internal.managers.a_2

/** What the priority screen asks of its view model. */
sealed interface PriorityIntent {
    class LoadUser(val id: Long) : PriorityIntent
}

/** The priority screen's state. */
val PriorityViewModel.state get() = mutableState()

/** An activity with a view binding, whose view models come from the app's dependency graph. */
abstract class BindingActivity<B : ViewBinding> : AppCompatActivity(), ei.c_2 {
    lateinit var binding: B
    private val componentManager by lazy { a_2(this) }

    override fun c0(): Any = componentManager.c0()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = bi.a_2.a(this, super.defaultViewModelProviderFactory)
}

/** Shows the pages (submitData). */
suspend fun <T : Any> recycler.BasePagingAdapter<T, *>.a0(data: androidx.paging.PagingData<T>) = submitData(data)

/*
 * Declares the live-room list fragment and its view model. The view model's repository comes from
 * a static factory, and its key is returned as a fixed class-name string.
 */
package com.app.hero.ui.live.list

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import repository.SongRepository

/** The list of live rooms. */
class OnlineKTVFragment : Fragment()

class OnlineKTVRepository

object OnlineKTVRepositoryProvider {
    @JvmStatic
    fun create() = OnlineKTVRepository()
}

object OnlineKTVNameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.live.list.OnlineKTVViewModel"
}

class OnlineKTVViewModel(
    private val repository: OnlineKTVRepository,
    private val songs: SongRepository,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel()

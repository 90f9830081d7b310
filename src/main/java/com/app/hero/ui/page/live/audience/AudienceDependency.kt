package com.app.hero.ui.page.live.audience

import androidx.lifecycle.ViewModel
import com.app.hero.ui.page.live.utils.LiveRoomApi
import inject.HttpServiceHolder
import network.HttpService
import repository.UserRepository

/** What the audience screens ask of the backend. */
interface AudienceDependency

class AudienceRepository : AudienceDependency, HttpServiceHolder {
    override lateinit var httpService: HttpService
}

class AudienceViewModel(
    private val dependency: AudienceDependency,
    private val okeLive: LiveRoomApi,
    private val users: UserRepository,
) : ViewModel()

/** The view-model keys of the audience view models, by their class names. */
object AudienceHintModule {
    @JvmStatic
    fun hint() = "com.app.hero.ui.page.live.audience.LiveDrawerViewModel"
}

object AudienceLabelModule {
    @JvmStatic
    fun label() = "com.app.hero.ui.page.live.audience.AudienceViewModel"
}

object AudienceTitleModule {
    @JvmStatic
    fun title() = "com.app.hero.ui.page.live.audience.LivePrivateChatViewModel"
}

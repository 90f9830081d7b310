package app.live.fragment

import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.page.live.LiveEvent2
import overlay.OverlayData

/** The reward as the overlay shows it; none before the first. */
fun LiveEvent2.toOverlayData(): OverlayData? =
    this?.let { OverlayData(HeroApplication.getInstance().getString(R.string.reward_result_format, it.rewardId)) }

package com.app.hero.ui.page.live.components

import androidx.fragment.app.Fragment

/** The room's gift panel. */
class GiftPanel : Fragment()

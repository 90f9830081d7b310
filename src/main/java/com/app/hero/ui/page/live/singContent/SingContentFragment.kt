package com.app.hero.ui.page.live.singContent

import androidx.fragment.app.Fragment

/** What the stage shows for the current song. */
abstract class SingContentFragment : Fragment()

package app.live.fragment2

import com.app.hero.ui.page.live.singContent.SingContentFragment

/** A song presented by the room's host. */
class PerformerSingFragment : SingContentFragment()

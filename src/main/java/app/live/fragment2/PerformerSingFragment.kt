package app.live.fragment2

import com.app.hero.ui.page.live.singContent.SingContentFragment3

/** A song presented by the room's host: the song page, with its singer and lyric. */
class PerformerSingFragment : SingContentFragment3()

/*
 * Lists the host's controls as a sealed set of commands, so a when over them is exhaustive; only
 * ChooseUser and SelectAnt carry data.
 */
package compere

/** The host's controls: open, close, choose a user, select an item, prepare, stop and end. */
sealed interface CompereIntent {
    object Open : CompereIntent
    object Close : CompereIntent
    class ChooseUser(val id: String) : CompereIntent
    class SelectAnt(val antId: Int) : CompereIntent
    object Prepare : CompereIntent
    object Stop : CompereIntent
    object End : CompereIntent
}

/** The host's state: the background music as it was when the controls opened. */
data class CompereState(val playlist: com.app.hero.ui.page.live.utils.CompereState)

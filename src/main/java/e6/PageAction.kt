/*
 * A sealed set of the stage page's actions, holding one object case.
 */
package e6

/** What the stage page does: its mic-link list was tapped. */
sealed interface PageAction {
    object LmItemClicked : PageAction
}

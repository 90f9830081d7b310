package menu

/** One row of an action sheet: its id, handed back when it is chosen, and its title. */
data class ActionItem(val id: Int, val title: String)

/*
 * Empty fragment classes for the room's chat, settings and song screens.
 */
package fragments

import androidx.fragment.app.Fragment

/** The room's chat, settings and song screens. */
class ChatFragment : Fragment()

class SettingsFragment : Fragment()

class SongFragment : Fragment()

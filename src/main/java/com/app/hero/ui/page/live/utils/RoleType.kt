/*
 * Room roles paired with integer codes; None is 0 and Unknown is -1.
 */
package com.app.hero.ui.page.live.utils

enum class RoleType(val value: Int) {
  None(0),
  Initiator(1),
  Requester(2),
  Participator(3),
  Unknown(-1);

  fun isInitiator(): Boolean = this == Initiator
}

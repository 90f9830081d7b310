package com.app.hero.ui.page.live.utils

enum class RoleType {
  /**
   * Constants keep declaration order, so None has ordinal zero.
   */
  None,
  Initiator,
  Requester,
  Participator,
}

package com.app.hero.model

/** The role a song's singer takes, as the stage names it. */
typealias UserRoleType = HostType

package com.app.hero.ui.page.live.utils

import com.app.hero.ui.R

sealed class UserRole(val keyColor:String,val title:Int) {
    object OwnerRole : UserRole("255|0|0",R.string.owner)
    object ManagerRole : UserRole("255|0|0",R.string.manager2)
    object MemberRole : UserRole("0|0|255",R.string.member)

    /**
     * Any role other than MemberRole counts, so a newly added role would count too.
     */
    val isOwnerOrManager get()=this != MemberRole

}

/** The colour a role's tag is shown in. */
val UserRole.color: String get() = keyColor

val UserRole.ManagerRole.instance: UserRole get() = this

val UserRole.MemberRole.Default: UserRole get() = this

/** A user the room gives a role beyond member. */
fun UserRole.isValid(): Boolean = isOwnerOrManager

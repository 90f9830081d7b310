/*
 * Role predicates, each an equality check. The top-level form needs its JvmName because it would
 * compile to the same JVM signature as the extension.
 */
package com.app.hero.ui.page.live.utils

fun RoleType.isInitiator(): Boolean {
    return this == RoleType.Initiator
}

fun RoleType.isParticipator(): Boolean {
    return this == RoleType.Participator
}

fun RoleType.isRequester(): Boolean {
    return this == RoleType.Requester
}

@JvmName("isRoleInitiator")
fun isInitiator(role: RoleType): Boolean = role.isInitiator()

/*
 * Tests RoomUserInfoRepo against a local BackendServer. The server holds one user (uid 7, level 4)
 * and a room 3 whose only member is uid 7. The server's URL goes into the hero.api.url system
 * property before each repo is built, and the server is closed once the block returns. Failures
 * come back as Result failures that carry an ApiException with the HTTP code.
 */
package com.app.hero.ui.page.live.utils

import backend.BackendServer
import com.app.hero.model.ApiException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomUserInfoRepoTest {
    private fun <T> withBackend(block: suspend (RoomUserInfoRepo) -> T): T =
        BackendServer("1.0.0", listOf(BackendServer.User(7, "Ann", "a.png", level = 4)), mapOf(3 to setOf(7L))).use {
            System.setProperty("hero.api.url", it.url)
            runBlocking { block(RoomUserInfoRepo()) }
        }

    @Test
    fun fetchesMemberAsRoomUser() {
        val user = withBackend { it.fetchRoomUserInfo(3, 7) }.getOrThrow().toDomain()
        assertEquals(7L, user.uid)
        assertEquals("Ann", user.userName)
        assertEquals("a.png", user.userAvatar)
        assertEquals(4, user.userLevel)
    }

    @Test
    fun unknownUserAndFailedRequestEndInFailure() {
        // No uid 99 exists, so the lookup fails with code 404 rather than returning an empty user.
        val unknown = withBackend { it.fetchRoomUserInfo(3, 99) }.exceptionOrNull()
        assertEquals(404, (unknown as ApiException).code)
        // Nothing listens on port 1 of the loopback address, so the request fails at the
        // connection.
        System.setProperty("hero.api.url", "http://127.0.0.1:1")
        assertTrue(runBlocking { RoomUserInfoRepo().fetchRoomUserInfo(3, 7) }.isFailure)
    }

    @Test
    fun singCheckPassesOnlyMembersOfTheRoom() {
        assertTrue(withBackend { it.checkBeginSingSong(3, 7) }.isSuccess)
        // Room 4 has no members, so user 7 is refused with code 403.
        assertEquals(403, (withBackend { it.checkBeginSingSong(4, 7) }.exceptionOrNull() as ApiException).code)
    }
}

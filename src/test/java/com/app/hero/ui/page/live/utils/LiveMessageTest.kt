/*
 * Checks how LiveMessage JSON, read by the app's GSON, turns into typed content and visibility,
 * and what LiveInfo and LevelCfg derive from their fields. The content model is chosen from type
 * and serverMsgType together. Private chats depend on the global ServerClock.localUid, so that
 * test sets it before each check.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import com.app.hero.model.GSON
import com.app.hero.model.MessageType
import com.app.hero.model.RoomTarget
import com.app.hero.ui.page.live.LevelCfg
import com.app.hero.ui.page.live.LiveInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveMessageTest {
    private fun message(json: String) = GSON.fromJson(json, LiveMessage::class.java)

    @Test
    fun parsesEachKindOfContent() {
        // The visibleTo list 8|9 admits user 8 and not user 5.
        val gift = message("""{"type":"2","otherMsgContent":{"giftMsg":{"visibleTo":"8|9"}}}""")
        assertEquals("8|9", (gift.parseOtherMsgContent() as LiveRoomModels.GiftInfo).source!!.visibleTo)
        assertTrue(gift.isVisibleTo("8"))
        assertFalse(gift.isVisibleTo("5"))

        val levelUp = message("""{"type":"1","otherMsgContent":{"a":"Level 5","b":"l5.png"}}""")
        assertEquals("l5.png", (levelUp.parseOtherMsgContent() as LiveRoomModels.LiveRoomLevelUp).lvIconUrl)
        val decorate = message("""{"type":"17","otherMsgContent":{"bgId":2,"url":"bg.png","maskAlpha":50}}""")
        assertEquals("bg.png", (decorate.parseOtherMsgContent() as LiveRoomModels.RoomDecorateBg).url)
        // This message has the same type as the level-up, but serverMsgType 4 makes it a
        // LuckyBubble: the server type wins.
        val bubble = message("""{"type":"1","serverMsgType":4,"otherMsgContent":{"a":3,"g":1}}""")
        assertEquals(3, (bubble.parseOtherMsgContent() as LiveRoomModels.LuckyBubble).coins)
        val burst = message("""{"type":"-10000","serverMsgType":3,"otherMsgContent":{"c":"b.svga","b":2}}""")
        assertEquals("b.svga", (burst.parseOtherMsgContent() as LiveRoomModels.Burst).url)
        assertTrue("a burst shows whatever its type", burst.isVisibleTo("5"))
    }

    @Test
    fun unknownTypeAndBadPayloadGiveNothing() {
        val unknown = message("""{"type":"999","otherMsgContent":{"a":1}}""")
        assertEquals(MessageType.UNKNOWN, unknown.type)
        assertNull(unknown.parseOtherMsgContent())
        assertFalse(unknown.isVisibleTo("5"))
        // A payload of the wrong shape gives null instead of throwing.
        assertNull(message("""{"type":"17","otherMsgContent":[1]}""").parseOtherMsgContent())
    }

    @Test
    fun privateChatIsForItsTwoUsers() {
        val chat = message("""{"type":"4","sendUserId":"7","userId":"8"}""")
        ServerClock.localUid = 7
        assertTrue(chat.isVisibleTo("7"))
        // The target is whichever of sender and receiver is not the local user: local user 7 gives
        // 8, and local user 8 gives 7.
        assertEquals("8", chat.getTargetUserId())
        ServerClock.localUid = 8
        assertEquals("7", chat.getTargetUserId())
        ServerClock.localUid = 9
        // User 9 is neither party, so the chat neither involves that user nor is visible to them.
        assertFalse(chat.isUserInvolved())
        assertFalse(chat.isVisibleTo("9"))
    }

    @Test
    fun roomInfoDerivesFamilyRoomValues() {
        val info = GSON.fromJson(
            """{"id":5,"b":"Room","aj":2,"an":"Fam","ao":"f.png","e":"room notice","ap":"family notice","am":"F1",
               "a1":[{"a":"7"}],"menuiocn":"http://menu/","menuitem":[{"id":"m1"}],"g2":100,"g3":400}""",
            LiveInfo::class.java
        )
        // With family fields present, the name, icon and announcement come from the family values,
        // not from the room's b and e.
        assertEquals("Fam", info.getRoomName())
        assertEquals("f.png", info.getIcon())
        assertEquals("family notice", info.getAnnouncement())
        assertTrue(info.isManager("7"))
        assertFalse(info.isManager("8"))
        // The menu URL is the menuiocn prefix followed by the item id m1.
        assertEquals("http://menu/m1", info.localizedMenuItems.single().menuUrl)
        assertTrue(info.remainingOnlineSeconds in 299..300)
        assertEquals(RoomTarget.Room(5, "F1"), info.toRoomKey())
        val levels = GSON.fromJson("""{"cfg":{"3":{"level":3,"icon":"l3.png"}}}""", LevelCfg::class.java)
        // Levels are keyed by number, and the missing level 4 gives null.
        assertEquals("l3.png", levels.getConfig(3)!!.icon)
        assertNull(levels.getConfig(4))
    }
}

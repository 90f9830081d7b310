/*
 * Serializable destination type; Room holds a room id and a nullable family id, and its toString
 * prints both.
 */
package com.app.hero.model

import java.io.Serializable

interface RoomTarget : Serializable {

    data class Room(
        val tgtRoomId: Int,
        val tgtFamilyId: String?,
    ) : RoomTarget {

        override fun toString(): String {
            return "Room(tgtRoomId=$tgtRoomId, tgtFamilyId=$tgtFamilyId)"
        }
    }
}

package ld

/** The JSON name of a field, as the room's result models name the annotation. */
typealias c_2 = com.google.gson.annotations.SerializedName

/*
 * Requires an implementing class to hold one mutable float, fontScale.
 */
package common

/** A list whose text follows the user's font scale. */
interface FontScalable {
    var fontScale: Float
}

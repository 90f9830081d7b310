/*
 * Declares no members; VersionedResource is one type that extends it.
 */
package com.app.hero.model

interface ResourceMarker

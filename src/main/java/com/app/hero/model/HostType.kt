/*
 * Host roles with integer codes; no entry has the value 2.
 */
package com.app.hero.model

enum class HostType(val value: Int) {
    Normal(0), Compere(1), AIQA(3);
}

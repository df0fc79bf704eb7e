/*
 * Identifiers shared by the settings screen and the card manager it opens.
 */
package com.tencent.deskgo.feature.settings

object SharedIdentifiers {
    /** The card plan that settings opens the card manager on. */
    const val PLAN_CLOCK_STYLE = "plan_clock_style"
}

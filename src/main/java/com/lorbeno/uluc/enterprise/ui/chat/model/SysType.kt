/*
 * Lists eleven steward and system kinds. isFixedType is true for six of them and false for
 * ORG_STEWARD, COMMERCE_STEWARD, ASSOCIATION_STEWARD, SCHOOL_COMPANIES_STEWARD and
 * PULSE_RING_STEWARD.
 */
package com.lorbeno.uluc.enterprise.ui.chat.model

enum class SysType {
    ORG_STEWARD,
    COMMERCE_STEWARD,
    ASSOCIATION_STEWARD,
    SCHOOL_COMPANIES_STEWARD,
    PULSE_RING_STEWARD,
    CARD_STEWARD,
    FRIEND_STEWARD,
    ACTIVITY_STEWARD,
    MEETING_STEWARD,
    EXHIBITION_STEWARD,
    SYSTEM;

    fun isFixedType(): Boolean {
        return this == CARD_STEWARD
                || this == FRIEND_STEWARD
                || this == ACTIVITY_STEWARD
                || this == MEETING_STEWARD
                || this == SYSTEM
                || this == EXHIBITION_STEWARD
    }
}

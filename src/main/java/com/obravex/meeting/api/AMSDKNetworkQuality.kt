/*
 * Six constants without fields; inserting one would shift every higher ordinal.
 */
package com.obravex.meeting.api

/**
 * 网络质量等级，从 GRADE_ZERO（不可用）到 GRADE_FIVE（最好）；声明顺序即等级高低，比较时用 ordinal。
 */
enum class AMSDKNetworkQuality {
    GRADE_ZERO,
    GRADE_ONE,
    GRADE_TWO,
    GRADE_THREE,
    GRADE_FOUR,
    GRADE_FIVE
}

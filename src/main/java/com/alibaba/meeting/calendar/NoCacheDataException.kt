package com.alibaba.meeting.calendar

/**
 * 缓存数据读取失败的异常
 */
class NoCacheDataException : Exception() {
}

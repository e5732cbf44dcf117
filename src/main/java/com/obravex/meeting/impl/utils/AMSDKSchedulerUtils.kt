package com.obravex.meeting.impl.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Runs SDK work on the main thread or on a small background pool. Every schedule call returns an
 * AMSDKTask that can cancel the work before it runs.
 */
internal object AMSDKSchedulerUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val ioExecutor: ScheduledExecutorService by lazy {
        Executors.newScheduledThreadPool(2) { r -> Thread(r, "AMSDK-io").apply { isDaemon = true } }
    }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Always posts, even from the main thread, so the task runs after the current one.
     */
    @JvmStatic
    @JvmOverloads
    fun scheduleOnMainThread(task: Runnable, delayMillis: Long = 0): AMSDKTask {
        val sdkTask = AMSDKTask(task)
        sdkTask.attach(mainHandler)
        mainHandler.postDelayed(sdkTask, delayMillis)
        return sdkTask
    }

    @JvmStatic
    @JvmOverloads
    fun scheduleOnIoThread(task: Runnable, delayMillis: Long = 0): AMSDKTask {
        val sdkTask = AMSDKTask(task)
        sdkTask.attach(ioExecutor.schedule(sdkTask, delayMillis, TimeUnit.MILLISECONDS))
        return sdkTask
    }

    /**
     * Runs the task once on the background pool after the delay.
     */
    @JvmStatic
    fun scheduleOnce(task: Runnable, delayMillis: Long): AMSDKTask = scheduleOnIoThread(task, delayMillis)

    /**
     * Runs the task once after the delay. A task that repeats schedules itself again when it runs,
     * so only one run is ever pending per chain.
     */
    @JvmStatic
    fun scheduleRepeating(task: Runnable, delayMillis: Long): AMSDKTask = scheduleOnIoThread(task, delayMillis)

    /**
     * A cancelled task never runs; cancelling after it ran does nothing.
     */
    class AMSDKTask internal constructor(private val task: Runnable) : Runnable {
        @Volatile
        private var canceled = false
        private var handler: Handler? = null
        private var future: Future<*>? = null

        internal fun attach(handler: Handler) {
            this.handler = handler
        }

        internal fun attach(future: Future<*>) {
            this.future = future
        }

        override fun run() {
            if (!canceled) {
                task.run()
            }
        }

        fun cancel() {
            canceled = true
            handler?.removeCallbacks(this)
            future?.cancel(false)
        }

        fun isCanceled(): Boolean = canceled
    }
}

package com.velsabex.magic.util

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus

/**
 * Event Bus communications for Kotlin.
 */
object SpaceShip {
    /**
     * This is a separate EventBus instance, not EventBus.getDefault(), so only objects boarded
     * here receive hails.
     */
    val comms = EventBus()

    /**
     * Called to register an event listener.
     * @param object is the class which will receive the event during future events
     */
    @JvmStatic
    fun board(`object`: Any) {
        comms.register(`object`)
    }

    /**
     * Called to unregister an event listener.
     * @param object is the class which wishes to listen to events no more.
     */
    @JvmStatic
    fun disembark(`object`: Any) {
        comms.unregister(`object`)
    }

    /**
     * Called to transmit an event
     * @param event is the payload, that we wish to transmit to receiving listeners.
     */
    @JvmStatic
    fun hail(event: Any) {
        comms.post(event)
    }

    @JvmStatic
    fun hailSticky(event: Any) {
        // The last sticky event of each type stays cached on comms, so listeners boarded later
        // still receive it.
        comms.postSticky(event)
    }

}

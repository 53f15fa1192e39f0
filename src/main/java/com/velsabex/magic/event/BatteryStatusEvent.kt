/*
 * Holds a battery percentage, stored once as its decimal string.
 */
package com.velsabex.magic.event

class BatteryStatusEvent(batteryPercentage: Int) {
    val batteryPercentage: String = batteryPercentage.toString()
}

/*
 * Pairs a counter's tag with the die value rolled for it.
 */
package com.velsabex.magic.event

data class DiceResultEvent(val tag: String, val result: Int)

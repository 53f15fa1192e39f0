/*
 * Names the winning counter's tag; only this module can reassign it.
 */
package com.velsabex.magic.event

class RollerWinnerEvent(whoWon: String) {
    var winner: String = whoWon
        internal set
}

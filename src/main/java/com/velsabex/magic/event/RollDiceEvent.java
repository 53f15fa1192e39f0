package com.velsabex.magic.event;

// Event that sends a message to the Magic Activity to Roll the Dice
public class RollDiceEvent {

	// fragment tag of clicked fragment
	private String fragmentTag;

	public RollDiceEvent(String fragmentTag) {
		this.fragmentTag = fragmentTag;
	}

	public String getTag() {
		return fragmentTag;
	}

	public boolean equalsFragmentTag(String otherTag) {
		// Throws if this event was built with a null tag; a null otherTag just gives false.
		return fragmentTag.equals(otherTag);
	}
}

package com.velsabex.magic.event;

// For EventBus: Event to setup for new game
public class NewGameEvent {
	
	// Do nothing. Just signals to EventBus
	public NewGameEvent() {
	}
}

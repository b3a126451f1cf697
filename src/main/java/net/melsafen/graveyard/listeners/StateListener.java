package net.melsafen.graveyard.listeners;

/**
 * Receives done state and progress updates from background work such as route searching.
 */
public interface StateListener {
	void setDone(boolean done);

	void setProgress(int value);
}

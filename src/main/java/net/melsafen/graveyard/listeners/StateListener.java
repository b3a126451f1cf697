package net.melsafen.graveyard.listeners;

/**
 * Receives busy state and progress updates from background work such as route searching.
 */
public interface StateListener {
	void setBusy(boolean busy);

	void setProgress(int value);
}

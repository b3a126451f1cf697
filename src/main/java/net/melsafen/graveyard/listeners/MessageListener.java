package net.melsafen.graveyard.listeners;

/**
 * Receives a text message together with an integer level.
 */
public interface MessageListener {

    public void onMessage(String message, int level);

}

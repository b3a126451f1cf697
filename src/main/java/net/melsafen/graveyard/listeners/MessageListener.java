package net.melsafen.graveyard.listeners;

/**
 * Receives a text message together with a segment number.
 */
public interface MessageListener {

    public void onMessage(String message, int segment);

}

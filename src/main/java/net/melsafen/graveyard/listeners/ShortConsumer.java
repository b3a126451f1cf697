/*
 * Callback that takes one primitive short value, with no boxing.
 */
package net.melsafen.graveyard.listeners;

public interface ShortConsumer {

    void accept(short value);

}

/*
 * Plain data holder for a map spot with its position and label.
 */
package net.melsafen.graveyard.map;

public class Landmark {
	public short index;
	public String description;
	public byte category;
	public short mapX, mapY;
	public String label;
}

/*
 * Graph node with map position, index and neighbours for route search.
 */
package net.melsafen.graveyard.map;

public class RouteNode {
    public short index;
    public short posX, posY;
    public RouteNode[] neighbors;
    public short[] neighborIndices;
}

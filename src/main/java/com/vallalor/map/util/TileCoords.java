/*
 * Holds a tile's x, y and zoom; only x and y can be read back.
 */
package com.vallalor.map.util;

/**
 * One tile's place in the grid of a zoom level.
 */
public class TileCoords {
	private int x;
	private int y;
	private int zoom;

	public TileCoords(int x, int y, int zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}

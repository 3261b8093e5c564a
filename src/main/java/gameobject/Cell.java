/*
 * Plain data: a grid column and row plus type, direction, animation and timing fields.
 */
package gameobject;

public class Cell extends Sprite {
	public int col;
	public int row;
	public int type;
	public int direction;
	public int animFrame;
	public int animOffset;
	public int mark;
	public int interval;
	public long lastTick;
}

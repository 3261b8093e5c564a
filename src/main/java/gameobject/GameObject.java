/*
 * Base game entity that only holds a public integer screen position, x and y.
 */
package gameobject;

public class GameObject {
	public int posX;
	public int posY;
}

/*
 * Adds a public integer layer number to the positioned game object.
 */
package gameobject;

public class Sprite extends GameObject {
	public int layer;

}

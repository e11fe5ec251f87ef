/*
 * Plain mutable holder for one score entry: row id, name, points, bats.
 */
package com.jallanex.game.savingeggtyping.provider;

public class ManOfHonor{
	public int _id;
	public String name;
	public int points;
	public int bats;
	
	public ManOfHonor() {
		_id = 0;
		name = "";
		points = 0;
		bats = 0;
	}
}

/*
 * Holds one score row: its database id, name, points and the me flag.
 */
package com.evtenia.mino.battle;

public class Score {
	
	public int id, score;
	public String name;
	public boolean me;
	
	public Score(int id, String name, int score, boolean me){
		this.id = id;
		this.name = name;
		this.score = score;
		this.me = me;
	};
	
	

}

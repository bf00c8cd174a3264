/*
 * One eagerly created shared instance holds the game id, which stays null until setGameId is
 * called.
 */
package com.fenvozo.stovesdkcore.models.online;

/** What the game sets up online: its game id. */
public class OnlineSetting {
	private static final OnlineSetting sInstance = new OnlineSetting();
	private String gameId;

	public static OnlineSetting getInstance() {
		return sInstance;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
}

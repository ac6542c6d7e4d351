/*
 * Checks BTCom's outgoing event queue against Data's row counters: a pause or unpause is queued
 * only when the state changes, rows sent wait behind a single BT_ROWS until Data.rowsToSend drains
 * them, and received rows are counted down by Data.addARow.
 */
package com.evtenia.mino.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The queue rules the game's events and rows go out by, and the rows that come in. */
public class BTComDataTest {

	/**
	 * Mode and queue are static, so resetting them keeps one test's queued events from reaching
	 * the next.
	 */
	@After
	public void single() {
		Data.sGameMode = Data.SINGLE_PLAYER;
		BTCom.reset();
	}

	@Test
	public void pauseSendsOnlyOnAChangeAndRowsWaitBehindOneCommand() {
		Data.sGameMode = Data.MULTIPLAYER_SERVER;
		BTCom.reset();
		BTCom.p2Paused = false;
		BTCom.pause(true);
		BTCom.pause(true);
		BTCom.pause(false);
		BTCom.pause(false);
		assertEquals(BTCom.BT_PAUSE, BTCom.getEvent());
		assertEquals(BTCom.BT_UNPAUSE, BTCom.getEvent());
		assertEquals(0, BTCom.getEvent());

		BTCom.sendRows(2);
		BTCom.addEvent(BTCom.BT_MATRIX);
		BTCom.sendRows(3);
		assertEquals(BTCom.BT_ROWS, BTCom.getEvent());
		assertEquals(BTCom.BT_MATRIX, BTCom.getEvent());
		assertEquals(0, BTCom.getEvent());
		// The 2 and 3 rows queued under the one BT_ROWS add up to 5, and reading the count clears
		// it to 0.
		assertEquals(5, Data.rowsToSend());
		assertEquals(0, Data.rowsToSend());
		BTCom.sendRows(1);
		assertEquals(BTCom.BT_ROWS, BTCom.getEvent());

		// In single-player mode sendRows queues no event.
		Data.sGameMode = Data.SINGLE_PLAYER;
		BTCom.sendRows(1);
		assertEquals(0, BTCom.getEvent());
	}

	@Test
	public void addARowCountsTheRowsThatCameDown() {
		BTCom.reset();
		BTCom.receiveRows(2);
		assertTrue(Data.addARow());
		assertTrue(Data.addARow());
		assertFalse(Data.addARow());
		assertEquals(0, Data.addRows);
	}
}

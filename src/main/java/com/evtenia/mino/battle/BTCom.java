/*
 * Queues outgoing battle commands as single bytes in a first-in, first-out list that getEvent
 * drains one at a time, and drops them in single-player mode. pause and sendRows avoid queuing
 * duplicates by checking the last pause state or the queue itself. Row counts travel separately,
 * gathered in Data.sendRows.
 */
package com.evtenia.mino.battle;

import java.util.ArrayList;

public class BTCom
{

	public static final byte PROTOCOL_VERSION = 6;

	public static final byte BT_ERROR = 99;

	// BT communication protocol commands:
	public static final byte BT_HI = 1;
	public static final byte BT_KICK = 2;
	public static final byte BT_PREFS = 3;
	public static final byte BT_LOAD = 4;
	public static final byte BT_READY = 5;
	public static final byte BT_ROUND = 6;
	public static final byte BT_COUNTDOWN = 7;
	public static final byte BT_MATRIX = 8;
	public static final byte BT_MATRIX_UPD = 9;
	public static final byte BT_ROWS = 10;
	public static final byte BT_iFAIL = 11;
	public static final byte BT_RESULT_WIN = 12;
	public static final byte BT_RESULT_FAIL = 13;
	public static final byte BT_RESULT_NONE = 14;
	public static final byte BT_GAME_RESULT = 15;
	public static final byte BT_RELOAD = 16;
	public static final byte BT_PAUSE = 17;
	public static final byte BT_UNPAUSE = 18;
	public static final byte BT_WHODAFAKRU = 19;
	public static final byte BT_LETSPLAY = 20;
	public static final byte BT_OK = 21;
	public static final byte BT_SYNC = 22;
	public static final byte BT_EXIT = 23;

	/**
	 * Last pause state told to the other side; a command is queued only when the requested state
	 * differs, so repeated pause(true) calls queue one BT_PAUSE.
	 */
	public static boolean p2Paused;

	private static ArrayList<Byte> msgQueue = new ArrayList<Byte>();

	public static void reset()
	{
			msgQueue = new ArrayList<Byte>();
			Data.sendRows = 0;
			Data.addRows = 0;
	}

	/**
	 * Get command from the queue
	 */
	public static byte getEvent()
	{
		// Oldest command comes out first; 0 means the queue is empty, as no command uses that
		// value.
		return msgQueue.size() > 0 ? msgQueue.remove(0) : 0;
	}

	public static void pause(boolean p)
	{
		if(!p2Paused && p)
		{
			addEvent(BT_PAUSE);
			p2Paused = true;
		}

		if(p2Paused && !p)
		{
			addEvent(BT_UNPAUSE);
			p2Paused = false;
		}
	}

	// Inform P2 that we are about to send some stone rows their way
	public static void sendRows(int rows)
	{
			Data.sendRows += rows;

		// Counts from several calls add up in Data.sendRows, so one queued BT_ROWS stands for all
		// of them: sendRows(2) then sendRows(1) before the queue drains leaves 3 rows and a single
		// command.
		if(!msgQueue.contains(BTCom.BT_ROWS))
		{
			addEvent(BTCom.BT_ROWS);
		}
	}

	// Inform P1 that some stone rows are about to be sent
	public static void receiveRows(int rows)
	{
			Data.addRows += rows;
	}

	/**
	 * Adds a command to the queue
	 */
	public static void addEvent(byte e)
	{
		if(Data.sGameMode != Data.SINGLE_PLAYER)
			msgQueue.add(Byte.valueOf(e));
	}
}

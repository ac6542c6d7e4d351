package com.evtenia.mino.battle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.TextView;

import com.evtenia.mino.battle.activities.GameActivity;
import com.evtenia.mino.battle.activities.MainMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The other phone: a copy of the app reduced to its BTCom protocol, speaking over the socket
 * streams of Robolectric's Bluetooth shadows. A reader thread records each message the app sends
 * (code and payload) and echoes BT_SYNC counters, as the app's own round signs do.
 */
public final class BtPeer {

	public static final String HOST_MARK = "\u00b6T";
	public static final java.util.UUID UUID = java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public final List<byte[]> got = new ArrayList<byte[]>();
	public volatile boolean echoSync = true;
	private final InputStream in;
	private final OutputStream out;
	private volatile boolean open = true;

	public BtPeer(BluetoothSocket socket) {
		in = shadowOf(socket).getOutputStreamSink();
		out = shadowOf(socket).getInputStreamFeeder();
		Thread reader = new Thread(this::read);
		reader.setDaemon(true);
		reader.start();
	}

	private void read() {
		try {
			while (open) {
				int code = next();
				int n = code == 3 ? 4 : code == 6 || code == 10 || code == 22 ? 1 : code == 8 ? 276 : code == 15 ? 2 : 0;
				byte[] m = new byte[code == 1 ? 2 : n + 1];
				m[0] = (byte) code;
				if (code == 1) {
					m[1] = (byte) next();
					m = java.util.Arrays.copyOf(m, next() + 2);
				}
				for (int i = code == 1 ? 2 : 1; i < m.length; i++) {
					m[i] = (byte) next();
				}
				synchronized (got) {
					got.add(m);
				}
				if (code == 22 && echoSync) {
					send(22, m[1]);
				}
			}
		} catch (Exception e) {
			open = false;
		}
	}

	private int next() throws Exception {
		while (in.available() == 0) {
			if (!open) {
				throw new IllegalStateException();
			}
			Thread.sleep(2);
		}
		return in.read();
	}

	public synchronized void send(int... bytes) {
		try {
			for (int b : bytes) {
				out.write(b);
			}
			out.flush();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A hi: code 1, the version, the byte length, then the name in UTF-16LE. */
	public void hi(int version, String name) {
		byte[] b = name.getBytes(StandardCharsets.UTF_16LE);
		int[] m = new int[b.length + 3];
		m[0] = 1;
		m[1] = version;
		m[2] = b.length;
		for (int i = 0; i < b.length; i++) {
			m[i + 3] = b[i];
		}
		send(m);
	}

	public List<byte[]> all(int code) {
		List<byte[]> r = new ArrayList<byte[]>();
		synchronized (got) {
			for (byte[] m : got) {
				if (m[0] == code) {
					r.add(m);
				}
			}
		}
		return r;
	}

	public byte[] last(int code) {
		List<byte[]> r = all(code);
		return r.isEmpty() ? null : r.get(r.size() - 1);
	}

	public String hiName(byte[] m) {
		return new String(m, 2, m.length - 2, StandardCharsets.UTF_16LE);
	}

	/** Codes received so far, in order, leaving out the frequent BT_MATRIX and BT_SYNC. */
	public List<Integer> codes() {
		List<Integer> r = new ArrayList<Integer>();
		synchronized (got) {
			for (byte[] m : got) {
				if (m[0] != 8 && m[0] != 22) {
					r.add((int) m[0]);
				}
			}
		}
		return r;
	}

	/** Ends the link as a phone walking away does: the app's read sees the stream end. */
	public void close() {
		open = false;
		try {
			out.close();
		} catch (Exception e) {
		}
		Phone.waitUntil(() -> !Data.sBT_Working);
		Phone.pause(150);
	}

	// ---- the app's side, driven from its start ----

	public static TextView text(MainMenuActivity menu, int id) {
		return (TextView) menu.findViewById(id);
	}

	/** Taps the Server item, grants the discoverable request and waits until the host listens, renamed. */
	public static BluetoothServerSocket host(MainMenuActivity menu) {
		Phone.tap(menu, menu.findViewById(2));
		IntentForResult req = shadowOf(menu).getNextStartedActivityForResult();
		shadowOf(menu).getNextStartedActivity();
		assertTrue(req.intent.getAction().equals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		shadowOf(menu).receiveResult(req.intent, req.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0), null);
		// a client finds the host by its new name
		Phone.waitUntil(() -> serverSocket(menu) != null && BluetoothAdapter.getDefaultAdapter().getName().startsWith(HOST_MARK));
		return serverSocket(menu);
	}

	private static BluetoothServerSocket serverSocket(MainMenuActivity menu) {
		try {
			Field f = MainMenuActivity.class.getDeclaredField("acceptThread");
			f.setAccessible(true);
			Object t = f.get(menu);
			if (t == null) {
				return null;
			}
			Field s = t.getClass().getDeclaredField("mmServerSocket");
			s.setAccessible(true);
			return (BluetoothServerSocket) s.get(t);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A client phone connects to the listening host and says hi. */
	public static BtPeer join(BluetoothServerSocket server, int version, String name) {
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		BtPeer peer = new BtPeer(shadowOf(server).deviceConnected(dev));
		peer.hi(version, name);
		return peer;
	}

	/** The radio's discovery: started, one ACTION_FOUND per name, finished; returns the devices. */
	public static BluetoothDevice[] discover(MainMenuActivity menu, String... names) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Phone.waitUntil(adapter::isDiscovering);
		menu.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		Phone.idle();
		BluetoothDevice[] devs = new BluetoothDevice[names.length];
		for (int i = 0; i < names.length; i++) {
			devs[i] = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", i));
			shadowOf(devs[i]).setName(names[i]);
			menu.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, devs[i]));
		}
		Phone.idle();
		menu.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Phone.idle();
		return devs;
	}

	/** Taps row i of the found devices' list. */
	public static void tapDevice(MainMenuActivity menu, int i) {
		android.widget.ListView list = (android.widget.ListView) menu.findViewById(122);
		Phone.waitUntil(() -> list.getOnItemClickListener() != null && list.getChildCount() > i);
		Phone.tap(menu, list.getChildAt(i));
		for (int t = 0; t < 8; t++) {
			Phone.idle();
		}
	}

	/** Taps Connect, finds a host of this version and joins it; returns the host's side. */
	public static BtPeer joinHost(MainMenuActivity menu, int version, String host) throws Exception {
		Phone.tap(menu, menu.findViewById(3));
		BluetoothDevice dev = discover(menu, HOST_MARK + "06" + host)[0];
		BtPeer peer = new BtPeer(dev.createRfcommSocketToServiceRecord(UUID));
		tapDevice(menu, 0);
		Phone.waitUntil(() -> peer.last(1) != null);
		peer.hi(version, host);
		return peer;
	}

	/** Starts GameActivity from the intent the menu started, as the phone does. */
	public static ActivityController<GameActivity> game(MainMenuActivity menu) {
		Phone.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(GameActivity.class, intent).setup();
	}
}

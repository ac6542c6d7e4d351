/*
 * Runs the main menu: a GL background that scrolls with horizontal drags, panels built in code
 * over it, and Bluetooth setup for two-player games. onCreate loads settings and sounds,
 * WaitForScale builds the panels once Data reports the scale, and WaitForSound then reveals the
 * menu. Touch listeners switch panels by visibility and write settings to Prefs. A host renames
 * its adapter with a marker, version and name and listens in AcceptThread; a client discovers and
 * classifies devices by that name and connects with ConnectThread. BTConnection then trades names
 * and relays game events through static state in Data, Prefs and BTCom.
 */
package com.evtenia.mino.battle.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.evtenia.mino.battle.BTCom;
import com.evtenia.mino.battle.Data;
import com.evtenia.mino.battle.Prefs;
import com.evtenia.mino.battle.R;
import com.evtenia.mino.battle.Score;
import com.evtenia.mino.battle.ScoresDAO;
import com.evtenia.mino.battle.SoundDude;
import com.evtenia.mino.battle.game.Matrix;
import com.evtenia.mino.battle.game.PreviewMatrix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class MainMenuActivity extends Activity {

	/**
	 * appear is replayed whenever a panel changes. fade runs over rlRoot before the menu is left.
	 * The end listener set in onCreate finishes the activity only when exitFlag is true, so the
	 * same fade serves both starting a game and quitting.
	 */
	private Animation appear;
	private Animation fade;

	// //////////////// Main Menu Items ///////////////
	private ScoresDAO dao;

	/**
	 * Content view that sits under every panel; onPause and onResume forward to it so its render
	 * thread stops and restarts with the activity.
	 */
	private GLSurfaceView mGLView;
	private Typeface tf;
	/**
	 * Picks the highlight color of a pressed item; seeded with System.nanoTime in onCreate.
	 */
	private Random rand;

	/**
	 * Main menu items, created in loadMainMenu. NavigationButtonListener tells every touch-handled
	 * view apart by comparing view ids, so the ids set in the load methods must stay distinct
	 * among those views.
	 */
	private TextView single;
	private TextView server;
	private TextView connect;
	private TextView scores;
	private TextView options;
	private TextView help;
	private TextView exit;

	private TextView sBack;
	private TextView sClear;

	private TextView oBack;

	/**
	 * Client panel: the discovered-device list and cStat, the status line that the discovery
	 * receiver, the item click handler and BTConnection all rewrite.
	 */
	private TextView cDevices;
	private TextView cStat;
	private TextView cBack;
	private ListView cDevsList;

	private TextView hBack;
	private TextView hText;

	/**
	 * Exit question; eYes ends the activity through the fade animation rather than calling finish
	 * directly.
	 */
	private TextView eYes;
	private TextView eNo;
	private TextView eText;

	/**
	 * Confirmation panel shown before the score table is cleared.
	 */
	private TextView sYes;
	private TextView sNo;
	private TextView sText;

	private TextView lText;

	private TextView sScores;
	private ListView sList;

	private ImageView logo;

	/**
	 * Host panel widgets. soPlay stays grey and without a listener until BTConnection reads the
	 * client's hello and posts code that enables it.
	 */
	private TextView soName;
	private EditText soNameTF;
	private TextView soName2;
	private TextView soRounds;
	private TextView soNumber;
	private TextView soLess;
	private TextView soMore;
	private CheckBox soGravity;
	private CheckBox soFromAbove;
	private CheckBox soFromBelow;
	private TextView soSpeed;
	private TextView soSpeed2;
	private TextView soPlay;
	private TextView soBack;
	private SeekBar soSpeedSB;
	private SeekBar soSpeed2SB;

	/**
	 * Options panel widgets. They write straight into Prefs through the shared listeners; only the
	 * name waits until oBack is pressed.
	 */
	private TextView oName;
	private EditText oNameTF;
	private CheckBox oGravity;
	private CheckBox oFromAbove;
	private CheckBox oFromBelow;
	private CheckBox oSpeedUp;
	private CheckBox oGhost;
	private CheckBox oButtons;
	private TextView oOpacity;
	private SeekBar oOpacitySB;
	private TextView oMusic;
	private SeekBar oMusicSB;
	private TextView oEffects;
	private SeekBar oEffectsSB;
	private TextView oSpeed;
	private SeekBar oSpeedSB;
	private TextView oSens;
	private SeekBar oSensSB;
	private ScrollView oScroll;
	private RelativeLayout oInnerRL;

	/**
	 * Adapter name before the host renaming, read in onCreate and again right before setName.
	 * soBack, onPause and onDestroy write it back. It is an empty string when there is no adapter.
	 */
	private String oldName;

	/**
	 * rlTrueRoot holds the ad banner and rlRoot; rlRoot holds one panel per screen, and the
	 * handlers show one at a time by hiding the current panel and showing the next.
	 */
	private RelativeLayout rlRoot;
	private RelativeLayout rlTrueRoot;
	private RelativeLayout rlMainMenu;
	private RelativeLayout rlServer;
	private RelativeLayout rlConnect;
	private RelativeLayout rlScores;
	private RelativeLayout rlOptions;
	private RelativeLayout rlHelp;
	private RelativeLayout rlExit;
	private RelativeLayout rlLoading;
	private RelativeLayout rlSure;

	/**
	 * Defaults only; loadInterface overwrites both from Data.W before any view is built.
	 */
	private int textSize = 23;
	private int interval = 20;

	/**
	 * GL view that draws the menu background through MenuRenderer and turns horizontal finger
	 * drags into background scrolling.
	 */
	private class MyGLSurfaceView extends GLSurfaceView {

		public MenuRenderer renderer;

		/**
		 * startX and startY are fixed at touch-down; previousX and previousY hold the last event
		 * so each move can be measured as a step.
		 */
		private float startX;
		private float startY;
		private float previousX;
		private float previousY;
		private float deltaX;
		private float deltaY;
		private boolean touch;

		public MyGLSurfaceView() {

			super(MainMenuActivity.this);

			// Requests 8 bits each for red, green, blue and alpha with no depth or stencil buffer,
			// matching the RGBA_8888 holder format set on the next line.
			setEGLConfigChooser(8, 8, 8, 8, 0, 0);
			getHolder().setFormat(PixelFormat.RGBA_8888);

			renderer = new MenuRenderer(MainMenuActivity.this);
			setRenderer(renderer);

			requestFocus();
			setFocusableInTouchMode(true);
		}

		/**
		 * Feeds horizontal drag steps to the renderer. previousX is updated after every event,
		 * touch-down included, so the first move step is measured from where the finger landed.
		 * Example: a drag from x=300 to x=290 sends a step of 10, and a drag back to 305 sends
		 * -15. It always returns true so the view keeps getting the rest of the gesture.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			float currentX = event.getX();
			float currentY = event.getY();

			float stepDeltaX = 0f;

			deltaX = startX - currentX;
			deltaY = startY - currentY;

			switch (event.getAction()) {
			// touch gates the move handling, so moves only scroll after this view has seen the
			// down event.
			case MotionEvent.ACTION_DOWN:
				touch = true;
				startX = currentX;
				startY = currentY;
				break;
			case MotionEvent.ACTION_UP:
				if (touch) {
					touch = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touch) {

					// scroll the background by the horizontal step since the last event
					stepDeltaX = previousX - currentX;
					renderer.bgMoveX(stepDeltaX);
				}
				break;
			}

			previousX = currentX;
			previousY = currentY;

			return true;

		}

	}

	/**
	 * Request codes for startActivityForResult; only REQ_ENABLE_BT_DISCOVERABLE is checked in
	 * onActivityResult.
	 */
	private static final int REQ_ENABLE_BT = 20;
	private static final int REQ_ENABLE_BT_DISCOVERABLE = 21;
	/**
	 * Seconds the host asks to stay discoverable. The rename thread keeps the marked name for the
	 * same span, and onActivityResult reads a result code equal to this value as acceptance.
	 */
	private static final int DISCOVERABLE_DURATION = 120;
	/**
	 * Null on devices without Bluetooth; the Server and Connect items test for that and show a
	 * toast instead of starting anything.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Socket returned by the latest accept in AcceptThread.run, handed on to BTConnection.
	 */
	private BluetoothSocket mSocket;
	/**
	 * Read by the fade end listener: true only after eYes, and reset to false by soPlay so its
	 * fade does not close the menu.
	 */
	private boolean exitFlag = false;
	/**
	 * Set when the user picks a device and cleared when a new scan starts; while it is set the
	 * discovery-finished handler leaves cStat alone, so the connecting message is not overwritten
	 * by the cancel that follows the pick.
	 */
	private boolean btsrcFlag = false;
	/**
	 * False until loadInterface has built every panel; onKeyDown hands keys to the default
	 * handling until then because the panel fields are still null.
	 */
	private boolean interfaceLoaded;
	/**
	 * Mirrors the discovery started and finished broadcasts.
	 */
	private boolean discovering = false;

	/**
	 * Single listener instances shared by many views; loadListeners creates them, and BTConnection
	 * later attaches nbl to soPlay as well.
	 */
	private NavigationButtonListener nbl;
	private RoundNumberListener rnl;
	private CheckBoxListener cbl;
	private SeekBarListener sbl;

	/**
	 * acceptThread is replaced each time listening restarts; soBack and onDestroy cancel whichever
	 * one is current.
	 */
	private AcceptThread acceptThread;
	private ConnectThread connectThread;
	/**
	 * The live game connection; onRestart cancels it when the player comes back from GameActivity.
	 */
	private BTConnection btCon;
	private BTHandShakeConnection btHCon;

	/**
	 * Service id for both the listening socket in AcceptThread and the client socket in
	 * ConnectThread; the two devices must use the same value to find each other.
	 */
	private UUID uuid;

	/**
	 * Parallel lists indexed by list position. mDevices holds the device and mStats its class: 0
	 * not a host, 1 a host with the same protocol version, 2 a newer host, 3 an older host. The
	 * receiver appends to both and to the adapter together, and DevicesArrayAdapter.getView reads
	 * both by position, so their order must match.
	 */
	private ArrayList<BluetoothDevice> mDevices;
	private ArrayList<String> mNames;
	private ArrayList<Integer> mStats;

	private DevicesArrayAdapter mDevicesArrayAdapter;

	/**
	 * Handles the discovery started, device found and discovery finished broadcasts; registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver;
	private int numberOfHandshakes;
	private AdView adView;
	/**
	 * Fullscreen ad shown before a single-player game; fetched in onResume whenever it is not
	 * ready.
	 */
	private GSFullscreenAd myFullscreenAd;

	/**
	 * Source for ScoresArrayAdapter, which copies it when constructed; it starts empty so the
	 * adapter built in loadScores has no rows.
	 */
	private Score[] scoresData = new Score[0];
	private boolean soundsLoaded;

	/**
	 * Logs ad events. On dismissal it does what the Single item does when no ad is ready: resets
	 * Matrix, starts GameActivity and makes the main menu visible again for the player's return.
	 */
	private class MyFullscreenListener implements GSAdListener {

		@Override
		public void onFailedToFetchAd(GSAd ad, GSAdErrorCode error) {
			Log.d("AD", "error: " + error.toString());
		}

		@Override
		public void onAdClickthrough(GSAd ad) {
			Log.d("AD", "klick");
		}

		@Override
		public void onAdDismissal(GSAd ad) {

			Matrix.reset();
			Intent intent = new Intent(MainMenuActivity.this, GameActivity.class);
			MainMenuActivity.this.startActivity(intent);
			MainMenuActivity.this.rlMainMenu.setVisibility(View.VISIBLE);

		}

		@Override
		public void onFetchedAd(GSAd ad) {
			Log.d("AD", "fetched");
		}

	}

	/**
	 * One touch listener for every menu item, back, yes, no and clear text view, and for Play once
	 * enabled. ACTION_DOWN tints the item; ACTION_UP restores the grey, chooses the action by view
	 * id and replays appear. It always returns true, so the touched view receives the whole
	 * gesture.
	 */
	private class NavigationButtonListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int id = v.getId();

			switch (event.getAction()) {

			// nextInt(7) + 1 yields an index from 1 to 7, so Data.sColors needs at least 8 entries
			// and index 0 is never picked here.
			case MotionEvent.ACTION_DOWN:
				((TextView) v)
						.setTextColor(Data.sColors[rand
								.nextInt(7) + 1]);

				break;

			case MotionEvent.ACTION_UP:
				((TextView) v).setTextColor(0xFFD9D9D9);
				// appear is reset before the branch and started after it, so whichever panel the
				// branch makes visible fades in.
				appear.reset();
				if (id == single.getId()) {
					// Single player copies the stored gravity preference directly; a multiplayer
					// game gets its gravity from the BT_PREFS exchange instead.
					Data.gravity = Prefs.gravity;
					SoundDude.menuSound();
					Data.sGameMode = Data.SINGLE_PLAYER;
					rlRoot.setAnimation(fade);
					fade.start();
					Log.d("AD", "about to display");
				// With an ad ready the game starts from MyFullscreenListener.onAdDismissal after
				// the ad closes; otherwise the same steps run at once below.
				if (myFullscreenAd.isAdReady()) {
				    myFullscreenAd.display();
					Log.d("AD", "displaying...");
				} else {
					Matrix.reset();
					Intent intent = new Intent(MainMenuActivity.this,
							GameActivity.class);
					MainMenuActivity.this.startActivity(intent);
					// The main menu is made visible before the game covers it, so it is the panel
					// shown when the player comes back.
					MainMenuActivity.this.rlMainMenu
							.setVisibility(View.VISIBLE);
				}

				} else if (id == server.getId()) {
					SoundDude.menuSound();
					// Round tallies start again for each hosted match.
					Data.roundsLost = 0;
					Data.roundsWon = 0;
					
					soNameTF.setText(Prefs.name);
					soName2.setTextColor(0xFF55C5FF);

					// Play is disabled until BTConnection receives the client's BT_HI; removing
					// the listener makes the grey text inert.
					soPlay.setOnTouchListener(null);
					soPlay.setTextColor(0xFF555555);

					if (mBluetoothAdapter == null) {
						Toast.makeText(
								MainMenuActivity.this,
								getResources().getStringArray(R.array.Toasts)[0],
								6000).show();
					} else {
						// Asks the user to make the device discoverable for DISCOVERABLE_DURATION
						// seconds; the answer arrives in onActivityResult, which starts listening
						// only on acceptance.
						Intent discoverableIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
						discoverableIntent
								.putExtra(
										BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
										DISCOVERABLE_DURATION);
						startActivityForResult(discoverableIntent,
								REQ_ENABLE_BT_DISCOVERABLE);
						// Background thread that renames the adapter so scanning clients can tell
						// a game host from other devices, then restores the old name when the
						// discoverable window ends. The name is the marker, a T, the protocol
						// version as two digits and the player name; the ACTION_FOUND handler in
						// onCreate parses the same layout.
						new Thread() {

							@Override
							public void run() {
								try {
									// Gives the discoverable dialog time to appear before the
									// adapter is polled.
									sleep(1500);
								} catch (InterruptedException ex) {
								}

								// the device is renamed so that clients can recognise a game host
								byte[] byteString = {(byte) 0xC2, (byte) 0xB6};
								String coded = "";
								try {
									coded = new String(byteString, "UTF-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								
								int ver = BTCom.PROTOCOL_VERSION;
								
								// Pads the version to two digits, so 7 becomes 07 and 12 stays 12;
								// clients read exactly two characters, so a version above 99 would
								// not fit.
								coded = coded + "T"+(ver<10?"0"+Integer.toString(ver):Integer.toString(ver));
								
								coded = coded + Prefs.name;

									// The discoverable request turns the adapter on
									// asynchronously, and setName has no effect until it is on, so
									// poll every 100 ms; if it is still off when the discoverable
									// window would end (the request was declined), nothing is renamed.
									long end = System.currentTimeMillis() + DISCOVERABLE_DURATION * 1000;
									while (!mBluetoothAdapter.isEnabled()) {
										if (System.currentTimeMillis() > end) return;
										try {
											sleep(100);
										} catch (InterruptedException e) {
										}
									}

									// Marks Bluetooth as in use for this session; both loops in
									// BTConnection.run keep going only while this flag is true.
									Data.sBT_Working = true;

									// Captured just before renaming, so it is the name that
									// soBack, onPause and onDestroy restore.
									oldName = mBluetoothAdapter.getName();

									mBluetoothAdapter.setName(coded);

									Log.d("BTCOM", "renaming device for "
											+ DISCOVERABLE_DURATION + " secs.");
									Log.d("BTCOM", "new name should be like " + coded);
									try {
										sleep(1500);
									} catch (InterruptedException ex) {

									}

									Log.d("BTCOM",
											"renamed: "
													+ mBluetoothAdapter
														.getName());

									try {
										// The 1500 ms already slept plus this sleep make up the
										// full window, 1500 + 118500 = 120000 ms, so the marked
										// name lasts about as long as the device stays
										// discoverable.
										sleep(DISCOVERABLE_DURATION * 1000 - 1500);
									} catch (InterruptedException ex) {
									}

									Log.d("BTCOM", "undo rename ...");

									// Runs even if the menu has moved on; onPause and onDestroy
									// also restore the name whenever they find a different one.
									mBluetoothAdapter.setName(oldName);

									try {
										sleep(1500);
									} catch (InterruptedException ex) {

									}

									Log.d("BTCOM",
											"renamed: "
													+ mBluetoothAdapter
															.getName());

								super.run();

							}

						}.start();

						// Set before the panel opens; BTHandShakeConnection and BTConnection
						// branch on this mode to decide which side speaks first.
						Data.sGameMode = Data.MULTIPLAYER_SERVER;
						Data.sReady = false;

						rlMainMenu.setVisibility(View.INVISIBLE);
						rlServer.setVisibility(View.VISIBLE);

					}

				} else if (id == connect.getId()) {
					SoundDude.menuSound();
					Data.sGameMode = Data.MULTIPLAYER_CLIENT;
					Data.roundsLost = 0;
					Data.roundsWon = 0;
					// A client starts from round 0 with no tallies; the host's settings and round
					// numbers arrive later over the connection.
					Data.sRoundNumber = 0;
					Data.sReady = false;

					rlMainMenu.setVisibility(View.INVISIBLE);
					rlConnect.setVisibility(View.VISIBLE);
					if (mBluetoothAdapter == null) {
						Toast.makeText(
								MainMenuActivity.this,
								getResources().getStringArray(R.array.Toasts)[0],
								6000).show();
					} else {

						// enable returns before the adapter is on, so the thread below polls
						// isEnabled every 100 ms before starting discovery.
						mBluetoothAdapter.enable();
						cStat.setText(getResources().getStringArray(R.array.ClientStat)[5]);
							new Thread(){

							@Override
							public void run() {
								while (!mBluetoothAdapter.isEnabled()) {
									try {
										sleep(100);
									} catch (InterruptedException e) {
									}
								}

								// A scan already running is cancelled so startDiscovery begins a
								// fresh one, whose started broadcast clears the previous results.
								if (mBluetoothAdapter.isDiscovering()) {
									mBluetoothAdapter.cancelDiscovery();
								}

								Data.sBT_Working = true;

								mBluetoothAdapter.startDiscovery();

								// Set once discovery has started and removed again after a
								// compatible host is picked, so only one connection attempt runs
								// per scan.
								cDevsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Tells the discovery-finished broadcast, which the cancel
										// below triggers, to leave the status text alone.
										btsrcFlag = true;
										
										mBluetoothAdapter.cancelDiscovery();

										// position indexes mDevices and mStats in the order the
										// receiver added them.
										BluetoothDevice dev = mDevices.get(position);
										int devStat = mStats.get(position);

											// Status 0 is a device without the host marker, 1 a
											// host with the same protocol version, 2 a newer host
											// and 3 an older host; only status 1 leads to a
											// connection, the others just explain the refusal in
											// red.
											switch (devStat) {
											case 0:
												cStat.setTextColor(0xFFFF0000);
													cStat.setText(getResources().getStringArray(R.array.ClientStat)[9]);
												break;

											case 1:
												// substring(4) drops the host prefix, so namePl2
												// holds only the opponent's player name.
												Prefs.namePl2 = dev.getName().substring(4);
												cStat.setTextColor(0xFFD9D9D9);
												cStat.setText(getResources().getStringArray(R.array.ClientStat)[7]);

												// false selects the direct BTConnection path instead
												// of the separate handshake thread.
												new ConnectThread(mDevices.get(position), false).start();

	
												cDevsList
														.setOnItemClickListener(null);
												break;
	
											case 2:
												cStat.setTextColor(0xFFFF0000);
													cStat.setText(getResources().getStringArray(R.array.ClientStat)[11]);
												break;
											case 3:
												cStat.setTextColor(0xFFFF0000);
													cStat.setText(getResources()
															.getStringArray(R.array.ClientStat)[10]);
												break;
											default:
												cStat.setTextColor(0xFFFF0000);
													cStat.setText(getResources()
															.getStringArray(R.array.ClientStat)[9]);
												break;
											}

									}
								});
								super.run();
							}
							
						}.start();

					}
				} else if (id == scores.getId()) {
					SoundDude.menuSound();
					sClear.setTextColor(0xFFFF0000);
					// The best scores are queried each time the panel opens, and a new adapter is
					// built because ScoresArrayAdapter copies scoresData only in its constructor.
					scoresData = dao.getBest(100);

					sList.setAdapter(new ScoresArrayAdapter(MainMenuActivity.this,
							R.layout.scoers_list_item));

					rlMainMenu.setVisibility(View.INVISIBLE);
					rlScores.setVisibility(View.VISIBLE);

				} else if (id == options.getId()) {
					SoundDude.menuSound();
					oNameTF.setText(Prefs.name);
					
					rlMainMenu.setVisibility(View.INVISIBLE);
					rlOptions.setVisibility(View.VISIBLE);

				} else if (id == help.getId()) {
					SoundDude.menuSound();
					rlMainMenu.setVisibility(View.INVISIBLE);
					rlHelp.setVisibility(View.VISIBLE);

				} else if (id == exit.getId()) {
					SoundDude.backSound();
					rlMainMenu.setVisibility(View.INVISIBLE);
					rlExit.setVisibility(View.VISIBLE);

				} else if (id == oBack.getId()) {
					SoundDude.backSound();

					rlOptions.setVisibility(View.INVISIBLE);
					rlMainMenu.setVisibility(View.VISIBLE);

					// An empty field is stored as Nameless One, so there is always a name to send;
					// soBack applies the same rule.
					if (oNameTF.getText().toString().length() == 0) {
						Prefs.setName("Nameless One");
					} else {
						Prefs.setName(oNameTF.getText().toString());
						
					}

				} else if (id == soPlay.getId()) {
					SoundDude.menuSound();

					Prefs.setName(soNameTF.getText().toString());
					
					rlRoot.setAnimation(fade);
					// exitFlag is false here so the fade end listener does not finish the menu
					// while the game starts.
					exitFlag = false;
					fade.start();
					
					Data.sRoundNumber = 0;

					// BT_PREFS is queued before BT_LOAD. The sending thread in BTConnection.run
					// turns each into a message, and the client's BT_LOAD handler is what starts
					// its GameActivity.
					BTCom.addEvent(BTCom.BT_PREFS);

					BTCom.addEvent(BTCom.BT_LOAD);
					Data.imReady = false;

					Intent intent = new Intent(MainMenuActivity.this,
							GameActivity.class);
					MainMenuActivity.this.rlMainMenu.setVisibility(View.VISIBLE);
					MainMenuActivity.this.rlServer.setVisibility(View.INVISIBLE);
					MainMenuActivity.this.startActivity(intent);

				} else if (id == soBack.getId()) {
					SoundDude.backSound();
					
					rlServer.setVisibility(View.INVISIBLE);
					rlMainMenu.setVisibility(View.VISIBLE);
					
						if (soNameTF.getText().toString().length() == 0) {
							Prefs.setName("Nameless One");
						} else {
							Prefs.setName(soNameTF.getText().toString());
						}
					
					// Restores the adapter name at once instead of waiting for the rename thread's
					// timer.
					mBluetoothAdapter.setName(oldName);
					// leaving the panel stops listening; the next Server item listens anew
					if (acceptThread != null) acceptThread.cancel();

				} else if (id == cBack.getId()) {
					SoundDude.backSound();
					
					try {
						// cancelDiscovery throws NullPointerException when mBluetoothAdapter is
						// null; that case is swallowed so Back still works on devices without
						// Bluetooth.
						mBluetoothAdapter.cancelDiscovery();
					} catch (NullPointerException ex) {
						
					}
					rlConnect.setVisibility(View.INVISIBLE);
					rlMainMenu.setVisibility(View.VISIBLE);

				} else if (id == hBack.getId()) {
					SoundDude.backSound();

					rlHelp.setVisibility(View.INVISIBLE);
					rlMainMenu.setVisibility(View.VISIBLE);
				} else if (id == sBack.getId()) {
					SoundDude.backSound();

					rlScores.setVisibility(View.INVISIBLE);
					rlMainMenu.setVisibility(View.VISIBLE);
				} else if (id == sClear.getId()) {
					// Clearing needs a confirmation, so the scores panel is swapped for rlSure
					// instead of deleting right away.
					SoundDude.backSound();

					sYes.setTextColor(0xFFFF0000);
					sNo.setTextColor(0xFF7CEB48);

					rlScores.setVisibility(View.INVISIBLE);
					rlSure.setVisibility(View.VISIBLE);

				} else if (id == sYes.getId()) {
					SoundDude.backSound();

					// The table is emptied first, then scoresData becomes an empty array and a new
					// adapter is built from it, so the list shows no rows when the panel returns.
					dao.clearTable();
					Score[] tmp = {};
					scoresData = tmp;
					sList.setAdapter(new ScoresArrayAdapter(MainMenuActivity.this,
							R.layout.scoers_list_item));
					rlSure.setVisibility(View.INVISIBLE);
					rlScores.setVisibility(View.VISIBLE);

				} else if (id == sNo.getId()) {
					SoundDude.menuSound();

					rlSure.setVisibility(View.INVISIBLE);
					rlScores.setVisibility(View.VISIBLE);

				} else if (id == eNo.getId()) {
					eNo.setTextColor(0xFF7CEB48);
					SoundDude.menuSound();

					rlExit.setVisibility(View.INVISIBLE);
					rlMainMenu.setVisibility(View.VISIBLE);

				}

				else if (id == eYes.getId()) {
					SoundDude.backSound();

					eYes.setTextColor(0xFFFF0000);

					// The activity finishes in the fade end listener, after the fade has played
					// over rlRoot.
					exitFlag = true;
					rlRoot.setAnimation(fade);
					fade.start();

				}

				// Runs on every ACTION_UP, including taps whose id matched no branch.
				appear.start();

				break;
			}

			return true;
		}
	}

	/**
	 * Steps the hosted match's round count by two, clamped to 1..5, and stores it with
	 * Prefs.setRounds_MP. From 3, More gives 5 and stays there, Less gives 1 and stays there. A
	 * stored even value such as 4 goes to 5 or 2.
	 */
	private class RoundNumberListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int number;
			int id;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((TextView) v)
						.setTextColor(Data.sColors[rand
								.nextInt(7) + 1]);
				break;
			case MotionEvent.ACTION_UP:
				((TextView) v).setTextColor(0xFFD9D9D9);
				id = v.getId();
				// soNumber's text is the current count; loadServOptions seeds it from
				// Prefs.rounds_MP and this listener parses it back on each tap.
				number = Integer.valueOf(soNumber.getText().toString());
				if (id == soMore.getId()) {
					number += 2;
					if (number > 5) {
						number = 5;
					}
				} else if (id == soLess.getId()) {
					number -= 2;
					if (number < 1) {
						number = 1;
					}
				}
				soNumber.setText("" + number);
				Prefs.setRounds_MP(number);
			}

			return true;
		}

	}

	/**
	 * Writes each checkbox straight into Prefs. The options panel and the host panel each have
	 * gravity, from-above and from-below boxes, and both sets write the same three fields.
	 */
	private class CheckBoxListener implements
			CheckBox.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int id = buttonView.getId();
			if (id == oFromAbove.getId()) {
				Prefs.setFromAbove(isChecked);
			} else if (id == oFromBelow.getId()) {
				Prefs.setFromBelow(isChecked);
			} else if (id == oGravity.getId()) {
				Prefs.setGravity(isChecked);
			} else if (id == soFromBelow.getId()) {
				Prefs.setFromBelow(isChecked);
			} else if (id == soFromAbove.getId()) {
				Prefs.setFromAbove(isChecked);
			} else if (id == soGravity.getId()) {
				Prefs.setGravity(isChecked);
			} else if (id == oGhost.getId()) {
				Prefs.setGhost(isChecked);
			} else if (id == oSpeedUp.getId()) {
				Prefs.setSpeedup(isChecked);
			} else if (id == oButtons.getId()) {
				Prefs.setButtons(isChecked);
			}
		}

	}

	/**
	 * Handles only user drags. General speed and sensitivity are kept at 1 or more; host start
	 * speed is capped at the final speed and final speed floored at the start speed. Example: with
	 * final speed 5, dragging start to 8 stores 5 and puts the bar back at 5.
	 */
	private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// setProgress calls made below arrive with fromUser false, so the clamping writes do
			// not trigger this branch again.
			if (fromUser) {
				int id = seekBar.getId();
				if (id == oSpeedSB.getId()) {
					if (progress == 0) {
						progress = 1;
					}
					Prefs.setSpeed(progress);
					oSpeedSB.setProgress(progress);
				} else if (id == oMusicSB.getId()) {
					Prefs.setMusic(progress);
					SoundDude.updateVolume();
				} else if (id == oEffectsSB.getId()) {
					Prefs.setEffects(progress);
					// Volumes apply at once, and the effects bar also plays a test sound at the
					// new level.
					SoundDude.updateVolume();
					SoundDude.volumeTestSound();
				} else if (id == soSpeedSB.getId()) {
					if (progress > Prefs.finalSpeed_MP) {
						progress = Prefs.finalSpeed_MP;
					}
					Prefs.setStartSpeed_MP(progress);
					soSpeedSB.setProgress(progress);
				} else if (id == soSpeed2SB.getId()) {
					if (progress < Prefs.startSpeed_MP) {
						progress = Prefs.startSpeed_MP;
					}
					Prefs.setFinalSpeed_MP(progress);
					soSpeed2SB.setProgress(progress);
				} else if (id == oSensSB.getId()) {
					if (progress == 0) {
						progress = 1;
					}
					Prefs.setSensitivity(progress);
					oSensSB.setProgress(progress);
				} else if (id == oOpacitySB.getId()) {
					Prefs.setOpacity(progress);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

	/**
	 * Sets up what does not depend on screen scale: the ad, the GL view, prefs, sounds, the score
	 * DAO, animations, the Bluetooth adapter and the discovery receiver. The panels are built
	 * later by WaitForScale, so the widget fields stay null until then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each onCreate makes this activity's own myFullscreenAd. Its listener starts the game
		// when the ad is dismissed.
		myFullscreenAd = new GSFullscreenAd(MainMenuActivity.this);
		myFullscreenAd.addListener(new MyFullscreenListener());
		Log.d("AD", "allocated.");
		Log.d("MAIN MENU", "onCreate");

		mGLView = new MyGLSurfaceView();
		setContentView(mGLView);
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		mGLView.setId(9001);

		// Prefs must be loaded before the load methods, which seed every widget from it.
		Prefs.LoadPrefs(this);
		SoundDude.load(MainMenuActivity.this);

		dao = new ScoresDAO(MainMenuActivity.this);

		SoundDude.updateVolume();

		// Starts the chain of WaitForScale then WaitForSound that builds the panels and then
		// reveals the main menu.
		new WaitForScale().execute();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// getName on a null adapter throws NullPointerException; oldName then falls back to an
		// empty string.
		try {
			oldName = mBluetoothAdapter.getName();
		} catch (NullPointerException ex) {
			oldName = "";
		}
		
		appear = AnimationUtils.loadAnimation(this, R.anim.appear);
		// setFillAfter keeps the final frame, so a faded-out rlRoot stays hidden until appear runs
		// again in onRestart.
		appear.setFillAfter(true);

		fade = AnimationUtils.loadAnimation(this, R.anim.fade);
		fade.setFillAfter(true);

		fade.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (exitFlag) {
					MainMenuActivity.this.finish();
				}

			}
		});

		rand = new Random(System.nanoTime());
		uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		mDevicesArrayAdapter = new DevicesArrayAdapter(this,
				R.layout.devices_list_item);

		mDevices = new ArrayList<BluetoothDevice>();
		mNames = new ArrayList<String>();
		mStats = new ArrayList<Integer>();

		// Runs on the main thread for the three actions registered below, which is why it can
		// touch cStat and the adapter directly.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Unless a device was picked, reports whether any host turned up: ClientStat entry
				// 8 when any mStats value is non-zero, entry 12 when all are 0 or the list is
				// empty.
				if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					Log.d("BTCOM", "discovery finished    ...............");
					discovering = false;
					if (!btsrcFlag) {
						cStat.setTextColor(0xFFD9D9D9);
						boolean flag = false;
						for (Integer st : mStats) {
							if (st != 0) {
								flag = true;
								break;
							}
						}
						if (flag) {
							cStat.setText(getResources().getStringArray(R.array.ClientStat)[8]);
						} else {
							cStat.setText(getResources().getStringArray(R.array.ClientStat)[12]);
						}
					}
				}
				// A new scan clears the lists, the adapter and btsrcFlag, so positions start again
				// from 0.
				if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
					Log.d("BTCOM", "discovery started    ..............");
					discovering = true;
					btsrcFlag = false;					
					mDevices.clear();
					mDevicesArrayAdapter.clear();
					mStats.clear();
					cStat.setTextColor(0xFFD9D9D9);
					cStat.setText(getResources().getStringArray(R.array.ClientStat)[6]);
				}
				// A device named with the marker and T is classed by the two version digits at
				// characters 2 and 3 against BTCom.PROTOCOL_VERSION; any other named device gets
				// status 0. A device whose getName is null throws NullPointerException at
				// startsWith, which is caught, so it is added to no list.
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					Log.d("BTCOM", "found smth: ");
					BluetoothDevice dev = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					String devName = dev.getName();
					Log.d("BTCOM", "found smth: " + devName + " c: ");
					byte[] ba = {(byte) 0xC2, (byte) 0xB6};
					try {
						// hosts carry a marker prefix followed by a two-digit version
						if (devName.startsWith(new String(ba, "UTF-8")+"T")) {
							// Example: with PROTOCOL_VERSION 5, a host showing 05 gets status 1,
							// 07 gets 2 and 03 gets 3.
							int version = Integer.valueOf(devName.substring(2, 4));
							if (version == BTCom.PROTOCOL_VERSION) {
								mStats.add(1);
							} else if (version > BTCom.PROTOCOL_VERSION) {
								mStats.add(2);
							} else if (version < BTCom.PROTOCOL_VERSION) {
								mStats.add(3);
							}
						} else {
							mStats.add(0);
						}
						mDevices.add(dev);
						mDevicesArrayAdapter.add(dev);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NullPointerException ex) {
						
					}
				}
			}
		};

		// The same receiver is registered once per action; the single unregisterReceiver in
		// onDestroy removes all three registrations.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, filter);

		filter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		filter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		registerReceiver(mReceiver, filter);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds every panel once the screen scale is known; called from WaitForScale.onPostExecute on
	 * the main thread. Text size and spacing come from Data.W: below 20 gives 15 and 7, otherwise
	 * 20 and 15. Every panel starts hidden except the loading panel.
	 */
	private void loadInterface() {

		if (Data.W < 20.0f) {
			textSize = 15;
			interval = 7;
		} else if (Data.W >= 20.0f) {
			textSize = 20;
			interval = 15;
		} else if (Data.W > 40.0f) {
			textSize = 60;
			interval = 30;
		}
		
		rlRoot = new RelativeLayout(this);
		rlMainMenu = new RelativeLayout(this);
		rlMainMenu.setVisibility(View.INVISIBLE);
		rlServer = new RelativeLayout(this);
		rlServer.setVisibility(View.INVISIBLE);
		rlConnect = new RelativeLayout(this);
		rlConnect.setVisibility(View.INVISIBLE);
		rlScores = new RelativeLayout(this);
		rlScores.setVisibility(View.INVISIBLE);
		rlOptions = new RelativeLayout(this);
		rlOptions.setVisibility(View.INVISIBLE);
		rlHelp = new RelativeLayout(this);
		rlHelp.setVisibility(View.INVISIBLE);
		rlExit = new RelativeLayout(this);
		rlExit.setVisibility(View.INVISIBLE);
		rlLoading = new RelativeLayout(this);
		rlLoading.setVisibility(View.VISIBLE);
		rlSure = new RelativeLayout(this);
		rlSure.setVisibility(View.INVISIBLE);

		// rlTrueRoot is laid over the GL view: the banner is pinned to the bottom and rlRoot takes
		// the space above it.
		rlTrueRoot = new RelativeLayout(this);
		rlTrueRoot.setBackgroundColor(0x88203047);
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		adView.setId(9000);

		RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		rlTrueRoot.addView(adView, adLp);

		RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rootLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// ABOVE keeps the panels from overlapping the banner.
		rootLp.addRule(RelativeLayout.ABOVE, adView.getId());

		rlTrueRoot.addView(rlRoot, rootLp);

		// Initiate an ad request
		AdRequest adRequest = new AdRequest();

		// The emulator only receives test ads
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);

		// Load an ad
		adView.loadAd(adRequest);

		// addContentView adds this tree on top of the GL view set by setContentView instead of
		// replacing it.
		this.addContentView(rlTrueRoot, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// tf must exist before the load methods, which apply it to every text view.
		tf = Typeface.createFromAsset(this.getAssets(), "Impact.ttf");
		
		// Order matters: loadMainMenu creates logo, whose id loadScores, loadExit and loadSure
		// read, and loadListeners needs every view to exist already.
		loadLoading();
		loadMainMenu();
		loadServOptions();
		loadClientOptions();
		loadScores();
		loadOptions();
		loadHelp();
		loadExit();
		loadSure();
		loadListeners();

		interfaceLoaded = true;
	}

	/**
	 * Builds the title screen: the logo, then seven items stacked with BELOW rules, each under the
	 * one before. Their texts are entries 0 to 6 of the MainMenu string array, and their ids 1 to
	 * 7 are what NavigationButtonListener compares.
	 */
	private void loadMainMenu() {

		RelativeLayout.LayoutParams lpMainMenu = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpMainMenu.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpMainMenu.addRule(RelativeLayout.CENTER_VERTICAL);
		rlMainMenu.setId(501);
		rlRoot.addView(rlMainMenu, lpMainMenu);

		// //////////////// Logo ////////////////

		RelativeLayout.LayoutParams lpLogo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpLogo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpLogo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The logo height scales with Data.H; with Data.H of 40 it is 480 pixels.
		lpLogo.height = Math.round(12f * Data.H);

		logo = new ImageView(this);
		logo.setImageResource(R.drawable.mino_logo);
		logo.setId(8);

		rlMainMenu.addView(logo, lpLogo);

		// //////////////// Single ///////////////////////////////

		RelativeLayout.LayoutParams lpSingle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSingle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpSingle.addRule(RelativeLayout.BELOW, logo.getId());
		lpSingle.topMargin = interval * 2;

		single = new TextView(this);
		single.setTypeface(tf);
		single.setTextColor(0xFFD9D9D9);
		single.setTextSize(this.textSize);
		single.setText(getResources().getStringArray(R.array.MainMenu)[0]);
		single.setId(1);

		rlMainMenu.addView(single, lpSingle);

		// //////////////// Server ///////////////////////////////

		RelativeLayout.LayoutParams lpServer = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpServer.addRule(RelativeLayout.BELOW, single.getId());
		lpServer.addRule(RelativeLayout.CENTER_HORIZONTAL);

		server = new TextView(this);
		server.setTypeface(tf);
		server.setTextColor(0xFFD9D9D9);
		server.setTextSize(textSize);
		server.setText(getResources().getStringArray(R.array.MainMenu)[1]);
		server.setId(2);
		rlMainMenu.addView(server, lpServer);

		// //////////////// Connect //////////////////////////////
		RelativeLayout.LayoutParams lpConnect = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpConnect.addRule(RelativeLayout.BELOW, server.getId());
		lpConnect.addRule(RelativeLayout.CENTER_HORIZONTAL);

		connect = new TextView(this);
		connect.setTypeface(tf);
		connect.setTextColor(0xFFD9D9D9);
		connect.setTextSize(textSize);
		connect.setText(getResources().getStringArray(R.array.MainMenu)[2]);
		connect.setId(3);
		rlMainMenu.addView(connect, lpConnect);

		// //////////////// Scores ///////////////////////////////
		RelativeLayout.LayoutParams lpScores = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpScores.addRule(RelativeLayout.BELOW, connect.getId());
		lpScores.addRule(RelativeLayout.CENTER_HORIZONTAL);

		scores = new TextView(this);
		scores.setTypeface(tf);
		scores.setTextColor(0xFFD9D9D9);
		scores.setTextSize(textSize);
		scores.setText(getResources().getStringArray(R.array.MainMenu)[3]);
		scores.setId(4);
		rlMainMenu.addView(scores, lpScores);

		// //////////////// Options /////////////////////////////////
		RelativeLayout.LayoutParams lpOptions = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOptions.addRule(RelativeLayout.BELOW, scores.getId());
		lpOptions.addRule(RelativeLayout.CENTER_HORIZONTAL);

		options = new TextView(this);
		options.setTypeface(tf);
		options.setTextColor(0xFFD9D9D9);
		options.setTextSize(textSize);
		options.setText(getResources().getStringArray(R.array.MainMenu)[4]);
		options.setId(5);
		rlMainMenu.addView(options, lpOptions);

		// //////////////// Help /////////////////////////////////
		RelativeLayout.LayoutParams lpHelp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpHelp.addRule(RelativeLayout.BELOW, options.getId());
		lpHelp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		help = new TextView(this);
		help.setTypeface(tf);
		help.setTextColor(0xFFD9D9D9);
		help.setTextSize(textSize);
		help.setText(getResources().getStringArray(R.array.MainMenu)[5]);
		help.setId(6);
		rlMainMenu.addView(help, lpHelp);

		// //////////////// Exit /////////////////////////////////
		RelativeLayout.LayoutParams lpExit = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpExit.addRule(RelativeLayout.BELOW, help.getId());
		lpExit.addRule(RelativeLayout.CENTER_HORIZONTAL);

		exit = new TextView(this);
		exit.setTypeface(tf);
		exit.setTextColor(0xFFD9D9D9);
		exit.setTextSize(textSize);
		exit.setText(getResources().getStringArray(R.array.MainMenu)[6]);
		exit.setId(7);
		rlMainMenu.addView(exit, lpExit);

	}

	/**
	 * Builds the host panel, 500 pixels wide: name field, round count with << and >>, three rule
	 * checkboxes, start and final speed bars, the status line soName2, and Back and Play at the
	 * bottom corners. Each widget is seeded from Prefs.
	 */
	private void loadServOptions() {

		RelativeLayout.LayoutParams lpServer = new RelativeLayout.LayoutParams(
				500, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpServer.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpServer.addRule(RelativeLayout.CENTER_VERTICAL);
		rlServer.setId(502);
		rlRoot.addView(rlServer, lpServer);

		// /////////////////NAME///////////////////

		RelativeLayout.LayoutParams lpSoName = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoName.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpSoName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpSoName.leftMargin = interval;
		lpSoName.topMargin = interval;

		soName = new TextView(this);
		soName.setTypeface(tf);
		soName.setTextColor(0xFFD9D9D9);
		soName.setTextSize(textSize);
		soName.setText(getResources().getStringArray(R.array.Options)[0] + "  ");
		soName.setId(21);
		rlServer.addView(soName, lpSoName);

		RelativeLayout.LayoutParams lpSoNameTF = new RelativeLayout.LayoutParams(
				300, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoNameTF.addRule(RelativeLayout.ALIGN_BASELINE, soName.getId());
		lpSoNameTF.addRule(RelativeLayout.RIGHT_OF, soName.getId());
		lpSoNameTF.rightMargin = interval;

		soNameTF = new EditText(this);
		soNameTF.setTypeface(tf);
		soNameTF.setTextColor(0xFFD9D9D9);
		soNameTF.setBackgroundColor(0x99203047);
		soNameTF.setTextSize(textSize);
		soNameTF.setId(31);
		soNameTF.setInputType(InputType.TYPE_CLASS_TEXT);
		// names are limited to 16 characters
		InputFilter[] filterArray;
		filterArray = new InputFilter[1];
		// Sixteen characters encode to at most 32 bytes in UTF-16LE, which fits the single length
		// byte sent before the name.
		filterArray[0] = new InputFilter.LengthFilter(16);
		soNameTF.setFilters(filterArray);
		rlServer.addView(soNameTF, lpSoNameTF);

		// /////////////////ROUNDS QTY///////////////////

		RelativeLayout.LayoutParams lpSoRounds = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoRounds.addRule(RelativeLayout.BELOW, soName.getId());
		lpSoRounds.addRule(RelativeLayout.ALIGN_LEFT, soName.getId());
		lpSoRounds.topMargin = interval * 2;

		soRounds = new TextView(this);
		soRounds.setTypeface(tf);
		soRounds.setTextColor(0xFFD9D9D9);
		soRounds.setTextSize(textSize);
		soRounds.setText(getResources().getStringArray(R.array.Options)[1]
				+ "                ");
		soRounds.setId(32);
		rlServer.addView(soRounds, lpSoRounds);

		RelativeLayout.LayoutParams lpSoLess = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoLess.addRule(RelativeLayout.RIGHT_OF, soRounds.getId());
		lpSoLess.addRule(RelativeLayout.ALIGN_BOTTOM, soRounds.getId());
		lpSoLess.leftMargin = 25;

		soLess = new TextView(this);
		soLess.setTypeface(tf);
		soLess.setTextColor(0xFFD9D9D9);
		soLess.setTextSize(textSize * 1.5f);
		soLess.setText("<<");
		soLess.setId(33);
		rlServer.addView(soLess, lpSoLess);

		RelativeLayout.LayoutParams lpSoNumber = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoNumber.addRule(RelativeLayout.RIGHT_OF, soLess.getId());
		lpSoNumber.addRule(RelativeLayout.ALIGN_BOTTOM, soLess.getId());
		lpSoNumber.leftMargin = 25;

		soNumber = new TextView(this);
		soNumber.setTypeface(tf);
		soNumber.setTextColor(0xFFD9D9D9);
		soNumber.setTextSize(textSize * 1.5f);
		// Shows the stored round count; RoundNumberListener parses this text back on each tap.
		soNumber.setText(Prefs.rounds_MP + "");
		soNumber.setId(34);
		rlServer.addView(soNumber, lpSoNumber);

		RelativeLayout.LayoutParams lpSoMore = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoMore.addRule(RelativeLayout.RIGHT_OF, soNumber.getId());
		lpSoMore.addRule(RelativeLayout.ALIGN_BOTTOM, soNumber.getId());
		lpSoMore.leftMargin = 25;

		soMore = new TextView(this);
		soMore.setTypeface(tf);
		soMore.setTextColor(0xFFD9D9D9);
		soMore.setTextSize(textSize * 1.5f);
		soMore.setText(" >>");
		soMore.setId(35);
		rlServer.addView(soMore, lpSoMore);

		// /////////////////GRAVITY///////////////////

		RelativeLayout.LayoutParams lpSoGravity = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoGravity.addRule(RelativeLayout.BELOW, soRounds.getId());
		lpSoGravity.addRule(RelativeLayout.ALIGN_LEFT, soRounds.getId());

		soGravity = new CheckBox(this);
		soGravity.setTypeface(tf);
		soGravity.setTextColor(0xFFD9D9D9);
		soGravity.setTextSize(textSize);
		soGravity.setChecked(Prefs.gravity);
		soGravity.setButtonDrawable(R.drawable.my_check_box);
		soGravity.setText(" " + getResources().getStringArray(R.array.Options)[2]);
		soGravity.setId(23);
		rlServer.addView(soGravity, lpSoGravity);

		// /////////////////FROM ABOVE///////////////////
		RelativeLayout.LayoutParams lpSoFromAbove = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoFromAbove.addRule(RelativeLayout.BELOW, soGravity.getId());
		lpSoFromAbove.addRule(RelativeLayout.ALIGN_LEFT, soGravity.getId());

		soFromAbove = new CheckBox(this);
		soFromAbove.setTypeface(tf);
		soFromAbove.setTextColor(0xFFD9D9D9);
		soFromAbove.setTextSize(textSize);
		soFromAbove.setChecked(Prefs.fromAbove);
		soFromAbove.setButtonDrawable(R.drawable.my_check_box);
		soFromAbove.setText(" "
				+ getResources().getStringArray(R.array.Options)[3]);
		soFromAbove.setId(24);
		rlServer.addView(soFromAbove, lpSoFromAbove);

		// /////////////////FROM BELOW///////////////////
		RelativeLayout.LayoutParams lpSoFromBelow = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoFromBelow.addRule(RelativeLayout.BELOW, soFromAbove.getId());
		lpSoFromBelow.addRule(RelativeLayout.ALIGN_LEFT, soFromAbove.getId());

		soFromBelow = new CheckBox(this);
		soFromBelow.setTypeface(tf);
		soFromBelow.setTextColor(0xFFD9D9D9);
		soFromBelow.setTextSize(textSize);
		soFromBelow.setChecked(Prefs.fromBelow);
		soFromBelow.setButtonDrawable(R.drawable.my_check_box);
		soFromBelow.setText(" "
				+ getResources().getStringArray(R.array.Options)[4]);

		soFromBelow.setId(25);
		rlServer.addView(soFromBelow, lpSoFromBelow);

		// /////////////////START SPEED AND LBL///////////////////

		RelativeLayout.LayoutParams lpSoSpeed = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoSpeed.addRule(RelativeLayout.BELOW, soFromBelow.getId());
		lpSoSpeed.addRule(RelativeLayout.ALIGN_LEFT, soFromBelow.getId());

		soSpeed = new TextView(this);
		soSpeed.setTypeface(tf);
		soSpeed.setTextColor(0xFFD9D9D9);
		soSpeed.setTextSize(textSize);
		soSpeed.setText(getResources().getStringArray(R.array.Options)[5]);

		soSpeed.setId(26);
		rlServer.addView(soSpeed, lpSoSpeed);

		// /////////////////START SPEED SEEKBAR///////////////////

		Drawable[] layers = new Drawable[2];
		// The bar drawable stacks a tiled grey track under a tiled green layer wrapped in a
		// ClipDrawable. The SeekBar sets the clip level from its progress, so green shows from the
		// left in proportion; progress 4 of 10 reveals 40 percent.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_grey);

		BitmapDrawable greyTile = new BitmapDrawable(bitmap);
		greyTile.setTileModeX(TileMode.REPEAT);

		layers[0] = greyTile;

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_green);
		BitmapDrawable greenTile = new BitmapDrawable(bitmap);
		greenTile.setTileModeX(TileMode.REPEAT);
		greenTile.setGravity(Gravity.FILL_VERTICAL);

		layers[1] = new ClipDrawable(greenTile, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);

		LayerDrawable layerDrawable = new LayerDrawable(layers);

		RelativeLayout.LayoutParams lpSoSpeedSB = new RelativeLayout.LayoutParams(
				300, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoSpeedSB.addRule(RelativeLayout.BELOW, soSpeed.getId());
		lpSoSpeedSB.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpSoSpeedSB.height = 24;

		soSpeedSB = new SeekBar(this, null, R.style.mySBStyle);
		// Speeds run from 0 to 10 here; SeekBarListener keeps start at or below final.
		soSpeedSB.setMax(10);
		soSpeedSB.setProgressDrawable(layerDrawable);

			soSpeedSB.setProgress(Prefs.startSpeed_MP);
			soSpeedSB.setSecondaryProgress(Prefs.startSpeed_MP);
			soSpeedSB.setId(27);
			soSpeedSB.setThumb(getResources().getDrawable(R.drawable.pixel));
		rlServer.addView(soSpeedSB, lpSoSpeedSB);

		// /////////////////FINAL SPEED AND LBL///////////////////

		RelativeLayout.LayoutParams lpSoSpeed2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoSpeed2.addRule(RelativeLayout.BELOW, soSpeedSB.getId());
		lpSoSpeed2.addRule(RelativeLayout.ALIGN_LEFT, soSpeed.getId());

		soSpeed2 = new TextView(this);
		soSpeed2.setTypeface(tf);
		soSpeed2.setTextColor(0xFFD9D9D9);
		soSpeed2.setTextSize(textSize);
		soSpeed2.setText(getResources().getStringArray(R.array.Options)[6]);

		soSpeed2.setId(28);
		rlServer.addView(soSpeed2, lpSoSpeed2);

		layers = new Drawable[2];
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_grey);

		greyTile = new BitmapDrawable(bitmap);
		greyTile.setTileModeX(TileMode.REPEAT);

		layers[0] = greyTile;

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_green);
		greenTile = new BitmapDrawable(bitmap);
		greenTile.setTileModeX(TileMode.REPEAT);
		greenTile.setGravity(Gravity.FILL_VERTICAL);

		layers[1] = new ClipDrawable(greenTile, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);

		layerDrawable = new LayerDrawable(layers);

		RelativeLayout.LayoutParams lpSoSpeed2SB = new RelativeLayout.LayoutParams(
				300, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoSpeed2SB.addRule(RelativeLayout.BELOW, soSpeed2.getId());
		lpSoSpeed2SB.addRule(RelativeLayout.ALIGN_LEFT, soSpeedSB.getId());
		lpSoSpeed2SB.height = 24;

		soSpeed2SB = new SeekBar(this, null, R.style.mySBStyle);
		soSpeed2SB.setMax(10);
		soSpeed2SB.setProgressDrawable(layerDrawable);

			soSpeed2SB.setProgress(Prefs.finalSpeed_MP);
			soSpeed2SB.setSecondaryProgress(Prefs.finalSpeed_MP);

			soSpeed2SB.setId(29);
			soSpeed2SB.setThumb(getResources().getDrawable(R.drawable.pixel));

		rlServer.addView(soSpeed2SB, lpSoSpeed2SB);

		// ///////////////// SERVER STATUS ///////////////////////

		RelativeLayout.LayoutParams lpName2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpName2.addRule(RelativeLayout.BELOW, soSpeed2SB.getId());
		lpName2.addRule(RelativeLayout.ALIGN_LEFT, soSpeed2.getId());
		lpName2.topMargin = interval;

		soName2 = new TextView(this);
		soName2.setTypeface(tf);
		// No text or color yet; onActivityResult and BTConnection fill in the host status.
		soName2.setTextSize(textSize);

		soName2.setId(30);
		rlServer.addView(soName2, lpName2);

		// /////////////////BACK BUTTON///////////////////

		RelativeLayout.LayoutParams lpSoBack = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoBack.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpSoBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpSoBack.leftMargin = interval;
		lpSoBack.bottomMargin = interval * 2;

		soBack = new TextView(this);
		soBack.setTypeface(tf);
		soBack.setTextColor(0xFFD9D9D9);
		soBack.setTextSize(textSize);
		soBack.setText(" " + this.getResources().getString(R.string.back));
		soBack.setId(38);
		rlServer.addView(soBack, lpSoBack);

		// /////////////////PLAY BUTTON///////////////////

		RelativeLayout.LayoutParams lpSoPlay = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSoPlay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpSoPlay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpSoPlay.rightMargin = interval;
		lpSoPlay.bottomMargin = interval * 2;

		soPlay = new TextView(this);
		soPlay.setTypeface(tf);
		// Play starts grey and has no listener; it only gets NavigationButtonListener once a
		// client has sent its hello.
		soPlay.setTextColor(0xFF555555);
		soPlay.setTextSize(textSize);
		soPlay.setText(this.getResources().getString(R.string.play) + " ");

		soPlay.setId(39);
		rlServer.addView(soPlay, lpSoPlay);

	}

	/**
	 * Builds the client panel: a title, the device list fed by mDevicesArrayAdapter, the status
	 * line cStat and Back. The list is bounded by the title above and cStat below.
	 */
	private void loadClientOptions() {

		RelativeLayout.LayoutParams lpConnect = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpConnect.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpConnect.addRule(RelativeLayout.CENTER_VERTICAL);
		rlConnect.setId(508);
		rlRoot.addView(rlConnect, lpConnect);

		// //////////////// connect devices label ////////////////

		RelativeLayout.LayoutParams lpCDevices = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpCDevices.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpCDevices.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpCDevices.topMargin = interval;

		cDevices = new TextView(this);
		cDevices.setTypeface(tf);
		cDevices.setTextColor(0xFFD9D9D9);
		cDevices.setTextSize(textSize);
		cDevices.setText(getResources().getStringArray(R.array.Client)[0]);
		cDevices.setId(121);
		rlConnect.addView(cDevices, lpCDevices);

		// //////////////// back ////////////////

		RelativeLayout.LayoutParams lpCBack = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpCBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpCBack.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpCBack.bottomMargin = interval;
		lpCBack.leftMargin = interval;

		cBack = new TextView(this);
		cBack.setTypeface(tf);
		cBack.setTextColor(0xFFD9D9D9);
		cBack.setTextSize(textSize);
		cBack.setText(" " + this.getResources().getString(R.string.back));
		cBack.setId(123);
		rlConnect.addView(cBack, lpCBack);

		// //////////////// status ////////////////

		RelativeLayout.LayoutParams lpCStat = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpCStat.addRule(RelativeLayout.ALIGN_LEFT, cBack.getId());
		lpCStat.addRule(RelativeLayout.ABOVE, cBack.getId());
		lpCStat.bottomMargin = interval * 3;

		cStat = new TextView(this);
		cStat.setTypeface(tf);
		cStat.setTextColor(0xFFD9D9D9);
		cStat.setTextSize(textSize);
		cStat.setText(getResources().getStringArray(R.array.ClientStat)[0]);
		cStat.setId(124);
		rlConnect.addView(cStat, lpCStat);

		// //////////////// devices ////////////////

		RelativeLayout.LayoutParams lpCDevsList = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpCDevsList.addRule(RelativeLayout.BELOW, cDevices.getId());
		lpCDevsList.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpCDevsList.addRule(RelativeLayout.ABOVE, cStat.getId());
		lpCDevsList.topMargin = interval;

		cDevsList = new ListView(this);
		cDevsList.setAdapter(mDevicesArrayAdapter);
		cDevsList.setId(122);
		cDevsList.invalidate();
		cDevsList.setBackgroundColor(Color.TRANSPARENT);
		cDevsList.setCacheColorHint(0x00000000);
		cDevsList.setClickable(false);
		rlConnect.addView(cDevsList, lpCDevsList);

	}

	/**
	 * Builds the options panel. The settings live in oInnerRL inside a ScrollView so they can
	 * scroll, while Back sits outside the scroll area at the bottom. Every widget is seeded from
	 * Prefs.
	 */
	private void loadOptions() {

		RelativeLayout.LayoutParams lpOptions = new RelativeLayout.LayoutParams(
				500, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOptions.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpOptions.addRule(RelativeLayout.CENTER_VERTICAL);
		rlOptions.setId(504);
		rlRoot.addView(rlOptions, lpOptions);

		oInnerRL = new RelativeLayout(this);
		oInnerRL.setId(56);

		// ///////////////// INNER /////////////////

		// /////////////////NAME///////////////////

		RelativeLayout.LayoutParams lpOName = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOName.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpOName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpOName.leftMargin = interval;
		lpOName.topMargin = interval;

		oName = new TextView(this);
		oName.setTypeface(tf);
		oName.setTextColor(0xFFD9D9D9);
		oName.setTextSize(textSize);
		oName.setText(getResources().getStringArray(R.array.Options)[0]);
		oName.setId(41);
		oInnerRL.addView(oName, lpOName);

		RelativeLayout.LayoutParams lpONameTF = new RelativeLayout.LayoutParams(
				300, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpONameTF.addRule(RelativeLayout.ALIGN_BASELINE, oName.getId());
		lpONameTF.addRule(RelativeLayout.RIGHT_OF, oName.getId());
		lpONameTF.rightMargin = interval;

		oNameTF = new EditText(this);
		oNameTF.setTypeface(tf);
		oNameTF.setTextColor(0xFFD9D9D9);
		oNameTF.setBackgroundColor(0x99203047);
		oNameTF.setTextSize(textSize);
		oNameTF.setId(42);
		oNameTF.setInputType(InputType.TYPE_CLASS_TEXT);
		InputFilter[] filterArray;
		filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(16);
		oNameTF.setFilters(filterArray);
		oInnerRL.addView(oNameTF, lpONameTF);

		// /////////////////GRAVITY///////////////////

		RelativeLayout.LayoutParams lpOGravity = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOGravity.addRule(RelativeLayout.BELOW, oName.getId());
		lpOGravity.addRule(RelativeLayout.ALIGN_LEFT, oName.getId());
		lpOGravity.rightMargin = interval;
		lpOGravity.topMargin = interval * 2;

		oGravity = new CheckBox(this);
		oGravity.setTypeface(tf);
		oGravity.setTextColor(0xFFD9D9D9);
		oGravity.setTextSize(textSize);
		oGravity.setChecked(Prefs.gravity);
		oGravity.setButtonDrawable(R.drawable.my_check_box);
		oGravity.setText(" "
				+ getResources().getStringArray(R.array.Options)[2]);

		oGravity.setId(47);
		oInnerRL.addView(oGravity, lpOGravity);

		// /////////////////FROM ABOVE///////////////////
		RelativeLayout.LayoutParams lpOFromAbove = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOFromAbove.addRule(RelativeLayout.BELOW, oGravity.getId());
		lpOFromAbove.addRule(RelativeLayout.ALIGN_LEFT, oGravity.getId());

		oFromAbove = new CheckBox(this);
		oFromAbove.setTypeface(tf);
		oFromAbove.setTextColor(0xFFD9D9D9);
		oFromAbove.setTextSize(textSize);
		oFromAbove.setChecked(Prefs.fromAbove);
		oFromAbove.setButtonDrawable(R.drawable.my_check_box);
		oFromAbove.setText(" "
				+ getResources().getStringArray(R.array.Options)[3]);
		oFromAbove.setId(48);
		oInnerRL.addView(oFromAbove, lpOFromAbove);

		// /////////////////FROM BELOW///////////////////
		RelativeLayout.LayoutParams lpOFromBelow = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOFromBelow.addRule(RelativeLayout.BELOW, oFromAbove.getId());
		lpOFromBelow.addRule(RelativeLayout.ALIGN_LEFT, oFromAbove.getId());

		oFromBelow = new CheckBox(this);
		oFromBelow.setTypeface(tf);
		oFromBelow.setTextColor(0xFFD9D9D9);
		oFromBelow.setTextSize(textSize);
		oFromBelow.setChecked(Prefs.fromBelow);
		oFromBelow.setButtonDrawable(R.drawable.my_check_box);
		oFromBelow.setText(" "
				+ getResources().getStringArray(R.array.Options)[4]);
		oFromBelow.setId(49);
		oInnerRL.addView(oFromBelow, lpOFromBelow);

		// /////////////////SPEED UP///////////////////
		RelativeLayout.LayoutParams lpOSpeedUp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOSpeedUp.addRule(RelativeLayout.BELOW, oFromBelow.getId());
		lpOSpeedUp.addRule(RelativeLayout.ALIGN_LEFT, oFromBelow.getId());

		oSpeedUp = new CheckBox(this);
		oSpeedUp.setTypeface(tf);
		oSpeedUp.setTextColor(0xFFD9D9D9);
		oSpeedUp.setTextSize(textSize);
		oSpeedUp.setChecked(Prefs.speedup);
		oSpeedUp.setButtonDrawable(R.drawable.my_check_box);
		oSpeedUp.setText(" "
				+ getResources().getStringArray(R.array.Options)[7]);
		oSpeedUp.setId(55);
		oInnerRL.addView(oSpeedUp, lpOSpeedUp);

		// /////////////////GHOST WALL///////////////////
		RelativeLayout.LayoutParams lpOGhost = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOGhost.addRule(RelativeLayout.BELOW, oSpeedUp.getId());
		lpOGhost.addRule(RelativeLayout.ALIGN_LEFT, oSpeedUp.getId());

		oGhost = new CheckBox(this);
		oGhost.setTypeface(tf);
		oGhost.setTextColor(0xFFD9D9D9);
		oGhost.setTextSize(textSize);
		oGhost.setChecked(Prefs.ghost);
		oGhost.setButtonDrawable(R.drawable.my_check_box);
		oGhost.setText(" "
				+ getResources().getStringArray(R.array.Options)[8]);

		oGhost.setId(58);
		oInnerRL.addView(oGhost, lpOGhost);

		// /////////////////BUTTONS///////////////////
		RelativeLayout.LayoutParams lpOButtons = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOButtons.addRule(RelativeLayout.BELOW, oGhost.getId());
		lpOButtons.addRule(RelativeLayout.ALIGN_LEFT, oGhost.getId());

		oButtons = new CheckBox(this);
		oButtons.setTypeface(tf);
		oButtons.setTextColor(0xFFD9D9D9);
		oButtons.setTextSize(textSize);
		oButtons.setChecked(Prefs.buttons);
		oButtons.setButtonDrawable(R.drawable.my_check_box);
		oButtons.setText(" " + getResources().getStringArray(R.array.Options)[13]);
		oButtons.setId(10001);
		oInnerRL.addView(oButtons, lpOButtons);
		
		// ///////////////// OPACITY LBL /////////////////

		RelativeLayout.LayoutParams lpOOpacity = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOOpacity.addRule(RelativeLayout.BELOW, oButtons.getId());
		lpOOpacity.addRule(RelativeLayout.ALIGN_LEFT, oButtons.getId());

		oOpacity = new TextView(this);
		oOpacity.setTypeface(tf);
		oOpacity.setTextColor(0xFFD9D9D9);
		oOpacity.setTextSize(textSize);
		oOpacity.setText(getResources().getStringArray(R.array.Options)[14]);
		oOpacity.setId(10002);
		oInnerRL.addView(oOpacity, lpOOpacity);

		// ///////////////// OPACITY SEEKBAR /////////////////

		Drawable[] layers = new Drawable[2];
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_grey);

		BitmapDrawable opacityGrey = new BitmapDrawable(bitmap);
		opacityGrey.setTileModeX(TileMode.REPEAT);
		opacityGrey.setGravity(Gravity.FILL_VERTICAL);

		layers[0] = opacityGrey;

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_green);
		BitmapDrawable opacityGreen = new BitmapDrawable(bitmap);
		opacityGreen.setTileModeX(TileMode.REPEAT);
		opacityGreen.setGravity(Gravity.FILL_VERTICAL);

		layers[1] = new ClipDrawable(opacityGreen, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);

		LayerDrawable layerDrawable = new LayerDrawable(layers);

		RelativeLayout.LayoutParams lpOOpacitySB = new RelativeLayout.LayoutParams(
				280, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOOpacitySB.addRule(RelativeLayout.BELOW, oOpacity.getId());
		lpOOpacitySB.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpOOpacitySB.topMargin = interval;
		lpOOpacitySB.height = 24;
		lpOOpacitySB.width = 280;

		oOpacitySB = new SeekBar(this, null, R.style.mySBStyle);
		// Opacity, music and effects all run from 0 to 10.
		oOpacitySB.setMax(10);
		oOpacitySB.setProgressDrawable(layerDrawable);

			oOpacitySB.setProgress(Prefs.opacity);
			oOpacitySB.setSecondaryProgress(Prefs.opacity);
			oOpacitySB.setId(10003);
			oOpacitySB.setThumb(getResources().getDrawable(R.drawable.pixel));

		oInnerRL.addView(oOpacitySB, lpOOpacitySB);
		// ///////////////// MUSIC LBL /////////////////

		RelativeLayout.LayoutParams lpOMusic = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOMusic.addRule(RelativeLayout.BELOW, oOpacitySB.getId());
		lpOMusic.addRule(RelativeLayout.ALIGN_LEFT, oOpacity.getId());

		oMusic = new TextView(this);
		oMusic.setTypeface(tf);
		oMusic.setTextColor(0xFFD9D9D9);
		oMusic.setTextSize(textSize);
		oMusic.setText(getResources().getStringArray(R.array.Options)[9]);
		oMusic.setId(43);
		oInnerRL.addView(oMusic, lpOMusic);

		// ///////////////// MUSIC SEEKBAR /////////////////

		layers = new Drawable[2];
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_grey);

		BitmapDrawable musicGrey = new BitmapDrawable(bitmap);
		musicGrey.setTileModeX(TileMode.REPEAT);
		musicGrey.setGravity(Gravity.FILL_VERTICAL);

		layers[0] = musicGrey;

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_green);
		BitmapDrawable musicGreen = new BitmapDrawable(bitmap);
		musicGreen.setTileModeX(TileMode.REPEAT);
		musicGreen.setGravity(Gravity.FILL_VERTICAL);

		layers[1] = new ClipDrawable(musicGreen, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);

		LayerDrawable musicDrawable = new LayerDrawable(layers);

		RelativeLayout.LayoutParams lpOMusicSB = new RelativeLayout.LayoutParams(
				280, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOMusicSB.addRule(RelativeLayout.BELOW, oMusic.getId());
		lpOMusicSB.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpOMusicSB.topMargin = interval;
		lpOMusicSB.height = 24;
		lpOMusicSB.width = 280;

		oMusicSB = new SeekBar(this, null, R.style.mySBStyle);
		oMusicSB.setMax(10);
		oMusicSB.setProgressDrawable(musicDrawable);

			oMusicSB.setProgress(Prefs.music);
			oMusicSB.setSecondaryProgress(Prefs.music);
			oMusicSB.setId(44);
			oMusicSB.setThumb(getResources().getDrawable(R.drawable.pixel));

		oInnerRL.addView(oMusicSB, lpOMusicSB);

		// ///////////////// EFFECTS LBL /////////////////

		RelativeLayout.LayoutParams lpOEffects = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOEffects.addRule(RelativeLayout.BELOW, oMusicSB.getId());
		lpOEffects.addRule(RelativeLayout.ALIGN_LEFT, oMusic.getId());
		lpOEffects.rightMargin = interval;
		lpOEffects.topMargin = interval;
		lpOEffects.width = 280;

		oEffects = new TextView(this);
		oEffects.setTypeface(tf);

		oEffects.setTextColor(0xFFD9D9D9);

		oEffects.setTextSize(textSize);
		oEffects.setText(getResources().getStringArray(R.array.Options)[10]);

		oEffects.setId(45);
		oInnerRL.addView(oEffects, lpOEffects);

		// ///////////////// EFFECTS SEEKBAR /////////////////

		layers = new Drawable[2];
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_grey);

		BitmapDrawable effectsGrey = new BitmapDrawable(bitmap);
		effectsGrey.setTileModeX(TileMode.REPEAT);

		layers[0] = effectsGrey;

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_green);
		BitmapDrawable effectsGreen = new BitmapDrawable(bitmap);
		effectsGreen.setTileModeX(TileMode.REPEAT);
		effectsGreen.setGravity(Gravity.FILL_VERTICAL);

		layers[1] = new ClipDrawable(effectsGreen, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);

		LayerDrawable effectsDrawable = new LayerDrawable(layers);

		RelativeLayout.LayoutParams lpOEffectsSB = new RelativeLayout.LayoutParams(
				300, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOEffectsSB.addRule(RelativeLayout.BELOW, oEffects.getId());
		lpOEffectsSB.addRule(RelativeLayout.ALIGN_LEFT, oMusicSB.getId());
		lpOEffectsSB.height = 24;
		lpOEffectsSB.width = 280;

		oEffectsSB = new SeekBar(this);
		oEffectsSB.setMax(10);
		oEffectsSB.setProgressDrawable(effectsDrawable);

		oEffectsSB.setProgress(Prefs.effects);
		oEffectsSB.setSecondaryProgress(Prefs.effects);
		oEffectsSB.setId(46);
		oEffectsSB.setThumb(getResources().getDrawable(R.drawable.pixel));

		oInnerRL.addView(oEffectsSB, lpOEffectsSB);

		// ///////////////// SPEED LBL /////////////////

		RelativeLayout.LayoutParams lpOSpeed = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOSpeed.addRule(RelativeLayout.BELOW, oEffectsSB.getId());
		lpOSpeed.addRule(RelativeLayout.ALIGN_LEFT, oEffects.getId());
		lpOSpeed.topMargin = interval;

		oSpeed = new TextView(this);
		oSpeed.setTypeface(tf);

		oSpeed.setTextColor(0xFFD9D9D9);

		oSpeed.setTextSize(textSize);
		oSpeed.setText(getResources().getStringArray(R.array.Options)[11]);

		oSpeed.setId(50);
		oInnerRL.addView(oSpeed, lpOSpeed);

		// ///////////////// SPEED SEEKBAR /////////////////

		layers = new Drawable[2];
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_grey);

		BitmapDrawable optSpeedGrey = new BitmapDrawable(bitmap);
		optSpeedGrey.setTileModeX(TileMode.REPEAT);

		layers[0] = optSpeedGrey;

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_green);
		BitmapDrawable optSpeedGreen = new BitmapDrawable(bitmap);
		optSpeedGreen.setTileModeX(TileMode.REPEAT);
		optSpeedGreen.setGravity(Gravity.FILL_VERTICAL);

		layers[1] = new ClipDrawable(optSpeedGreen, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);

		LayerDrawable optSpeedDrawable = new LayerDrawable(layers);

		RelativeLayout.LayoutParams lpOSpeedSB = new RelativeLayout.LayoutParams(
				300, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOSpeedSB.addRule(RelativeLayout.BELOW, oSpeed.getId());
		lpOSpeedSB.addRule(RelativeLayout.ALIGN_LEFT, oMusicSB.getId());
		lpOSpeedSB.height = 24;
		lpOSpeedSB.width = 280;

		oSpeedSB = new SeekBar(this, null, R.style.mySBStyle);

		oSpeedSB = new SeekBar(this);
		// Max 9 with the listener's 0-to-1 clamp gives a speed range of 1 to 9.
		oSpeedSB.setMax(9);
		oSpeedSB.setProgressDrawable(optSpeedDrawable);

			oSpeedSB.setProgress(Prefs.speed);
			oSpeedSB.setSecondaryProgress(Prefs.speed);
			oSpeedSB.setId(51);
			oSpeedSB.setThumb(getResources().getDrawable(R.drawable.pixel));

		oInnerRL.addView(oSpeedSB, lpOSpeedSB);

		// ///////////////// SENSITIVITY LABEL /////////////////

		RelativeLayout.LayoutParams lpOSens = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOSens.addRule(RelativeLayout.BELOW, oSpeedSB.getId());
		lpOSens.addRule(RelativeLayout.ALIGN_LEFT, oSpeed.getId());
		lpOSens.topMargin = interval;

		oSens = new TextView(this);
		oSens.setTypeface(tf);

		oSens.setTextColor(0xFFD9D9D9);

		oSens.setTextSize(textSize);
		oSens.setText(getResources().getStringArray(R.array.Options)[12]);

		oSens.setId(53);
		oInnerRL.addView(oSens, lpOSens);

		// ///////////////// SENSITIVITY SEEKBAR /////////////////

		layers = new Drawable[2];
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_grey);

		BitmapDrawable sensGrey = new BitmapDrawable(bitmap);
		sensGrey.setTileModeX(TileMode.REPEAT);

		layers[0] = sensGrey;

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.brick_green);
		BitmapDrawable sensGreen = new BitmapDrawable(bitmap);
		sensGreen.setTileModeX(TileMode.REPEAT);
		sensGreen.setGravity(Gravity.FILL_VERTICAL);

		layers[1] = new ClipDrawable(sensGreen, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);

		LayerDrawable sensDrawable = new LayerDrawable(layers);

		RelativeLayout.LayoutParams lpOSensSB = new RelativeLayout.LayoutParams(
				300, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOSensSB.addRule(RelativeLayout.BELOW, oSens.getId());
		lpOSensSB.addRule(RelativeLayout.ALIGN_LEFT, oMusicSB.getId());
		lpOSensSB.height = 24;
		lpOSensSB.width = 280;

		oSensSB = new SeekBar(this, null, R.style.mySBStyle);
		oSensSB = new SeekBar(this);
		// Sensitivity runs from 1 to 20 after the listener's clamp.
		oSensSB.setMax(20);
		oSensSB.setProgressDrawable(sensDrawable);

		oSensSB.setProgress(Prefs.sensitivity);
		oSensSB.setSecondaryProgress(Prefs.sensitivity);
		oSensSB.setId(54);
		oSensSB.setThumb(getResources().getDrawable(R.drawable.pixel));

		oInnerRL.addView(oSensSB, lpOSensSB);

		// ///////////////// BACK BUTTON /////////////////
		RelativeLayout.LayoutParams lpOBack = new RelativeLayout.LayoutParams(
				300, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpOBack.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpOBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpOBack.leftMargin = interval;
		lpOBack.bottomMargin = interval * 2;

		oBack = new TextView(this);
		oBack.setTypeface(tf);

		oBack.setTextColor(0xFFD9D9D9);

		oBack.setTextSize(textSize);
		oBack.setText(" " + getResources().getString(R.string.back));
		oBack.setId(52);
		rlOptions.addView(oBack, lpOBack);

		// ///////////////// SCROLL VIEW /////////////////

		RelativeLayout.LayoutParams lpOScroll = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lpOScroll.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpOScroll.addRule(RelativeLayout.CENTER_VERTICAL);
		// ABOVE oBack with a bottom margin of five intervals keeps the settings clear of Back;
		// with interval 15 that is 75 pixels.
		lpOScroll.addRule(RelativeLayout.ABOVE, oBack.getId());
		lpOScroll.bottomMargin = interval * 5;

		oScroll = new ScrollView(this);
		oScroll.setVerticalFadingEdgeEnabled(true);
		oScroll.setFadingEdgeLength(50);
		oScroll.setId(57);

		rlOptions.addView(oScroll, lpOScroll); // add scroll view to rl;
		// The ScrollView takes the inner layout as its only child.
		oScroll.addView(oInnerRL); // add inner rl to scroll view;

	}

	/**
	 * Builds the help panel: the help string centered, with a Back item at the bottom left.
	 */
	private void loadHelp() {

		RelativeLayout.LayoutParams lpHelp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpHelp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpHelp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlHelp.setId(505);
		rlRoot.addView(rlHelp, lpHelp);

		// //////////////// help text ////////////////

		RelativeLayout.LayoutParams lpHText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpHText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpHText.addRule(RelativeLayout.CENTER_VERTICAL);
		lpHText.leftMargin = interval;
		lpHText.topMargin = interval;

		hText = new TextView(this);
		hText.setTypeface(tf);
		hText.setTextColor(0xFFD9D9D9);
		hText.setTextSize(textSize);
		hText.setText(getResources().getString(R.string.help));
		hText.setId(61);
		rlHelp.addView(hText, lpHText);

		// //////////////// back ////////////////

		RelativeLayout.LayoutParams lpHBack = new RelativeLayout.LayoutParams(
				300, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpHBack.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpHBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpHBack.leftMargin = interval;
		lpHBack.bottomMargin = interval * 2;

		hBack = new TextView(this);
		hBack.setTypeface(tf);
		hBack.setTextColor(0xFFD9D9D9);
		hBack.setTextSize(textSize);
		hBack.setText(" " + this.getResources().getString(R.string.back));
		hBack.setId(62);
		rlHelp.addView(hBack, lpHBack);
	}

	/**
	 * Builds the score panel: a title, the list of scoresData entries, Back at the bottom left and
	 * Clear at the bottom right. The list starts empty and is rebuilt each time the Scores item is
	 * pressed.
	 */
	private void loadScores() {

		RelativeLayout.LayoutParams lpScores = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpScores.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpScores.addRule(RelativeLayout.CENTER_VERTICAL);
		lpScores.addRule(RelativeLayout.BELOW, logo.getId());
		rlScores.setId(506);
		rlRoot.addView(rlScores, lpScores);

		// //////////////// scores label ////////////////

		RelativeLayout.LayoutParams lpSScores = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSScores.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpSScores.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpSScores.topMargin = interval;

		sScores = new TextView(this);
		sScores.setTypeface(tf);
		sScores.setTextColor(0xFFD9D9D9);
		sScores.setTextSize(textSize);
		sScores.setText(getResources().getStringArray(R.array.Scores)[0]);
		sScores.setId(81);
		rlScores.addView(sScores, lpSScores);

		// //////////////// back button ////////////////

		RelativeLayout.LayoutParams lpSBack = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSBack.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpSBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpSBack.leftMargin = interval;
		lpSBack.bottomMargin = interval * 2;

		sBack = new TextView(this);
		sBack.setTypeface(tf);
		sBack.setTextColor(0xFFD9D9D9);
		sBack.setTextSize(textSize);
		sBack.setText(" " + this.getResources().getString(R.string.back));
		sBack.setId(82);
		rlScores.addView(sBack, lpSBack);

		// //////////////// scores list ////////////////

		RelativeLayout.LayoutParams lpSList = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSList.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpSList.addRule(RelativeLayout.BELOW, sScores.getId());
		lpSList.addRule(RelativeLayout.ABOVE, sBack.getId());
		lpSList.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		sList = new ListView(this);
		sList.setAdapter(new ScoresArrayAdapter(this,
				R.layout.scoers_list_item));
		sList.setId(83);
		sList.invalidate();
		sList.setBackgroundColor(Color.TRANSPARENT);
		sList.setCacheColorHint(0x00000000);
		sList.setClickable(false);
		rlScores.addView(sList, lpSList);

		// //////////////// clear button ////////////////

		RelativeLayout.LayoutParams lpSClear = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSClear.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpSClear.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpSClear.rightMargin = interval;
		lpSClear.bottomMargin = interval * 2;

		sClear = new TextView(this);
		sClear.setTypeface(tf);
		sClear.setTextColor(0xFFFF0000);
		sClear.setTextSize(textSize);
		sClear.setText(" " + this.getResources().getString(R.string.clear));
		sClear.setId(84);
		rlScores.addView(sClear, lpSClear);
	}

	/**
	 * Builds the exit question with Yes on the left and No on the right, each inset by five
	 * intervals.
	 */
	private void loadExit() {

		RelativeLayout.LayoutParams lpExit = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpExit.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpExit.addRule(RelativeLayout.CENTER_VERTICAL);
		lpExit.addRule(RelativeLayout.BELOW, logo.getId());
		rlExit.setId(507);
		rlRoot.addView(rlExit, lpExit);

		// //////////////// text ////////////////

		RelativeLayout.LayoutParams lpEText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpEText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpEText.addRule(RelativeLayout.CENTER_VERTICAL);

		eText = new TextView(this);
		eText.setTypeface(tf);
		eText.setTextColor(0xFFD9D9D9);
		eText.setTextSize(textSize);
		eText.setText(getResources().getStringArray(R.array.Questions)[0]);
		eText.setId(100);
		rlExit.addView(eText, lpEText);

		// //////////////// yes ////////////////

		RelativeLayout.LayoutParams lpEYes = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpEYes.addRule(RelativeLayout.BELOW, eText.getId());
		lpEYes.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpEYes.leftMargin = interval * 5;
		lpEYes.topMargin = interval;

		eYes = new TextView(this);
		eYes.setTypeface(tf);
		eYes.setTextColor(0xFFFF0000);
		eYes.setTextSize(textSize);
		eYes.setText(getResources().getString(R.string.yes));
		eYes.setId(101);
		rlExit.addView(eYes, lpEYes);

		// //////////////// no ////////////////

		RelativeLayout.LayoutParams lpENo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpENo.addRule(RelativeLayout.BELOW, eText.getId());
		lpENo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpENo.rightMargin = interval * 5;
		lpENo.topMargin = interval;

		eNo = new TextView(this);
		eNo.setTypeface(tf);
		eNo.setTextColor(0xFF7CEB48);
		eNo.setTextSize(textSize);
		eNo.setText(getResources().getString(R.string.no));
		eNo.setId(102);
		rlExit.addView(eNo, lpENo);
	}

	/**
	 * Builds the confirmation shown before the score table is cleared, laid out like the exit
	 * panel.
	 */
	private void loadSure() {

		RelativeLayout.LayoutParams lpSure = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSure.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpSure.addRule(RelativeLayout.CENTER_VERTICAL);
		lpSure.addRule(RelativeLayout.BELOW, logo.getId());
		rlSure.setId(600);
		rlRoot.addView(rlSure, lpSure);

		// //////////////// text ////////////////

		RelativeLayout.LayoutParams lpSText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpSText.addRule(RelativeLayout.CENTER_VERTICAL);

		sText = new TextView(this);
		sText.setTypeface(tf);
		sText.setTextColor(0xFFD9D9D9);
		sText.setTextSize(textSize);
		sText.setText(getResources().getStringArray(R.array.Questions)[3]);
		sText.setId(800);
		rlSure.addView(sText, lpSText);

		// //////////////// yes ////////////////

		RelativeLayout.LayoutParams lpSYes = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSYes.addRule(RelativeLayout.BELOW, sText.getId());
		lpSYes.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpSYes.leftMargin = interval * 5;
		lpSYes.topMargin = interval;

		sYes = new TextView(this);
		sYes.setTypeface(tf);
		sYes.setTextColor(0xFFFF0000);
		sYes.setTextSize(textSize);
		sYes.setText(getResources().getString(R.string.yes));
		sYes.setId(801);
		rlSure.addView(sYes, lpSYes);

		// //////////////// no ////////////////

		RelativeLayout.LayoutParams lpSNo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSNo.addRule(RelativeLayout.BELOW, sText.getId());
		lpSNo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpSNo.rightMargin = interval * 5;
		lpSNo.topMargin = interval;

		sNo = new TextView(this);
		sNo.setTypeface(tf);
		sNo.setTextColor(0xFF7CEB48);
		sNo.setTextSize(textSize);
		sNo.setText(getResources().getString(R.string.no));
		sNo.setId(802);
		rlSure.addView(sNo, lpSNo);
	}

	/**
	 * Builds the loading panel, the only panel visible when loadInterface finishes; WaitForSound
	 * hides it.
	 */
	private void loadLoading() {

		RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpLoading.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpLoading.addRule(RelativeLayout.CENTER_VERTICAL);
		rlLoading.setId(508);
		rlRoot.addView(rlLoading, lpLoading);

		// //////////////// text ////////////////

		RelativeLayout.LayoutParams lpLText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpLText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpLText.addRule(RelativeLayout.CENTER_VERTICAL);
		lpLText.leftMargin = interval;
		lpLText.topMargin = interval;

		lText = new TextView(this);
		lText.setTypeface(tf);
		lText.setTextColor(0xFFD9D9D9);
		lText.setTextSize(textSize);
		lText.setText(getResources().getString(R.string.loading));
		lText.setId(140);
		rlLoading.addView(lText, lpLText);

	}

	/**
	 * Attaches the shared listener instances to every interactive view. soPlay is not wired here;
	 * BTConnection attaches nbl to it after the client's hello.
	 */
	private void loadListeners() {

		nbl = new NavigationButtonListener();
		single.setOnTouchListener(nbl);
		server.setOnTouchListener(nbl);
		connect.setOnTouchListener(nbl);
		scores.setOnTouchListener(nbl);
		options.setOnTouchListener(nbl);
		help.setOnTouchListener(nbl);
		exit.setOnTouchListener(nbl);

		oBack.setOnTouchListener(nbl);
		cBack.setOnTouchListener(nbl);
		soBack.setOnTouchListener(nbl);
		hBack.setOnTouchListener(nbl);
		sBack.setOnTouchListener(nbl);
		sClear.setOnTouchListener(nbl);

		eYes.setOnTouchListener(nbl);
		eNo.setOnTouchListener(nbl);

		sYes.setOnTouchListener(nbl);
		sNo.setOnTouchListener(nbl);

		rnl = new RoundNumberListener();
		soMore.setOnTouchListener(rnl);
		soLess.setOnTouchListener(rnl);

		cbl = new CheckBoxListener();
		oFromAbove.setOnCheckedChangeListener(cbl);
		oFromBelow.setOnCheckedChangeListener(cbl);
		oGravity.setOnCheckedChangeListener(cbl);
		oSpeedUp.setOnCheckedChangeListener(cbl);
		soFromAbove.setOnCheckedChangeListener(cbl);
		soFromBelow.setOnCheckedChangeListener(cbl);
		soGravity.setOnCheckedChangeListener(cbl);
		oGhost.setOnCheckedChangeListener(cbl);
		oButtons.setOnCheckedChangeListener(cbl);

		sbl = new SeekBarListener();
		oSpeedSB.setOnSeekBarChangeListener(sbl);
		oEffectsSB.setOnSeekBarChangeListener(sbl);
		oMusicSB.setOnSeekBarChangeListener(sbl);
		oSensSB.setOnSeekBarChangeListener(sbl);
		soSpeedSB.setOnSeekBarChangeListener(sbl);
		soSpeed2SB.setOnSeekBarChangeListener(sbl);
		oOpacitySB.setOnSeekBarChangeListener(sbl);
	}

	/**
	 * Reads exactly length bytes into the start of buffer, looping because one stream read may
	 * return fewer bytes than asked. A negative length or one larger than the buffer is refused,
	 * so a length byte read at end of stream, -1, fails here. Example: for length 10, reads of 6
	 * and then 4 bring offset to 10 and the loop ends.
	 */
	private static void readFully(InputStream in, byte[] buffer, int length)
			throws IOException {
		if (length < 0 || length > buffer.length) {
			throw new IOException("Invalid message length: " + length);
		}
		int offset = 0;
		while (offset < length) {
			int n = in.read(buffer, offset, length - offset);
			if (n < 0) {
				throw new IOException("Unexpected end of stream");
			}
			offset += n;
		}
	}

	/**
	 * Handles the answer to the discoverable request. Acceptance shows as a result code equal to
	 * the requested duration; then a thread waits for the adapter, posts the waiting status and
	 * starts AcceptThread. Any other code puts ServStat entry 3 on the host panel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQ_ENABLE_BT_DISCOVERABLE) {
			// the discoverable request returns the granted duration as result code
			if (resultCode == DISCOVERABLE_DURATION) {
				new Thread() {
					@Override
					public void run() {

						while (!mBluetoothAdapter.isEnabled()) {
							try {
								sleep(50);
							} catch (InterruptedException e) {
							}

						}

						// soName2 belongs to the main thread, so the update is posted through
						// rlServer.
						rlServer.post(new Runnable() {

							@Override
							public void run() {
								soName2.setTextColor(0xFF55C5FF);
								soName2.setText(getResources().getStringArray(R.array.ServStat)[0]);
							}
						});

						// Listening starts only after the adapter reports enabled, because the
						// listening socket cannot be opened on an adapter that is off.
						acceptThread = new AcceptThread();
						acceptThread.start();

						super.run();
					}
				}.start();

			} else {
				rlServer.post(new Runnable() {

					@Override
					public void run() {
						
						soName2.setText(getResources().getStringArray(R.array.ServStat)[3]);
					}
				});
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Releases sounds, stops listening and gives the adapter its old name back if it still carries
	 * another; the NullPointerException catch covers a missing adapter.
	 */
	@Override
	protected void onDestroy() {
		Log.d("MAINMENU", "onDestroy");
		unregisterReceiver(mReceiver);
		SoundDude.release();
		if (acceptThread != null) acceptThread.cancel();
		try {
		if ((mBluetoothAdapter.isEnabled()) && (!mBluetoothAdapter.getName().equals(oldName))) {
			mBluetoothAdapter.setName(oldName);
		}
		} catch (NullPointerException ex) {
			
		}
		super.onDestroy();

	}

	/**
	 * Pauses music and rendering and undoes the host rename, so the device does not keep the
	 * marked name while the menu is in the background.
	 */
	@Override
	protected void onPause() {
		Log.d("MAINMENU", "onPause");
		SoundDude.musicPause();
		mGLView.onPause();
		try {
		if ((mBluetoothAdapter.isEnabled()) && (!mBluetoothAdapter.getName().equals(oldName))) {
			mBluetoothAdapter.setName(oldName);
		}
		} catch (NullPointerException e) {
			
		}

		super.onPause();
	}

	/**
	 * Restarts music and rendering, and fetches a fullscreen ad when none is ready so one may be
	 * ready for the next single-player start.
	 */
	@Override
	protected void onResume() {
		Log.d("MAINMENU", "onResume");
		SoundDude.musicStart();
		mGLView.onResume();
		if (!myFullscreenAd.isAdReady()){
		    Log.d("AD", "fetching...");
			myFullscreenAd.fetch();
		} else {
		    Log.d("AD", "not Ready");
		}

		super.onResume();
	}

	/**
	 * Runs when the player returns from GameActivity: any game connection is closed and marked
	 * stopped, and rlRoot, left faded by fillAfter, fades back in.
	 */
	@Override
	protected void onRestart() {
		Log.d("MAINMENU", "onRestart");
		if (btCon != null) {
			btCon.cancel();
			// Clearing sBT_Working also ends the sending and reading loops of that connection.
			Data.sBT_Working = false;
		}

		if (rlRoot != null) {
			rlRoot.setAnimation(appear);
			appear.start();
		}
		super.onRestart();
	}

	/**
	 * Before the interface exists every key goes to the default handling. After that, Back brings
	 * up the exit question from any panel and consumes the key; Back while the question is already
	 * shown returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;

		if (interfaceLoaded) {
			switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				if (!rlExit.isShown()) {
					appear.reset();

					SoundDude.backSound();

					rlMainMenu.setVisibility(View.INVISIBLE);
					rlServer.setVisibility(View.INVISIBLE);
					rlConnect.setVisibility(View.INVISIBLE);
					rlScores.setVisibility(View.INVISIBLE);
					rlOptions.setVisibility(View.INVISIBLE);
					rlHelp.setVisibility(View.INVISIBLE);
					rlExit.setVisibility(View.INVISIBLE);
					// Every panel is hidden first, whichever was showing, and only rlExit is
					// shown.
					rlLoading.setVisibility(View.INVISIBLE);

					rlExit.setVisibility(View.VISIBLE);
					rlSure.setVisibility(View.INVISIBLE);

					appear.start();
					flag = true;
				}
				break;
			default:
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * Polls Data.sScaled every 200 ms off the main thread, because loadInterface sizes views from
	 * Data.W and Data.H. onPostExecute then runs on the main thread: it starts WaitForSound,
	 * builds the interface and fades in the loading panel.
	 */
	private class WaitForScale extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			Log.d("MAIN MENU", "Wait for scale");

			while (!Data.sScaled) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Log.d("MAIN MENU", "Scaled");

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			// WaitForSound starts before loadInterface, but its onPostExecute also runs on the
			// main thread, so it cannot run until this method returns and the panels exist.
			new WaitForSound().execute();

			loadInterface();

			rlLoading.setVisibility(View.VISIBLE);
			rlRoot.setAnimation(appear);
			appear.start();

			super.onPostExecute(result);
		}
	}

	/**
	 * Polls Data.soundsLoaded every 200 ms, then swaps the loading panel for the main menu and
	 * sets soundsLoaded.
	 */
	private class WaitForSound extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			Log.d("MAIN MENU", "Wait for sound");

			while (!Data.soundsLoaded) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Log.d("MAIN MENU", "sounds seem to be loaded");

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			appear.reset();
			rlLoading.setVisibility(View.INVISIBLE);
			rlMainMenu.setVisibility(View.VISIBLE);
			appear.start();
			soundsLoaded = true;

			super.onPostExecute(result);
		}
	}

	/**
	 * Greeting exchange before the game connection: the client sends BT_WHODAFAKRU, the host
	 * answers BT_HI with its version and name, and the client adds that device and name to its
	 * lists. BT_LETSPLAY hands the same streams to a new BTConnection. The loop runs until cycle
	 * is cleared, and a timer calls cancel after 30 seconds.
	 */
	private class BTHandShakeConnection extends Thread {

		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private BluetoothDevice mmDevice;
		/**
		 * Loop flag; cleared by cancel and by the host once it has answered.
		 */
		boolean cycle = true;

		public BTHandShakeConnection(BluetoothSocket socket,
				BluetoothDevice device) {

			Log.d("BTCOM", "New handshake2");
			mmSocket = socket;

			if (device != null) {
				mmDevice = device;
			}

			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// Get the input and output streams, using temp objects
			// because member streams are final
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;

			if (Data.sGameMode == Data.MULTIPLAYER_CLIENT) {

				Log.d("BTCOM", "Client is trying to handshake2");

				// The client speaks first; the host only answers a code it reads in run.
				byte[] tmp = { BTCom.BT_WHODAFAKRU };

				write(tmp);
			}

			// give up on the handshake after 30 seconds
			new Thread() {

				@Override
				public void run() {
					try {
						sleep(30000);
					} catch (InterruptedException e) {

					}

					// Only clears cycle, so the loop stops before its next read rather than in the
					// middle of one.
					cancel();

					super.run();
				}
			}.start();

		}

		/**
		 * Reads one code byte per pass and dispatches on it; cancel takes effect at the loop test,
		 * so a code already read is still handled.
		 */
		public void run() {

			byte[] buffer = new byte[2048]; // buffer store for the stream
			byte[] tmp;
			byte code; // bytes returned from read()

			// Keep listening to the InputStream until cancelled
			while (cycle) {
				try {
					// Read from the InputStream
					Log.d("BTCOM", "Trying to read code. Block.2");
					code = (byte) mmInStream.read();
					Log.d("BTCOM", "We have the code. Continue.2");

					if (code == -1) {
						cancel();
					}

					switch (code) {
					case BTCom.BT_HI:
						Log.d("BTCOM", "IN BT_HI");
						if (Data.sGameMode == Data.MULTIPLAYER_CLIENT) {
							if ((byte) mmInStream.read() != BTCom.PROTOCOL_VERSION) {
								Toast.makeText(
										MainMenuActivity.this,
										getResources().getStringArray(R.array.Toasts)[2],

										3000).show();
								cancel();
							}
							// The length byte counts bytes, not characters; a five-character name
							// arrives as 10.
							int msgLength = mmInStream.read();
							readFully(mmInStream, buffer, msgLength);

							String name = new String(buffer, 0, msgLength,
									"UTF-16LE");

							// List changes are posted to the main thread, where the receiver and
							// the adapter also use these lists.
							rlConnect.post(new Runnable() {

								@Override
								public void run() {

									mDevices.add(mmDevice);
									mNames.add(name);
									mDevicesArrayAdapter.add(name);
								}
							});
						}
						cancel();
						break;

					case BTCom.BT_WHODAFAKRU:
						Log.d("BTCOM", "IN BT_WHODAFAKRU");
						if (Data.sGameMode == Data.MULTIPLAYER_SERVER) {

							Log.d("BTCOM", "Responding to handshake2");

							Prefs.setName(soNameTF.getText().toString());

							tmp = new byte[3];
							
							tmp[0] = BTCom.BT_HI;
							tmp[1] = BTCom.PROTOCOL_VERSION;
							// UTF-16LE uses two bytes per char
							tmp[2] = (byte) (Prefs.name.length() * 2);

							write(tmp);

							try {
								write(Prefs.name.getBytes("UTF-16LE"));
							} catch (UnsupportedEncodingException e) {
								Toast.makeText(
										MainMenuActivity.this,
										getResources().getStringArray(R.array.Toasts)[1],

										6000).show();
								cancel();
							}
							// The host replaces its listener so the client's next connection, for
							// the game itself, can be accepted.
							acceptThread.cancel();

							acceptThread = new AcceptThread();
							acceptThread.start();

							cycle = false;

						}
						break;

					case BTCom.BT_LETSPLAY:
						Log.d("BTCOM", "IN BT_LETSPLAY");

						rlServer.post(new Runnable() {

							@Override
							public void run() {
								soName2.setTextColor(0xFF7CEB48);
								soName2.setText(getResources().getStringArray(R.array.ServStat)[2]);
							}
						});
						// The handshake loop ends and the same socket streams carry on in
						// BTConnection.
						cycle = false;
						btCon = new BTConnection(mmInStream, mmOutStream,
								mmSocket);
						btCon.start();
						break;

					case BTCom.BT_ERROR:
						cancel();
						Log.d("BTCOM", "closing connection2.");
						break;

					default:
						break;
					}

				} catch (IOException e) {
					Log.d("BTCOM", "Error while reading from bt2.");
					cancel();
					e.printStackTrace();
				}
				Log.d("BTCOM", "Handshake Reading iteration done2");
			}

			Log.d("BTCOM", "Handshake done2.");
			Data.freeze = true;

			super.run();
		}

		/* Call this from the main activity to send data to the remote device */
		public void write(byte[] bytes) {
			// Write errors are only logged; a broken link shows up in the read loop instead.
			try {
				mmOutStream.write(bytes);
				Log.d("BTCOM", "Data sent");
			} catch (IOException e) {
				Log.d("BTCOM", "Cannot send data2: " + e.getMessage());
			}
		}

		/* Stops the reading loop; the socket stays open */
		public void cancel() {
			cycle = false;
		}

	}

	/**
	 * Client side: builds an RFCOMM socket to the chosen host in the constructor and connects in
	 * run, off the main thread because connect blocks. On success the socket goes either to
	 * BTHandShakeConnection or straight to BTConnection; on failure it is closed and the thread
	 * ends.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private boolean handshake;

		public ConnectThread(BluetoothDevice device, boolean handshake) {
			// Use a temporary object that is later assigned to mmSocket,
			// because mmSocket is final

			this.handshake = handshake;

			BluetoothSocket tmp = null;
			mmDevice = device;

			Log.d("BTCOM", "Connecting to : " + device.getName());

			// The constructor runs on the caller's thread, here the list click on the main thread,
			// so this 500 ms pause after cancelling discovery blocks that thread too.
			mBluetoothAdapter.cancelDiscovery();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// Create an RFCOMM socket for the device
			try {
				// uuid is also used by the server code
				tmp = device.createRfcommSocketToServiceRecord(uuid);
			} catch (IOException e) {
			}
			mmSocket = tmp;

			if (mmSocket != null) {
				Log.d("BTCOM", "result: " + mmSocket.toString());
			} else {
				Log.d("BTCOM", "result: FAIL");
			}
		}

		public void run() {

			// Make a connection to the BluetoothSocket
			try {
				// This is a blocking call and will only return
				// on a successful connection or an exception
				mmSocket.connect();

			} catch (IOException connectException) {

				Log.d("BTCOM", "Unable to connect to " + mmSocket.toString()
						+ ": " + connectException.getMessage());
				connectException.printStackTrace();

				try {
					mmSocket.close();
				} catch (IOException closeException) {
				}
				return;
			}

			// Do work to manage the connection (in a separate thread)
			if (handshake) {
				new BTHandShakeConnection(mmSocket, mmDevice).start();
			} else {
				btCon = new BTConnection(mmSocket);
				btCon.start();
			}
		}

		/** Will cancel an in-progress connection, and close the socket */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The game connection. Each side sends BT_HI with the protocol version, a byte count and its
	 * UTF-16LE name, and the host answers with its own and enables Play. run starts a sending
	 * thread that turns queued BTCom events into messages, then reads incoming messages itself,
	 * each a code byte followed by a fixed payload, updating Data, Prefs and the panels. Both
	 * loops run while Data.sBT_Working is true.
	 */
	private class BTConnection extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		public BTConnection(BluetoothSocket socket) {

			Log.d("BTCOM", "BTConnection started");

			mmSocket = socket;
			byte[] buffer;

			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// Get the input and output streams, using temp objects
			// because member streams are final
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;

			// A new connection starts unpaused.
			Data.pausedByP2 = false;

			// Only the client sends first; the host replies when it reads this BT_HI in run.
			if (Data.sGameMode == Data.MULTIPLAYER_CLIENT) {

				Log.d("BTCOM", "Client ready");

				buffer = null;
				try {
					buffer = Prefs.name.getBytes("UTF-16LE");
				} catch (UnsupportedEncodingException e1) {
					cancel();
					Toast.makeText(
							MainMenuActivity.this,
							getResources().getStringArray(R.array.Toasts)[1],

							6000).show();
				}

				byte[] tmp = new byte[3];

				tmp[0] = BTCom.BT_HI;
				tmp[1] = BTCom.PROTOCOL_VERSION;
				// The length byte is the byte count, twice the character count; a 16-character
				// name gives 32.
				tmp[2] = (byte) buffer.length;

				write(tmp);
				write(buffer);

			}

		}

		/**
		 * Used after BTHandShakeConnection with that thread's streams. A client first sends
		 * BT_LETSPLAY so the other side, still in its handshake loop, starts its own BTConnection,
		 * then sends the usual BT_HI.
		 */
		public BTConnection(InputStream tmpIn, OutputStream tmpOut,
				BluetoothSocket socket) {

			Log.d("BTCOM", "BTConnection started2");

			mmSocket = socket;
			byte[] buffer;

			mmInStream = tmpIn;
			mmOutStream = tmpOut;

			if (Data.sGameMode == Data.MULTIPLAYER_CLIENT) {

				buffer = new byte[] { BTCom.BT_LETSPLAY };
				write(buffer);

				try {
					// Gives the other side 500 ms to start its BTConnection before BT_HI arrives.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

				Log.d("BTCOM", "Client ready");

				buffer = null;
				try {
					buffer = Prefs.name.getBytes("UTF-16LE");
				} catch (UnsupportedEncodingException e1) {
					cancel();
					Toast.makeText(
							MainMenuActivity.this,
							getResources().getStringArray(R.array.Toasts)[1],

							6000).show();
					cancel();
				}

				byte[] tmp = new byte[3];

				tmp[0] = BTCom.BT_HI;
				tmp[1] = BTCom.PROTOCOL_VERSION;
				tmp[2] = (byte) buffer.length;

				write(tmp);
				write(buffer);
			}

		}

		/**
		 * Starts the sender, then reads in this thread until sBT_Working turns false. On the way
		 * out it freezes the game, resets BTCom, closes the connection and puts the host and
		 * client status lines back to idle on the main thread.
		 */
		public void run() {

			Log.d("BTCOM", "Waiting for data");

			// sends queued game events to the other device
			Thread sendingThread = new Thread() {

				@Override
				public void run() {

					byte[] buffer = null;

					byte event;
					// Polls BTCom.getEvent; 0 means nothing is queued and the thread sleeps 50 ms
					// before asking again, so events go out within about 50 ms of being queued.
					while (Data.sBT_Working) {

						event = BTCom.getEvent();

						buffer = null;

						switch (event) {

						// Five bytes: code, start speed, final speed, rounds, and a flag byte with
						// from below as 4, from above as 2 and gravity as 1. Example: from above
						// and gravity on gives 3, all three give 7. The host applies the same
						// values to Data, matching what the client decodes.
						case BTCom.BT_PREFS:
							Log.d("BTCOM", "OUT BT_PREFS");

							buffer = new byte[5];

							buffer[0] = BTCom.BT_PREFS;
							buffer[1] = (byte) Prefs.startSpeed_MP;
							buffer[2] = (byte) Prefs.finalSpeed_MP;
							buffer[3] = (byte) Prefs.rounds_MP;
							if (Prefs.fromBelow) {
								// buffer[4] starts at 0 because new byte arrays are zero-filled,
								// so the additions build the flag byte.
								buffer[4] += 4;
							}
							if (Prefs.fromAbove) {
								buffer[4] += 2;
							}
							if (Prefs.gravity) {
								buffer[4] += 1;
							}

							Data.fromBelow = Prefs.fromBelow;
							Data.fromAbove = Prefs.fromAbove;
							Data.gravity = Prefs.gravity;

							break;

						case BTCom.BT_LOAD:
							Log.d("BTCOM", "OUT BT_LOAD");

							// The sender marks the other player as not ready until a BT_READY
							// comes back.
							Data.p2Ready = false;

							buffer = new byte[1];

							buffer[0] = BTCom.BT_LOAD;
							break;

						case BTCom.BT_READY:
							Log.d("BTCOM", "OUT BT_READY");

							buffer = new byte[1];

							buffer[0] = BTCom.BT_READY;
							break;

						case BTCom.BT_ROUND:
							Log.d("BTCOM", "OUT BT_ROUND");

							buffer = new byte[2];

							buffer[0] = BTCom.BT_ROUND;
							buffer[1] = (byte) Data.sRoundNumber;
							break;

						case BTCom.BT_COUNTDOWN:
							Log.d("BTCOM", "OUT BT_COUNTDOWN");

							buffer = new byte[1];

							buffer[0] = BTCom.BT_COUNTDOWN;
							break;

						case BTCom.BT_MATRIX:
							Log.d("BTCOM", "OUT BT_MATRIX");

							buffer = new byte[1];

							buffer[0] = BTCom.BT_MATRIX;
							break;

						case BTCom.BT_MATRIX_UPD:
							Log.d("BTCOM", "OUT BT_MATRIX_UPD");
							break;

						case BTCom.BT_ROWS:
							Log.d("BTCOM", "OUT BT_ROWS");

							buffer = new byte[2];

							buffer[0] = BTCom.BT_ROWS;
							buffer[1] = Data.rowsToSend();
							break;

						case BTCom.BT_iFAIL:
							Log.d("BTCOM", "OUT BT_iFAIL");

							buffer = new byte[1];

							buffer[0] = BTCom.BT_iFAIL;
							break;

						case BTCom.BT_RESULT_WIN:
							Log.d("BTCOM", "OUT BT_RESULT_WIN");

							buffer = new byte[1];

							buffer[0] = BTCom.BT_RESULT_WIN;
							break;

						case BTCom.BT_RESULT_FAIL:
							Log.d("BTCOM", "OUT BT_RESULT_FAIL");

							buffer = new byte[1];

							buffer[0] = BTCom.BT_RESULT_FAIL;
							break;

						case BTCom.BT_RESULT_NONE:
							Log.d("BTCOM", "OUT BT_RESULT_NONE");

							buffer = new byte[1];

							buffer[0] = BTCom.BT_RESULT_NONE;
							break;

						case BTCom.BT_GAME_RESULT:
							Log.d("BTCOM", "OUT BT_GAME_RESULT");

							buffer = new byte[3];

							buffer[0] = BTCom.BT_GAME_RESULT;
							// Sent as won then lost from this device's side; the receiver reads
							// them into lost then won, so each device sees the match from its own
							// side. Example: won 2, lost 1 here arrives as lost 2, won 1 there.
							buffer[1] = (byte) Data.roundsWon;
							buffer[2] = (byte) Data.roundsLost;
							break;

						case BTCom.BT_RELOAD:
							Log.d("BTCOM", "OUT BT_RELOAD");

							buffer = new byte[1];
							buffer[0] = BTCom.BT_RELOAD;
							BTCom.reset();
							break;

						case BTCom.BT_PAUSE:
							Log.d("BTCOM", "OUT BT_PAUSE");
							buffer = new byte[1];
							buffer[0] = BTCom.BT_PAUSE;
							break;

						case BTCom.BT_UNPAUSE:
							Log.d("BTCOM", "OUT BT_UNPAUSE");
							buffer = new byte[1];
							buffer[0] = BTCom.BT_UNPAUSE;
							break;

						case BTCom.BT_KICK:
							Log.d("BTCOM", "OUT BT_KICK not implemented in this version");
							break;

						case BTCom.BT_SYNC:
							Log.d("BTCOM", "OUT BT_SYNC");
							buffer = new byte[2];
							buffer[0] = BTCom.BT_SYNC;
							buffer[1] = Data.mySync;
							break;

						case BTCom.BT_EXIT:
							Log.d("BTCOM", "OUT BT_EXIT");
							buffer = new byte[1];
							buffer[0] = BTCom.BT_EXIT;
							break;

						default:
							break;
						}

						// Event 0 is the empty-queue value; every other event has its buffer
						// written.
						if (event != 0) {
							Log.d("BTCOM", "sending code: " + event);
							write(buffer);
							// the matrix header is followed by the colors
							if (buffer[0] == BTCom.BT_MATRIX) {
								// The colors array must hold GRID_HEIGHT * GRID_WIDTH bytes, the
								// count the receiving side reads after BT_MATRIX, or later codes
								// would be read from the middle of the grid.
								write(PreviewMatrix.colorsByteArray);
							}
						} else {
							try {
								sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}

					super.run();
				}

			};

			sendingThread.start();

			byte[] buffer = new byte[1024]; // buffer store for the stream
			byte code = 0; // bytes returned from read()

			// Game status saved when the other player pauses and restored on unpause.
			int state = 0;

			// Keep listening to the InputStream while the connection works
			while (Data.sBT_Working) {
				try {
					// Read from the InputStream
					Log.d("BTCOM", "Trying to read code. Block.");
					code = (byte) mmInStream.read();
					Log.d("BTCOM", "We have the code. Continue.");

					if (code == -1) {
						cancel();
					}

					switch (code) {

					case BTCom.BT_HI:
						Log.d("BTCOM", "IN BT_HI");
						// A version mismatch shows a toast on the main thread and closes the
						// connection.
						if ((byte) mmInStream.read() != BTCom.PROTOCOL_VERSION) {
							runOnUiThread(() -> Toast.makeText(
									MainMenuActivity.this,
									getResources().getStringArray(R.array.Toasts)[2],
									3000).show());
							cancel();
						}
						int msgLength = mmInStream.read();
						// The name goes into Prefs.namePl2 so the panels and the game can show the
						// opponent's name.
						readFully(mmInStream, buffer, msgLength);
						Prefs.namePl2 = new String(buffer, 0, msgLength, "UTF-16LE");
						Log.d("TMP", "received name: " + Prefs.namePl2 + " len: " + Prefs.namePl2.length());

						// The host answers a hello with its own and enables Play on the main
						// thread; the break keeps it from also running the client branch.
						if (Data.sGameMode == Data.MULTIPLAYER_SERVER) {
							Prefs.setName(soNameTF.getText().toString());
							try {
								byte[] nameBytes = Prefs.name.getBytes("UTF-16LE");
								byte[] tmp = new byte[3];
								tmp[0] = BTCom.BT_HI;
								tmp[1] = BTCom.PROTOCOL_VERSION;
								tmp[2] = (byte) nameBytes.length;
								write(tmp);
								write(nameBytes);
							} catch (UnsupportedEncodingException e1) {
								Toast.makeText(
										MainMenuActivity.this,
										getResources().getStringArray(R.array.Toasts)[1],
										6000).show();
								cancel();
							}

							rlServer.post(new Runnable() {

								@Override
								public void run() {
									soName2.setTextColor(0xFF7CEB48);
									soName2.setText(Prefs.namePl2
											+ " "
											+ getResources().getStringArray(R.array.ServStat)[1]);
									soPlay.setOnTouchListener(nbl);
									soPlay.setTextColor(0xFFD9D9D9);
								}
							});
							break;
						}

						if (Data.sGameMode == Data.MULTIPLAYER_CLIENT) {
							rlConnect.post(new Runnable() {

								@Override
								public void run() {
									cStat.setTextColor(0xFF7CEB48);
									cStat.setText(
											getResources().getStringArray(R.array.ClientStat)[1]
											+ " "
											+ Prefs.namePl2
											+ getResources().getStringArray(R.array.ClientStat)[2]);
								}
							});
						}
						break;

					case BTCom.BT_PREFS:
						Log.d("BTCOM", "IN BT_PREFS");

						// Tells the client user that the host's settings have arrived.
						cStat.post(new Runnable() {

							@Override
							public void run() {
								cStat.setTextColor(0xFF7CEB48);
								cStat.setText(
										getResources().getStringArray(R.array.ClientStat)[3]
										+" "
										+ Prefs.namePl2
										+" "
										+ getResources().getStringArray(R.array.ClientStat)[4]);
							}
						});

						// Settings are read in the order the host writes them: start speed, final
						// speed, rounds, then the flag byte.
						Prefs.startSpeed_MP = mmInStream.read();
						Prefs.finalSpeed_MP = mmInStream.read();
						Prefs.rounds_MP = mmInStream.read();

						int prefs = mmInStream.read();
						// Each Data flag follows its bit, set or clear, as the host applies them.
						Data.fromBelow = (prefs & 4) == 4;
						Data.fromAbove = (prefs & 2) == 2;
						Data.gravity = (prefs & 1) == 1;

						break;

					case BTCom.BT_READY:
						Log.d("BTCOM", "IN BT_READY");
						Data.p2Ready = true;
						break;

					// The client launches its game here, after any settings that came before; the
					// panels swap and fade on the main thread while the activity starts.
					case BTCom.BT_LOAD:
						Log.d("BTCOM", "IN BT_LOAD");

						Data.imReady = false;

						rlConnect.post(new Runnable() {

							@Override
							public void run() {
								cStat.setTextColor(0xFF7CEB48);
								cStat.setText("Launching . . .");
								rlRoot.setAnimation(fade);
								fade.start();

								rlMainMenu.setVisibility(View.VISIBLE);
								rlConnect.setVisibility(View.INVISIBLE);
							}
						});

						Intent intent = new Intent(MainMenuActivity.this,
								GameActivity.class);
						MainMenuActivity.this.startActivity(intent);

						break;

					case BTCom.BT_ROUND:
						Log.d("BTCOM", "IN BT_ROUND");

						Data.sRoundNumber = mmInStream.read();
						Data.sGameStatus = Data.STAT_SHOWING_ROUND;
						break;

					case BTCom.BT_COUNTDOWN:
						Log.d("BTCOM", "IN BT_COUNTDOWN");
						Data.sGameStatus = Data.STAT_COUNTDOWN;
						break;

					case BTCom.BT_MATRIX:
						Log.d("BTCOM", "IN BT_MATRIX");
						// Reads the opponent's whole grid, GRID_HEIGHT * GRID_WIDTH color bytes,
						// matching the array the sender writes after its BT_MATRIX code.
						readFully(mmInStream, PreviewMatrix.colorsByteArray2, Data.GRID_HEIGHT * Data.GRID_WIDTH);
						break;

					case BTCom.BT_MATRIX_UPD:
						Log.d("BTCOM", "IN BT_MATRIX_UPD");
						Log.d("BTCOM", "Matrix update");
						break;

					case BTCom.BT_ROWS:
						Log.d("BTCOM", "IN BT_ROWS");

						Log.d("BTCOM", "Exploded");
						Log.d("BTCOM", "Trying to read exploded rows qty. Block.");
						byte number;

						// One byte carries the row count handed to BTCom.receiveRows.
						number = (byte) mmInStream.read();
						Log.d("BTCOM", "Reading successful. Continue.");

						BTCom.receiveRows(number);
						break;

					case BTCom.BT_iFAIL:
						Log.d("BTCOM", "IN BT_iFAIL");
						Data.p2IsDead = true;
						break;

					case BTCom.BT_RESULT_WIN:
						Log.d("BTCOM", "IN BT_RESULT_WIN");
						Data.sGameStatus = Data.STAT_ROUND_WON;
						break;

					case BTCom.BT_RESULT_FAIL:
						Log.d("BTCOM", "IN BT_RESULT_FAIL");
						Data.sGameStatus = Data.STAT_ROUND_LOST;
						break;

					case BTCom.BT_RESULT_NONE:
						Log.d("BTCOM", "IN BT_RESULT_NONE");
						Data.sGameStatus = Data.STAT_ROUND_BOTH_SUCK;
						break;

					case BTCom.BT_GAME_RESULT:
						Log.d("BTCOM", "IN BT_GAME_RESULT");

						Data.roundsLost = (byte) mmInStream.read();
						Data.roundsWon = (byte) mmInStream.read();

						Data.sGameStatus = Data.STAT_GAME_RESULT;

						break;

					case BTCom.BT_RELOAD:
						Log.d("BTCOM", "IN BT_RELOAD");

						Data.sGameStatus = Data.STAT_WAITING;
						Data.imReady = false;

						break;

					case BTCom.BT_PAUSE:
						Log.d("BTCOM", "IN BT_PAUSE");

						// A second pause is ignored so the saved status is not overwritten with
						// STAT_PAUSED. Example: pausing during the countdown stores
						// STAT_COUNTDOWN, and the matching unpause restores it.
						if (Data.sGameStatus != Data.STAT_PAUSED) {
							Data.freeze = true;
							state = Data.sGameStatus;
							Data.sGameStatus = Data.STAT_PAUSED;
							Data.pausedByP2 = true;
						}
						break;

					case BTCom.BT_UNPAUSE:
						Log.d("BTCOM", "IN BT_UNPAUSE");
						// Only a paused game is resumed; otherwise the message has no effect.
						if (Data.sGameStatus == Data.STAT_PAUSED) {
							Data.sGameStatus = state;
							Data.freeze = false;
							Data.pausedByP2 = false;
						}
						break;

					// Repeats the connected status on the client panel.
					case BTCom.BT_OK:
						rlConnect.post(new Runnable() {

							@Override
							public void run() {
								cStat.setTextColor(0xFF7CEB48);
								cStat.setText(
										getResources().getStringArray(R.array.ClientStat)[1]
										+ " "
										+ Prefs.namePl2
										+ getResources().getStringArray(R.array.ClientStat)[2]);
							}
						});
						break;

					case BTCom.BT_SYNC:
						Log.d("BTCOM", "IN BT_SYNC");
						Data.p2Sync = (byte) mmInStream.read();

						break;

					case BTCom.BT_EXIT:
						Log.d("BTCOM", "IN BT_EXIT");

						Data.sGameStatus = Data.STAT_TO_EXIT;
						break;

					case BTCom.BT_ERROR:
						cancel();
						break;

					default:
						Log.d("BTCOM", "UNKNOWN: " + code);
						break;
					}

				} catch (IOException e) {
					Log.d("BTCOM", "Error while reading from bt.");
					e.printStackTrace();
					// Any read error stops both loops, since the sender checks the same flag.
					Data.sBT_Working = false;
				}
				Log.d("BTCOM", "Reading iteration done");
			}

			Log.d("BTCOM", "Exited listening loop somehow.");

			Data.freeze = true;
			BTCom.reset();
			// cancel sets STAT_TO_EXIT, so a running game sees the exit status.
			cancel();

			// Every status widget returns to its idle text and Play is disabled again for the next
			// connection.
			rlRoot.post(new Runnable() {

				@Override
				public void run() {
					cStat.setTextColor(0xFFD9D9D9);
					cStat.setText("Nothing happening . . .");
					soName2.setTextColor(0xFF55C5FF);
					soName2.setText(getResources().getStringArray(R.array.ServStat)[0]);
					soPlay.setTextColor(0xFF555555);
					soPlay.setOnTouchListener(null);
				}

			});

			
			
		}

		/* Call this from the main activity to send data to the remote device */
		public void write(byte[] bytes) {
			// Write errors are only logged; a broken link is noticed by the read loop instead.
			try {
				mmOutStream.write(bytes);
				Log.d("BTCOM", "Data sent");
			} catch (IOException e) {
				Log.d("BTCOM", "Cannot send data: " + e.getMessage());
			}
		}

		/* Call this from the main activity to shutdown the connection */
		public void cancel() {
			try {
				// STAT_TO_EXIT is set first so the game is told to leave even if closing throws.
				// Closing the socket makes a read blocked in run fail, which ends the loop through
				// its IOException handler.
				Data.sGameStatus = Data.STAT_TO_EXIT;
				mmOutStream.close();
				mmInStream.close();
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Host side: opens a listening RFCOMM socket under the app name and the shared uuid, then run
	 * blocks in accept until a client connects. The accepted socket goes to a new BTConnection and
	 * the listening socket is closed, so each AcceptThread serves one client; cancel closes it
	 * early, which makes accept throw and run end.
	 */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;

		public AcceptThread() {
			// Use a temporary object that is later assigned to mmServerSocket,
			// because mmServerSocket is final
			BluetoothServerSocket tmp = null;
			Log.d("BTCOM", "Listening ...");

			try {
				// uuid is also used by the client code
				tmp = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(
						getResources().getString(R.string.app_name), uuid);
			} catch (IOException e) {
				Log.d("BT", "Cannot listen: " + e.getMessage());
				e.printStackTrace();
			}
			mmServerSocket = tmp;

			if (mSocket != null) {
				Log.d("BTCOM", "result: " + mSocket.toString());
			} else {
				Log.d("BTCOM", "result: FAIL");
			}
		}

		public void run() {
			mSocket = null;
			// accept blocks until it returns a socket; the loop repeats only if it returns null,
			// and an exception leaves through the break.
			do {
				try {
					mSocket = mmServerSocket.accept();
				} catch (IOException e) {
					Log.d("BTCOM", "Cannot accept connecion: " + e.getMessage());
					e.printStackTrace();
					break;
				}
			} while (mSocket == null);

			// If a connection was accepted
			if (mSocket != null) {

				Log.d("BTCOM", "Connected. Starting new thread to work with connection");

				// Do work to manage the connection (in a separate thread)
				btCon = new BTConnection(mSocket);
				btCon.start();

				try {
					mmServerSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/** Will cancel the listening socket, and cause the thread to finish */
		public void cancel() {
			try {
				mmServerSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Draws each found device from mDevices and mStats by position; its own items only set the row
	 * count, so they must be added in step with those lists. Plain devices show their full name in
	 * grey; hosts show the name without the prefix, green when compatible, orange when newer and
	 * blue when older.
	 */
	private class DevicesArrayAdapter extends ArrayAdapter<Object> {

		private TextView name;
		private int items = 0;
		int textViewResourceId;

		public DevicesArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			items = 0;
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public void add(Object object) {
			super.add(object);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) MainMenuActivity.this
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call.
			View row = inflater.inflate(textViewResourceId, parent, false);

			name = (TextView) row.findViewById(R.id.M_device);

			BluetoothDevice dev = mDevices.get(position);

			String devName = dev.getName();
			
			name.setTypeface(tf);

			name.setTextSize(textSize);

			switch (mStats.get(position)) {
			case 0:
				name.setTextColor(0xFFD9D9D9);
				name.setText(devName + " "
						+ getResources().getStringArray(R.array.Client)[5]);
				break;
			case 1:
				name.setTextColor(0xFF7CEB48);
				name.setText(devName.substring(4) + " "
						+ getResources().getStringArray(R.array.Client)[4]);
				break;
			case 2:
				name.setTextColor(0xFFFF7800);
				name.setText(getResources().getStringArray(R.array.Client)[3]
						+ " " + devName.substring(4) + " "
						+ getResources().getStringArray(R.array.Client)[1]);
				break;
			case 3:
				name.setTextColor(0xFF55C5FF);
				name.setText(getResources().getStringArray(R.array.Client)[3]
						+ " " + devName.substring(4) + " "
						+ getResources().getStringArray(R.array.Client)[2]);
				break;
			default:
				break;
			}

			row.setBackgroundColor(0x00000000);

			return row;
		}

	}

	/**
	 * Copies scoresData into its items when constructed, so a new adapter is needed whenever
	 * scoresData changes. Rows use text size 17; entries marked me are green and labelled this
	 * device, the rest red and labelled enemy device.
	 */
	private class ScoresArrayAdapter extends ArrayAdapter<Object> {

		private TextView name;
		private TextView score;

		int textViewResourceId;

		public ScoresArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.textViewResourceId = textViewResourceId;

			for (int c = 0; c < scoresData.length; c++) {

				this.add(scoresData[c]);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) MainMenuActivity.this
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(textViewResourceId, parent, false);

			name = (TextView) row.findViewById(R.id.SL_Name);
			score = (TextView) row.findViewById(R.id.SL_Score);

			name.setTypeface(tf);
			name.setTextSize(17);

			score.setTypeface(tf);
			score.setTextSize(17);

			if (scoresData[position].me) {
				name.setText(scoresData[position].name + " (this device) :");
				name.setTextColor(0xFF7CEB48);
				score.setTextColor(0xFF7CEB48);
			} else {
				name.setText(scoresData[position].name + " (enemy device) : ");
				name.setTextColor(0xFFFF0000);
				score.setTextColor(0xFFFF0000);
			}

			Log.d("TMP", "DB name: " + scoresData[position].name + " len: "
					+ scoresData[position].name.length());

			score.setText(scoresData[position].score + "");
			row.setBackgroundColor(0x00000000);

			return row;
		}

	}

}

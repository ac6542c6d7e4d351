/*
 * Runs one game screen: a GLSurfaceView whose GameRenderer draws the game, with a RelativeLayout
 * overlay of menus and confirmation panels stacked above it and a banner ad at the bottom. State
 * is shared through static fields of Data and Prefs: sGameStatus and freeze are set here and read
 * elsewhere, and Prefs holds the options the overlay edits. The renderer calls back through
 * CallBackClass to show the pause or game-over panel, and swipes on the GL view become renderer
 * commands only when the overlay does not take the touch. Each start rebuilds the GL view and
 * overlay, each pause freezes the game and records the status to restore, and closing a panel
 * plays a fade whose end either finishes the activity or hides every panel.
 */
package com.evtenia.mino.battle.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.evtenia.mino.battle.SoundDude;
import com.evtenia.mino.battle.game.GameRenderer;

import java.util.Random;

public class GameActivity extends Activity {

	/**
	 * Created and fetched in onCreate; CallBackClass.finish shows it when it is ready, and
	 * MyFullscreenListener finishes the activity once it is dismissed or clicked through.
	 */
	private GSFullscreenAd myFullscreenAd;
	
	/**
	 * Static, so it outlives the activity instance; STAT_DEFAULT means a fresh start, any other
	 * value makes onStart bring the game back paused and frozen.
	 */
	private static int rememberGameStatus;
	
	/**
	 * Handed to GameRenderer in the MyGLSurfaceView constructor; every view change is posted to
	 * rlRoot so it runs on the UI thread whichever thread makes the call.
	 */
	public class CallBackClass{
		

		public void spawnPause(){
			
			// Guard so repeated pause requests while a panel is already up do not restart the
			// appear animation.
			if(!somethingOnTop){
				
				// Set before posting, so a second call arriving before the runnable runs is
				// ignored.
				somethingOnTop = true;
				
				rlRoot.post(new Runnable(){
					public void run(){
						
						// Only rlMenu is made visible; the other panels keep whatever visibility
						// they had.
						rlMenu.setVisibility(View.VISIBLE);
						
						// Reset, attach, then start replays appear from its first frame on rlRoot,
						// which carries every panel; the same three steps are used wherever a
						// panel appears.
						appear.reset();
						rlRoot.setAnimation(appear);
						appear.start();			
					}

				});
			}
		}
		
		
		/**
		 * Unlike spawnPause there is no guard; freeze is set at once on the calling thread, before
		 * the panel is posted.
		 */
		public void spawnGameover(){
			
			somethingOnTop = true;
			Data.freeze = true;
			
			rlRoot.post(new Runnable() {
				
				@Override
				public void run() {
						
					// Entry 14 of the gameover array is the score label, followed by two spaces
					// and the score.
					goScoreSign.setText(getResources().getStringArray(R.array.gameover)[14]+"  "+ Data.myScore); 						
					String msg = "";
					
					// Picks a message by the first bound the score falls under; for example 60
					// fails below 50 and passes below 75, giving entry 5. Entries 1 and 9 wrap the
					// score between two strings. A score of 700 or more other than exactly 999
					// matches no branch, so msg stays empty and goText is blank.
					if(Data.myScore == 0)msg = getResources().getStringArray(R.array.gameover)[0]; 
					else if(Data.myScore < 10)msg = getResources().getStringArray(R.array.gameover)[1]+"  "+Data.myScore+getResources().getStringArray(R.array.gameover)[2]; 
					else if(Data.myScore < 20)msg = getResources().getStringArray(R.array.gameover)[3]; 
					else if(Data.myScore < 50)msg = getResources().getStringArray(R.array.gameover)[4]; 
					else if(Data.myScore < 75)msg = getResources().getStringArray(R.array.gameover)[5]; 
					else if(Data.myScore < 125)msg = getResources().getStringArray(R.array.gameover)[6]; 
					else if(Data.myScore < 175)msg = getResources().getStringArray(R.array.gameover)[7]; 
					else if(Data.myScore < 250)msg = getResources().getStringArray(R.array.gameover)[8]; 
					else if(Data.myScore < 350)msg = getResources().getStringArray(R.array.gameover)[9]+"  " +Data.myScore+getResources().getStringArray(R.array.gameover)[10]; 
					else if(Data.myScore < 700)msg = getResources().getStringArray(R.array.gameover)[11]; 
					else if(Data.myScore == 999)msg = getResources().getStringArray(R.array.gameover)[12]; 
					
					goText.setText(msg);
					Log.d("TMP", "4: " + Data.myScore);
					
					// The game-over buttons get their listener here rather than in loadListeners,
					// so they only respond after a game-over has been shown.
					goYes.setOnTouchListener(nbl);
					goNo.setOnTouchListener(nbl);
						
					rlGameOver.setVisibility(View.VISIBLE);
					
					appear.reset();
					rlRoot.setAnimation(appear);
					appear.start();			
					
					// Colours are set again on every game-over because the listener turns a
					// released button grey.
					goNo.setTextColor(Color.RED);
					goYes.setTextColor(0xff7ceb48);
					
				}
			});

		}
		
		/**
		 * Named like the activity method, so the activity is reached through GameActivity.this;
		 * with an ad ready the activity stays open until MyFullscreenListener finishes it.
		 */
		public void finish(){
			
			
			Log.d("AD", "about to display");
			if(myFullscreenAd.isAdReady()){
				myFullscreenAd.display();
				Log.d("AD", "displaying...");
			}
			else  GameActivity.this.finish();
			
		}

	

	}
	
	
/**
 * rlTrueRoot holds rlRoot and the banner; every other panel is a child of rlRoot so one animation
 * on rlRoot shows or hides them together.
 */
private RelativeLayout rlTrueRoot, rlRoot, rlMenu, rlOptions, rlHelp, rlExit, rlBackExit, rlRestart, rlGameOver;
    
    private AdView adView;

    
    /**
     * appear plays when a panel is shown; fade plays when panels close and its end listener acts
     * on exitFlag.
     */
    private Animation appear, fade;
    
    /**
     * Options seek bars; music, effects and opacity run 0 to 10, sensitivity 0 to 20.
     */
    private SeekBar oMusicSB, oEffectsSB, oSensSB, oOpacitySB;
    
    /**
     * Pause menu entries; restart is only added to the layout in single-player mode.
     */
    private TextView resume,restart, options, help, mainMenu; 

    private TextView oBack; 
    private TextView oSens, oMusic, oEffects, oOpacity;
    private TextView hText, hBack; 
    /**
     * e* belong to the main-menu exit question, b* to the back-key question, r* to the restart
     * question and go* to the game-over panel.
     */
    private TextView eText, eYes, eNo, bText, bYes, bNo; 
    private TextView rText, rYes, rNo; 
    private TextView  goText, goScoreSign, goYes, goNo; 

    private CheckBox oGravity, oGhost, oButtons;
    
    /**
     * Picks the colour of a pressed text; reseeded from System.nanoTime on each onStart.
     */
    private Random rand;

    private CheckBoxListener cbl;
    
    private SeekBarListener sbl;
    
    private NavigationButtonListener nbl;
    
    
    private ImageView logo;
    
	private MyGLSurfaceView mGLView; 

	/**
	 * Defaults, replaced in loadInterface before any view is built; interval is a margin in
	 * pixels.
	 */
	private int textSize = 23, interval = 20;
	
	private Typeface tf;

	private DisplayMetrics metrics;

	/**
	 * Read by the fade end listener: true finishes the activity, false only hides the panels.
	 */
	private boolean exitFlag;


	/**
	 * True while any panel is up; NavigationButtonListener ignores taps when it is false, and the
	 * GL view starts a swipe without asking the renderer when it is true.
	 */
	private boolean somethingOnTop = false;
	

	@Override
    public void onCreate(Bundle savedInstanceState){	
    	// Sets up the ad, screen metrics, status and animations; no views are built here, since
    	// onStart builds them every time.
    	Log.d("GAME", "onCreate");
        
    	// Each onCreate makes this activity's own myFullscreenAd, which CallBackClass.finish
    	// uses.
    	myFullscreenAd = new GSFullscreenAd(GameActivity.this);
    	myFullscreenAd.addListener(new MyFullscreenListener());
    	Log.d("AD", "allocated.");
    	
    	// A fetch is started only when no ad is ready yet.
    	if(!myFullscreenAd.isAdReady()){
        	Log.d("AD", "fetching...");
    		myFullscreenAd.fetch();
    	}
    	else Log.d("AD", "not Ready");
    	
        // The metrics must be filled before onStart creates MyGLSurfaceView, which divides by the
        // dpi values.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	Log.d("TMP", "w: " + metrics.widthPixels + " h: " + metrics.heightPixels + " xdpi: " + metrics.xdpi + " ydpi: " + metrics.ydpi);

        // A new instance also clears rememberGameStatus, so the following onStart does not force a
        // pause.
        Data.sGameStatus = Data.STAT_DEFAULT;
        rememberGameStatus = Data.STAT_DEFAULT;
        
        appear = AnimationUtils.loadAnimation(this, R.anim.appear);
        // Fill-after keeps the overlay at its final animated state instead of snapping back.
        appear.setFillAfter(true);

        fade = AnimationUtils.loadAnimation(this, R.anim.fade);
        fade.setFillAfter(true);
        fade.setAnimationListener(new Animation.AnimationListener() {
    		
    		public void onAnimationStart(Animation animation) {}
    		public void onAnimationRepeat(Animation animation) {}
    		
    		// With exitFlag set the activity finishes; otherwise the animation is detached and the
    		// sequence leaves rlRoot visible with every panel invisible, returning the screen to
    		// the game.
    		public void onAnimationEnd(Animation animation) {
    			
    			if(exitFlag){
    		    	finish();
    		        fade.reset();
    		        rlRoot.setAnimation(null);
    			}else{
    		        fade.reset();
    		        rlRoot.setAnimation(null);
    		        rlRoot.setVisibility(View.VISIBLE);
    		        rlMenu.setVisibility(View.INVISIBLE);
    		        rlOptions.setVisibility(View.INVISIBLE);
    		        rlHelp.setVisibility(View.INVISIBLE);
    		        rlExit.setVisibility(View.INVISIBLE); 
    		        rlBackExit.setVisibility(View.VISIBLE);
    		        rlRestart.setVisibility(View.INVISIBLE);
    		        rlGameOver.setVisibility(View.INVISIBLE);
    		        rlBackExit.setVisibility(View.INVISIBLE); 
    			}
    		}
    	});

        super.onCreate(savedInstanceState);
        
        
    }

	@Override
	protected void onStart() {

        // Rebuilds the GL view and the whole overlay on each start, so views from an earlier start
        // are replaced.
        Log.d("GAME", "onStart rememberGameStatus: " + rememberGameStatus);
        
		//just created or just on limbo
		if(rememberGameStatus != Data.STAT_DEFAULT){
			Data.sGameStatus = Data.STAT_PAUSED;
			Data.freeze = true;
		}
		else Data.freeze = false;
		
        mGLView = new MyGLSurfaceView(this);
        // setContentView replaces the content with the GL view; loadInterface then layers the
        // overlay on top with addContentView, so this order must be kept.
        setContentView(mGLView);
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        
        rand = new Random(System.nanoTime());
        
        loadInterface();

        super.onStart();
	}
	

	@Override
	protected void onStop() {

        Log.d("GAME", "onStop");

		super.onStop();
	}
	
	@Override
	protected void onResume(){
			
		Log.d("GAME", "onResume");
		
		// onPause always sets somethingOnTop, so after any pause the pause menu comes back with
		// the appear animation; on the first resume after creation it is false and nothing is
		// shown.
		if(somethingOnTop){
			Data.freeze = true;
        	rlRoot.setVisibility(View.VISIBLE);
        	rlMenu.setVisibility(View.VISIBLE);
			rlRoot.setAnimation(appear);
			appear.reset();
			appear.start();
		}
		
		// Paired with musicPause and mGLView.onPause in onPause.
		SoundDude.musicStart();
		mGLView.onResume();
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		Log.d("GAME", "onDestroy");
		
        // Destroy the AdView.
        if (adView != null) {
          adView.destroy();
        }
        
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
	
		Log.d("GAME", "onPause rememberGameStatus: " + rememberGameStatus);
		
		// The status is saved before being forced to paused; if it was STAT_DEFAULT it stays
		// default and the next onStart does not force a pause.
		rememberGameStatus = Data.sGameStatus;
		Data.sGameStatus = Data.STAT_PAUSED;
		Data.freeze = true;
		
		// Every pause, not only a confirmed exit, queues BT_EXIT, the same event eYes and bYes
		// send.
		Data.sBT_Working = false;
		
		somethingOnTop = true;
		
		// The sub-panels are hidden but rlMenu is not, so onResume can show the pause menu alone.
		rlOptions.setVisibility(View.INVISIBLE);
		rlHelp.setVisibility(View.INVISIBLE);
		rlExit.setVisibility(View.INVISIBLE); 
		rlBackExit.setVisibility(View.INVISIBLE);
		rlRestart.setVisibility(View.INVISIBLE);
		rlGameOver.setVisibility(View.INVISIBLE);
		
		BTCom.addEvent(BTCom.BT_EXIT);
		
		SoundDude.musicPause();
		mGLView.onPause();
		
		super.onPause();
	}

	/**
	 * Back opens the back-exit question and pauses the game; when that question is already on
	 * screen it returns false without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        	
        case KeyEvent.KEYCODE_BACK:
			// isShown is true only when rlBackExit and all its ancestors are visible.
			if(!rlBackExit.isShown()){
	
				// The game is paused through BTCom as well as locally through sGameStatus and
				// freeze.
				BTCom.addEvent(BTCom.BT_PAUSE);
	
				rlMenu.setVisibility(View.INVISIBLE);
		        rlOptions.setVisibility(View.INVISIBLE);
		        rlHelp.setVisibility(View.INVISIBLE);
		        rlExit.setVisibility(View.INVISIBLE); 
		        rlBackExit.setVisibility(View.VISIBLE);
		        rlRestart.setVisibility(View.INVISIBLE);
				rlGameOver.setVisibility(View.INVISIBLE);
			
				somethingOnTop = true;
				Data.freeze = true;
		        
		        // If the game is already paused, for example under the pause menu, RUNNING is
		        // remembered so that bNo resumes play instead of restoring the pause.
		        if(Data.sGameStatus == Data.STAT_PAUSED)rememberGameStatus = Data.STAT_RUNNING;
		        else rememberGameStatus = Data.sGameStatus;

				Data.sGameStatus = Data.STAT_PAUSED;
		        
		        rlBackExit.setVisibility(View.VISIBLE);

		        // Reset because a released button is left grey by the listener.
		        bNo.setTextColor(0xff7ceb48);
		        bYes.setTextColor(Color.RED);
		        
                // Restarts appear on rlRoot so the question fades in.
                appear.reset();
                rlRoot.setAnimation(appear);
                appear.start();
	
                return(true);
			}
			return false;
			 
        }
       
        // Every key other than back goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

	
	
	 /**
	  * Builds the overlay tree: rlTrueRoot fills the window, holding the banner at the bottom and
	  * rlRoot above it; the load methods then add each panel to rlRoot and loadListeners wires the
	  * taps.
	  */
	 private void loadInterface(){
	    	
	        rlRoot = new RelativeLayout(this);
	        rlRoot.setBackgroundColor(0x00000000);
	        // appear is attached here but only started when a panel is shown.
	        rlRoot.setAnimation(appear);
	        rlRoot.setVisibility(View.VISIBLE);
	        rlRoot.setGravity(Gravity.CENTER_VERTICAL);
	        
	        rlMenu = new RelativeLayout(this);
	        rlMenu.setVisibility(View.INVISIBLE);
	        
	        rlOptions = new RelativeLayout(this);
	        rlOptions.setVisibility(View.INVISIBLE);
	        
	        rlHelp = new RelativeLayout(this);
	        rlHelp.setVisibility(View.INVISIBLE);
	        
	        rlExit = new RelativeLayout(this);
	        rlExit.setVisibility(View.INVISIBLE);
	        
	        rlBackExit = new RelativeLayout(this);
	        rlBackExit.setVisibility(View.INVISIBLE);
	        
	        rlRestart = new RelativeLayout(this);
	        rlRestart.setVisibility(View.INVISIBLE);
	        
	        rlGameOver = new RelativeLayout(this);
	        rlGameOver.setVisibility(View.INVISIBLE);
	        
	        rlTrueRoot = new RelativeLayout(this);
	        
	        /** ALL LAYOUTS SHOULD BE STACKED ON RLROOT
	         *  SO THAT APPEAR/FADE EFFECT WOULD AFFECT ALL AT ONCE
	         *  */ 

	        
	        // Create the AdView and load the ad; the one from an earlier start is destroyed first.
	    	if (adView != null) adView.destroy();
	    	adView = new AdView(GameActivity.this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	    	// The id lets rlRoot's ABOVE rule below refer to the banner.
	    	adView.setId(9000);
	        RelativeLayout.LayoutParams rp_ba = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        rp_ba.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        rp_ba.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        rlTrueRoot.addView(adView, rp_ba);
	        
	        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        // rlRoot sits above the banner so the panels never cover it.
	        rlp.addRule(RelativeLayout.ABOVE, adView.getId());
	        rlTrueRoot.addView(rlRoot, rlp);
	    	
	    	AdRequest adRequest = new AdRequest();
	    	// The emulator is registered as a test device for the request.
	    	adRequest.addTestDevice(AdRequest.TEST_EMULATOR);      // Emulator
	    	adView.loadAd(adRequest);
	    	
	    	// Stacked over the GL view that onStart set as content.
	    	addContentView(rlTrueRoot, 
	    			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	        
			// The font is loaded from assets on every start and shared by all overlay texts.
			tf = Typeface.createFromAsset(getAssets(), "Impact.ttf");
			
			// Data.W below 20 gives text size 17 and margin 10; at 20 or above, 20 and 15.
			if(Data.W < 20f ){
				textSize = 17;
				interval = 10;	
			} else if(Data.W >= 20f) {
				textSize = 20;
				interval = 15;
			} else if(Data.W > 40f) {
				textSize = 40;
				interval = 30;
			}
			
	        // loadHelp reads adView's id, so the banner must be built first, and loadListeners
	        // needs every view made by these calls.
	        loadMenu();
	        loadOptions();
	        loadHelp();
	        loadExit();
	        loadBackExit();
	        loadRestart();
	        loadGameOver();
	        
	        loadListeners();
	    }
	 
	 
	    /**
	     * Centres a column in rlMenu: logo, resume, restart when single-player, options, help and
	     * main menu, each placed BELOW the previous one with an interval margin.
	     */
	    private void loadMenu(){
	    	
	        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        rp.addRule(RelativeLayout.CENTER_VERTICAL);
	        // Panel ids 501 to 507 and the item ids stay distinct across panels, because
	        // NavigationButtonListener routes taps by comparing ids and a duplicate would go to
	        // the first matching branch.
	        rlMenu.setId(501);
			rlRoot.addView(rlMenu, rp);
	        
	        // The logo box is Math.round(7f*Data.H) wide and Math.round(5f*Data.H) high.
	        RelativeLayout.LayoutParams lp_logo = new RelativeLayout.LayoutParams(Math.round(7f*Data.H), RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_logo.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp_logo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        lp_logo.height = Math.round(5f*Data.H);
	        logo = new ImageView(GameActivity.this);
	        logo.setImageResource(R.drawable.menu);
	        logo.setId(8);
			rlMenu.addView(logo, lp_logo);
			
	        RelativeLayout.LayoutParams lp_resume = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_resume.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp_resume.addRule(RelativeLayout.BELOW, logo.getId() );
	        lp_resume.topMargin = interval;
	        resume = new TextView(GameActivity.this);
	        resume.setTypeface(tf);
	        resume.setTextColor(0xffd9d9d9);
	        resume.setTextSize(textSize);
	        resume.setText(getResources().getStringArray(R.array.MainMenu)[7]);
	        resume.setId(1);
	        rlMenu.addView(resume, lp_resume);

	        RelativeLayout.LayoutParams lp_restart = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_restart.addRule(RelativeLayout.BELOW, resume.getId() );
	        lp_restart.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp_restart.topMargin = interval;
	        restart = new TextView(GameActivity.this);
	        restart.setTypeface(tf);
	        restart.setTextColor(0xffd9d9d9);
	        restart.setTextSize(textSize);
	        restart.setText(getResources().getStringArray(R.array.MainMenu)[8]);
	        restart.setId(2);
			RelativeLayout.LayoutParams lp_options; 

	        // Outside single-player mode restart is created but never added, and options is placed
	        // directly below resume.
	        if(Data.sGameMode == Data.SINGLE_PLAYER){

		        rlMenu.addView(restart, lp_restart);

		        lp_options = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        lp_options.addRule(RelativeLayout.BELOW, restart.getId() );
		        lp_options.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        lp_options.topMargin = interval; 

	        }
	        else{ 

		        lp_options = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        lp_options.addRule(RelativeLayout.BELOW, resume.getId() );
		        lp_options.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        lp_options.topMargin = interval;
	        }
	        
	        options = new TextView(GameActivity.this);
	        options.setTypeface(tf);
	        options.setTextColor(0xffd9d9d9);
	        options.setTextSize(textSize);
	        options.setText(getResources().getStringArray(R.array.MainMenu)[4]);
	        options.setId(3);
	        rlMenu.addView(options, lp_options);

	        RelativeLayout.LayoutParams lp_help = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_help.addRule(RelativeLayout.BELOW, options.getId() );
	        lp_help.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp_help.topMargin = interval;
	        help = new TextView(GameActivity.this);
	        help.setTypeface(tf);
	        help.setTextColor(0xffd9d9d9);
	        help.setTextSize(textSize);
	        help.setText(getResources().getStringArray(R.array.MainMenu)[5]);
	        help.setId(4);
	        rlMenu.addView(help, lp_help);
	         
	        RelativeLayout.LayoutParams lp_mainMenu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_mainMenu.addRule(RelativeLayout.BELOW, help.getId() );
	        lp_mainMenu.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp_mainMenu.topMargin = interval;
	        mainMenu = new TextView(GameActivity.this);
	        mainMenu.setTypeface(tf);
	        mainMenu.setTextColor(0xffd9d9d9);
	        mainMenu.setTextSize(textSize);
	        mainMenu.setText(getResources().getStringArray(R.array.MainMenu)[9]);
	        mainMenu.setId(5);
	        rlMenu.addView(mainMenu, lp_mainMenu);
	    }
	    
	    /**
	     * Builds rlOptions, 500 px wide: check boxes at the top, then opacity, music, effects and
	     * sensitivity labels each over a seek bar, and a back text pinned to the bottom left.
	     */
	    private void loadOptions(){
	    	

	        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(500, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        rp.addRule(RelativeLayout.CENTER_VERTICAL);
	        rlOptions.setId(502);
			rlRoot.addView(rlOptions, rp);
			
	        RelativeLayout.LayoutParams lp_gravity = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_gravity.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        lp_gravity.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        lp_gravity.leftMargin = interval;
	        lp_gravity.topMargin = interval;
	        oGravity = new CheckBox(GameActivity.this);
	        oGravity.setTypeface(tf);
	        oGravity.setTextColor(0xffd9d9d9);
	        oGravity.setTextSize(textSize);
	        // Each check box starts from its saved value in Prefs.
	        oGravity.setChecked(Prefs.gravity);
	        oGravity.setButtonDrawable(R.drawable.my_check_box);
	        oGravity.setText(getResources().getStringArray(R.array.Options)[2]);
	        oGravity.setId(41);
			RelativeLayout.LayoutParams lp_ghost;	        
	        // The gravity option appears only in single-player mode; otherwise ghost takes its
	        // top-left slot with the same margins.
	        if(Data.sGameMode == Data.SINGLE_PLAYER){

		        rlOptions.addView(oGravity, lp_gravity);
		        
		        lp_ghost = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        lp_ghost.addRule(RelativeLayout.BELOW, oGravity.getId() );
		        lp_ghost.addRule(RelativeLayout.ALIGN_LEFT, oGravity.getId() );
	        } else {

				lp_ghost = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp_ghost.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp_ghost.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		        lp_ghost.leftMargin = interval;
		        lp_ghost.topMargin = interval;
	        }
	        oGhost = new CheckBox(GameActivity.this);
	        oGhost.setTypeface(tf);
	        oGhost.setTextColor(0xffd9d9d9);
	        oGhost.setTextSize(textSize);
	        oGhost.setChecked(Prefs.ghost);
	        oGhost.setButtonDrawable(R.drawable.my_check_box);
	        oGhost.setText(getResources().getStringArray(R.array.Options)[8]);
	        oGhost.setId(42);
	        rlOptions.addView(oGhost, lp_ghost);
	        
	        RelativeLayout.LayoutParams lp_buttons = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_buttons.addRule(RelativeLayout.BELOW, oGhost.getId() );
	        lp_buttons.addRule(RelativeLayout.ALIGN_LEFT, oGhost.getId() );

	        oButtons = new CheckBox(GameActivity.this);
	        oButtons.setTypeface(tf);
	        oButtons.setTextColor(0xffd9d9d9);
	        oButtons.setTextSize(textSize);
	        oButtons.setChecked(Prefs.buttons);
	        oButtons.setButtonDrawable(R.drawable.my_check_box);
	        oButtons.setText(" " + getResources().getStringArray(R.array.Options)[13]);
	        oButtons.setId(10001);
	        rlOptions.addView(oButtons, lp_buttons);
	        
	        
	        RelativeLayout.LayoutParams lp_oOpacity = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_oOpacity.addRule(RelativeLayout.BELOW, oButtons.getId() );
	        lp_oOpacity.addRule(RelativeLayout.ALIGN_LEFT, oButtons.getId() );

	        oOpacity = new TextView(GameActivity.this);
	        oOpacity.setTypeface(tf);
	        oOpacity.setTextColor(0xffd9d9d9);
	        oOpacity.setTextSize(textSize);
	        oOpacity.setText(getResources().getStringArray(R.array.Options)[14]);
	        oOpacity.setId(10002);
	        rlOptions.addView(oOpacity, lp_oOpacity);


	    	// Progress drawable: a tiled grey layer under a green layer wrapped in a ClipDrawable
	    	// clipped from the left, so the green fills the share set by the bar; progress 4 of
	    	// max 10 shows 40% green.
	    	Drawable[] dA = new Drawable[2];

	        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brick_grey);
			BitmapDrawable bd_grey = new BitmapDrawable(myBitmap);
			bd_grey.setTileModeX(Shader.TileMode.REPEAT);
			bd_grey.setGravity(Gravity.FILL_VERTICAL);
			dA[0] = bd_grey;
			
			myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brick_green);
			BitmapDrawable bd_green = new BitmapDrawable(myBitmap);
			bd_green.setTileModeX(Shader.TileMode.REPEAT);
			bd_green.setGravity(Gravity.FILL_VERTICAL);
			dA[1] = new ClipDrawable(bd_green, Gravity.LEFT, ClipDrawable.HORIZONTAL);

			LayerDrawable layerDrawable_opacity = new LayerDrawable(dA);

			RelativeLayout.LayoutParams lp_oOpacitySB = 
				new RelativeLayout.LayoutParams(280, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_oOpacitySB.addRule(RelativeLayout.BELOW, oOpacity.getId() );
			lp_oOpacitySB.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp_oOpacitySB.topMargin = interval;
			// Bar size is fixed at 280 by 24 pixels, not scaled to the screen.
			lp_oOpacitySB.height = 24;
			lp_oOpacitySB.width = 280;
			oOpacitySB = new SeekBar(GameActivity.this, null, R.style.mySBStyle);
			oOpacitySB.setMax(10);
			// opacity is from 0 to 10 instead of 255
			
			oOpacitySB.setProgressDrawable(layerDrawable_opacity);
			oOpacitySB.setProgress(Prefs.opacity);
			// Secondary progress mirrors the saved value so both layers start at the same level.
			oOpacitySB.setSecondaryProgress(Prefs.opacity);
			oOpacitySB.setId(10003);
			// The thumb is replaced by the pixel drawable.
			oOpacitySB.setThumb(getResources().getDrawable(R.drawable.pixel));
	        rlOptions.addView(oOpacitySB, lp_oOpacitySB);

	        
	        
	        RelativeLayout.LayoutParams lp_oMusic = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_oMusic.addRule(RelativeLayout.BELOW, oOpacitySB.getId() );
	        lp_oMusic.addRule(RelativeLayout.ALIGN_LEFT, oOpacity.getId() );
	        lp_oMusic.topMargin = interval;
	        
	        oMusic = new TextView(GameActivity.this);
	        oMusic.setTypeface(tf);
	        oMusic.setTextColor(0xffd9d9d9);
	        oMusic.setTextSize(textSize);
	        oMusic.setText(getResources().getStringArray(R.array.Options)[9]);
	        oMusic.setId(43);
	        rlOptions.addView(oMusic, lp_oMusic);
	    	
	    	// Each bar gets its own drawables, since the clip level lives on the ClipDrawable and
	    	// a shared one would make two bars show the same fill.
	    	dA = new Drawable[2];

	        myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brick_grey);
			bd_grey = new BitmapDrawable(myBitmap);
			bd_grey.setTileModeX(Shader.TileMode.REPEAT);
			bd_grey.setGravity(Gravity.FILL_VERTICAL);
			dA[0] = bd_grey;
			
			myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brick_green);
			bd_green = new BitmapDrawable(myBitmap);
			bd_green.setTileModeX(Shader.TileMode.REPEAT);
			bd_green.setGravity(Gravity.FILL_VERTICAL);
			dA[1] = new ClipDrawable(bd_green, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			
			LayerDrawable layerDrawable_music = new LayerDrawable(dA);

			RelativeLayout.LayoutParams lp_oMusicSB = 
				new RelativeLayout.LayoutParams(280, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_oMusicSB.addRule(RelativeLayout.BELOW, oMusic.getId() );
			lp_oMusicSB.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp_oMusicSB.height = 24;
			lp_oMusicSB.width = 280;
			oMusicSB = new SeekBar(GameActivity.this, null, R.style.mySBStyle);
			oMusicSB.setMax(10);
			
			
			oMusicSB.setProgressDrawable(layerDrawable_music);
			oMusicSB.setProgress(Prefs.music);
			oMusicSB.setSecondaryProgress(Prefs.music);
			oMusicSB.setId(44);
			oMusicSB.setThumb(getResources().getDrawable(R.drawable.pixel));
	        rlOptions.addView(oMusicSB, lp_oMusicSB);


	        RelativeLayout.LayoutParams lp_oEffects = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_oEffects.addRule(RelativeLayout.BELOW, oMusicSB.getId() );
	        lp_oEffects.addRule(RelativeLayout.ALIGN_LEFT, oMusic.getId() );
	        lp_oEffects.rightMargin = interval;
	        lp_oEffects.topMargin = interval;

	        lp_oEffects.width = 280;
	        oEffects = new TextView(GameActivity.this);
	        oEffects.setTypeface(tf);
	        oEffects.setTextColor(0xffd9d9d9);
	        oEffects.setTextSize(textSize);
	        oEffects.setText(getResources().getStringArray(R.array.Options)[10]);
	        oEffects.setId(45);
	        rlOptions.addView(oEffects, lp_oEffects);

	        
	    	dA = new Drawable[2];

	        myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brick_grey);
			bd_grey = new BitmapDrawable(myBitmap);
			bd_grey.setTileModeX(Shader.TileMode.REPEAT);
			dA[0] = bd_grey;
			
			myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brick_green);
			bd_green = new BitmapDrawable(myBitmap);
			bd_green.setTileModeX(Shader.TileMode.REPEAT);
			bd_green.setGravity(Gravity.FILL_VERTICAL);
			dA[1] = new ClipDrawable(bd_green, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			
			LayerDrawable layerDrawable_effects = new LayerDrawable(dA);

			RelativeLayout.LayoutParams lp_oEffectsSB = 
				new RelativeLayout.LayoutParams(300, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_oEffectsSB.addRule(RelativeLayout.BELOW, oEffects.getId() );
			lp_oEffectsSB.addRule(RelativeLayout.ALIGN_LEFT, oMusicSB.getId() );
			lp_oEffectsSB.height = 24;
			lp_oEffectsSB.width = 280;
			oEffectsSB = new SeekBar(GameActivity.this);
			oEffectsSB.setMax(10);
			
			oEffectsSB.setProgressDrawable(layerDrawable_effects);
			oEffectsSB.setProgress(Prefs.effects);
			oEffectsSB.setSecondaryProgress(Prefs.effects);
			oEffectsSB.setId(46);
			oEffectsSB.setThumb(getResources().getDrawable(R.drawable.pixel));
	        rlOptions.addView(oEffectsSB, lp_oEffectsSB);
	        
	        
	        RelativeLayout.LayoutParams lp_oSens = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_oSens.addRule(RelativeLayout.BELOW, oEffectsSB.getId() );
	        lp_oSens.addRule(RelativeLayout.ALIGN_LEFT, oEffects.getId() );
	        lp_oSens.topMargin = interval;

	        oSens = new TextView(GameActivity.this);
	        oSens.setTypeface(tf);
	        oSens.setTextColor(0xffd9d9d9);
	        oSens.setTextSize(textSize);
	        oSens.setText(getResources().getStringArray(R.array.Options)[12]);
	        oSens.setId(47);
	        rlOptions.addView(oSens, lp_oSens);


	    	dA = new Drawable[2];

	        myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brick_grey);
			bd_grey = new BitmapDrawable(myBitmap);
			bd_grey.setTileModeX(Shader.TileMode.REPEAT);
			dA[0] = bd_grey;
			
			myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brick_green);
			bd_green = new BitmapDrawable(myBitmap);
			bd_green.setTileModeX(Shader.TileMode.REPEAT);
			bd_green.setGravity(Gravity.FILL_VERTICAL);
			dA[1] = new ClipDrawable(bd_green, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			
			LayerDrawable layerDrawable_sens = new LayerDrawable(dA);

			RelativeLayout.LayoutParams lp_oSensSB = 
				new RelativeLayout.LayoutParams(300, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_oSensSB.addRule(RelativeLayout.BELOW, oSens.getId() );
			lp_oSensSB.addRule(RelativeLayout.ALIGN_LEFT, oMusicSB.getId() );
			lp_oSensSB.height = 24;
			lp_oSensSB.width = 280;
			oSensSB = new SeekBar(GameActivity.this);
			// Sensitivity goes up to 20; the listener stores 1 when the bar reaches 0, because
			// updateSensitivity divides by the value.
			oSensSB.setMax(20);

			oSensSB.setProgressDrawable(layerDrawable_sens);
			oSensSB.setProgress(Prefs.sensitivity);
			oSensSB.setSecondaryProgress(Prefs.sensitivity);
			oSensSB.setId(48);
			oSensSB.setThumb(getResources().getDrawable(R.drawable.pixel));
	        rlOptions.addView(oSensSB, lp_oSensSB);


	        // Back sits at the bottom left with a doubled bottom margin, e.g. 30 px when interval
	        // is 15.
	        RelativeLayout.LayoutParams lp_oBack = new RelativeLayout.LayoutParams(300, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_oBack.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        lp_oBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        lp_oBack.leftMargin = interval;
	        lp_oBack.bottomMargin = interval*2;
	        
	        oBack = new TextView(GameActivity.this);
	        oBack.setTypeface(tf);
	        oBack.setTextColor(0xffd9d9d9);
	        oBack.setTextSize(textSize);
	        oBack.setText(" " + getResources().getString(R.string.back));
	        oBack.setId(49);
	        rlOptions.addView(oBack, lp_oBack);
	    }  
	    
	    /**
	     * Help is one centred text block from the help string with a back text at the bottom left.
	     */
	    private void loadHelp(){
	    	
	        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        rp.addRule(RelativeLayout.CENTER_VERTICAL);
	        rp.addRule(RelativeLayout.ABOVE, adView.getId());
	        rlHelp.setId(503);
			rlRoot.addView(rlHelp, rp);
	        
	        RelativeLayout.LayoutParams lp_hText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_hText.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp_hText.addRule(RelativeLayout.CENTER_VERTICAL);
	        lp_hText.leftMargin = interval;
	        lp_hText.topMargin = interval;
	        hText = new TextView(GameActivity.this);
	        hText.setTypeface(tf);
	        hText.setTextColor(0xffd9d9d9);
	        hText.setTextSize(textSize);
	        hText.setText(getResources().getString(R.string.help));
	        hText.setId(61);
	        rlHelp.addView(hText, lp_hText);
	        
	        RelativeLayout.LayoutParams lp_hBack = new RelativeLayout.LayoutParams(300, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_hBack.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        lp_hBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        lp_hBack.leftMargin = interval;
	        lp_hBack.bottomMargin = interval*2;
	        hBack = new TextView(GameActivity.this);
	        hBack.setTypeface(tf);
	        hBack.setTextColor(0xffd9d9d9);
	        hBack.setTextSize(textSize);
	        hBack.setText(" " + getResources().getString(R.string.back));
	        hBack.setId(62);
	        rlHelp.addView(hBack, lp_hBack);
	    }  
	    
	    /**
	     * Exit question panel: question text centred, yes on the left in red and no on the right
	     * in green, both indented by five intervals.
	     */
	    private void loadExit(){
	    	
	        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        rp.addRule(RelativeLayout.CENTER_VERTICAL);
	        rlExit.setId(504);
			rlRoot.addView(rlExit, rp);
	        
	        RelativeLayout.LayoutParams lp_eText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_eText.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp_eText.addRule(RelativeLayout.CENTER_VERTICAL);
	        lp_eText.leftMargin = interval;
	        eText = new TextView(GameActivity.this);
	        eText.setTypeface(tf);
	        eText.setTextColor(0xffd9d9d9);
	        eText.setTextSize(textSize);
	        eText.setText(getResources().getStringArray(R.array.Questions)[1]);
	        eText.setId(100);
	        rlExit.addView(eText, lp_eText);
	        
	        RelativeLayout.LayoutParams lp_eYes = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_eYes.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        lp_eYes.addRule(RelativeLayout.BELOW, eText.getId());
	        lp_eYes.leftMargin = interval*5;
	        lp_eYes.topMargin = interval;
	        eYes = new TextView(GameActivity.this);
	        eYes.setTypeface(tf);
	        eYes.setTextColor(Color.RED);
	        eYes.setTextSize(textSize);
	        eYes.setText(getResources().getString(R.string.yes));
	        eYes.setId(101);
	        rlExit.addView(eYes, lp_eYes);
	        
	        RelativeLayout.LayoutParams lp_eNo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_eNo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        lp_eNo.addRule(RelativeLayout.BELOW, eText.getId());
	        lp_eNo.rightMargin = interval*5;
	        lp_eNo.topMargin = interval;
	        eNo = new TextView(GameActivity.this);
	        eNo.setTypeface(tf);
	        eNo.setTextColor(0xff7ceb48);
	        eNo.setTextSize(textSize);
	        eNo.setText(getResources().getString(R.string.no));
	        eNo.setId(102);
	        rlExit.addView(eNo, lp_eNo);
	    }  
	    
	    /**
	     * Same layout and question text as the exit panel, shown from the back key instead of the
	     * menu.
	     */
	    private void loadBackExit(){
	    	
	        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        rp.addRule(RelativeLayout.CENTER_VERTICAL);
	        rlBackExit.setId(505);
			rlRoot.addView(rlBackExit, rp);
	        
	        RelativeLayout.LayoutParams lp_bText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_bText.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp_bText.addRule(RelativeLayout.CENTER_VERTICAL);
	        lp_bText.leftMargin = interval;
	        bText = new TextView(GameActivity.this);
	        bText.setTypeface(tf);
	        bText.setTextColor(0xffd9d9d9);
	        bText.setTextSize(textSize);
	        bText.setText(getResources().getStringArray(R.array.Questions)[1]);
	        bText.setId(300);
	        rlBackExit.addView(bText, lp_bText);
	        
	        RelativeLayout.LayoutParams lp_bYes = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_bYes.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        lp_bYes.addRule(RelativeLayout.BELOW, bText.getId());
	        lp_bYes.leftMargin = interval*5;
	        lp_bYes.topMargin = interval;
	        bYes = new TextView(GameActivity.this);
	        bYes.setTypeface(tf);
	        bYes.setTextColor(Color.RED);
	        bYes.setTextSize(textSize);
	        bYes.setText(getResources().getString(R.string.yes));
	        bYes.setId(301);
	        rlBackExit.addView(bYes, lp_bYes);
	        
	        RelativeLayout.LayoutParams lp_bNo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_bNo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        lp_bNo.addRule(RelativeLayout.BELOW, bText.getId());
	        lp_bNo.rightMargin = interval*5;
	        lp_bNo.topMargin = interval;
	        bNo = new TextView(GameActivity.this);
	        bNo.setTypeface(tf);
	        bNo.setTextColor(0xff7ceb48);
	        bNo.setTextSize(textSize);
	        bNo.setText(getResources().getString(R.string.no));
	        bNo.setId(302);
	        rlBackExit.addView(bNo, lp_bNo);
	    }
	    
	    /**
	     * Restart question panel laid out like the exit panel, using Questions entry 2.
	     */
	    private void loadRestart(){
	     
	    	RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        rp.addRule(RelativeLayout.CENTER_VERTICAL);
	        rlRestart.setId(506);
	        rlRestart.setGravity(Gravity.CENTER_VERTICAL);
			rlRoot.addView(rlRestart, rp);
	        
	        RelativeLayout.LayoutParams lp_restartText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_restartText.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp_restartText.addRule(RelativeLayout.CENTER_VERTICAL);
	        lp_restartText.leftMargin = interval;
	        rText = new TextView(GameActivity.this);
	        rText.setTypeface(tf);
	        rText.setTextColor(0xffd9d9d9);
	        rText.setTextSize(textSize);
	        rText.setText(getResources().getStringArray(R.array.Questions)[2]);
	        rText.setId(200);
	        rlRestart.addView(rText, lp_restartText);
	        
	        RelativeLayout.LayoutParams lp_rYes = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_rYes.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        lp_rYes.addRule(RelativeLayout.BELOW, rText.getId());
	        lp_rYes.leftMargin = interval*5;
	        lp_rYes.topMargin = interval;
	        rYes = new TextView(GameActivity.this);
	        rYes.setTypeface(tf);
	        rYes.setTextColor(Color.RED);
	        rYes.setTextSize(textSize);
	        rYes.setText(getResources().getString(R.string.yes));
	        rYes.setId(201);
	        rlRestart.addView(rYes, lp_rYes);
	         
	        RelativeLayout.LayoutParams lp_rNo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_rNo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        lp_rNo.addRule(RelativeLayout.BELOW, rText.getId());
	        lp_rNo.rightMargin = interval*5;
	        lp_rNo.topMargin = interval;
	        rNo = new TextView(GameActivity.this);
	        rNo.setTypeface(tf);
	        rNo.setTextColor(0xff7ceb48);
	        rNo.setTextSize(textSize);
	        rNo.setText(getResources().getString(R.string.no));
	        rNo.setId(202);
	        rlRestart.addView(rNo, lp_rNo);

	        
	    } 
	    
	    /**
	     * Game-over panel: score line, message and yes/no; spawnGameover rewrites the texts each
	     * time it is shown, and here yes is green and no red.
	     */
	    private void loadGameOver(){
	     
	    	RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        rp.addRule(RelativeLayout.CENTER_VERTICAL);
	        rlGameOver.setId(507);
	        rlGameOver.setGravity(Gravity.CENTER);
			rlRoot.addView(rlGameOver, rp);
	        
	        RelativeLayout.LayoutParams lp_goScoreSign = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_goScoreSign.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp_goScoreSign.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        // Pushes the score line down by fifteen intervals, e.g. 225 px when interval is 15.
	        lp_goScoreSign.topMargin = interval*15;
	        goScoreSign = new TextView(GameActivity.this);
	        goScoreSign.setTypeface(tf);
	        goScoreSign.setTextColor(0xffd9d9d9);
	        goScoreSign.setTextSize(textSize);
	        goScoreSign.setGravity(Gravity.CENTER);
	        // Initial text only; spawnGameover replaces it with the current score.
	        goScoreSign.setText(getResources().getStringArray(R.array.gameover)[14]+Data.myScore);
	        goScoreSign.setId(20);
	        rlGameOver.addView(goScoreSign, lp_goScoreSign);
	        
	        RelativeLayout.LayoutParams lp_goText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_goText.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp_goText.addRule(RelativeLayout.BELOW, goScoreSign.getId());
	        lp_goText.topMargin = interval*2;
	        goText = new TextView(GameActivity.this);
	        goText.setTypeface(tf);
	        goText.setTextColor(0xffd9d9d9);
	        goText.setTextSize(textSize);
	        goText.setId(22);
	        rlGameOver.addView(goText, lp_goText);
	        
	        RelativeLayout.LayoutParams lp_goYes = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_goYes.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        lp_goYes.addRule(RelativeLayout.BELOW, goText.getId());
	        lp_goYes.leftMargin = interval*5;
	        lp_goYes.topMargin = interval;
	        goYes = new TextView(GameActivity.this);
	        goYes.setTypeface(tf);
	        goYes.setTextColor(0xff7ceb48);
	        goYes.setTextSize(textSize);
	        goYes.setText(getResources().getString(R.string.yes));
	        goYes.setId(23);
	        rlGameOver.addView(goYes, lp_goYes);
	         
	        RelativeLayout.LayoutParams lp_goNo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp_goNo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        lp_goNo.addRule(RelativeLayout.BELOW, goText.getId());
	        lp_goNo.rightMargin = interval*5;
	        lp_goNo.topMargin = interval;
	        goNo = new TextView(GameActivity.this);
	        goNo.setTypeface(tf);
	        goNo.setTextColor(Color.RED);
	        goNo.setTextSize(textSize);
	        goNo.setText(getResources().getString(R.string.no));
	        goNo.setId(24);
	        rlGameOver.addView(goNo, lp_goNo);
	        

	        
	    } 
	    
	    
	    /**
	     * One NavigationButtonListener serves every tap-able text, one SeekBarListener every bar
	     * and one CheckBoxListener every box; each tells views apart by id.
	     */
	    private void loadListeners(){
	    	
	        nbl = new NavigationButtonListener();
	        eYes.setOnTouchListener(nbl);
	    	eNo.setOnTouchListener(nbl);
	        resume.setOnTouchListener(nbl);
	        options.setOnTouchListener(nbl);
	        help.setOnTouchListener(nbl);
	        mainMenu.setOnTouchListener(nbl);
	        oBack.setOnTouchListener(nbl);
	        hBack.setOnTouchListener(nbl);
	        rYes.setOnTouchListener(nbl);
	        rNo.setOnTouchListener(nbl);
	        
	        eYes.setOnTouchListener(nbl);
	        eNo.setOnTouchListener(nbl);
	        
	        bYes.setOnTouchListener(nbl);
	        bNo.setOnTouchListener(nbl);
	        
	        
	        sbl = new SeekBarListener();
	        
	        oMusicSB.setOnSeekBarChangeListener(sbl);
	        oEffectsSB.setOnSeekBarChangeListener(sbl);
	        oSensSB.setOnSeekBarChangeListener(sbl);
	        oOpacitySB.setOnSeekBarChangeListener(sbl);
	        
	        cbl  = new CheckBoxListener();
	        
	        oGhost.setOnCheckedChangeListener(cbl);
	        oButtons.setOnCheckedChangeListener(cbl);
	        
	        // restart and oGravity are only in the layout in single-player mode, so they only get
	        // listeners then; goYes and goNo are wired in spawnGameover.
	        if(Data.sGameMode == Data.SINGLE_PLAYER){
		        restart.setOnTouchListener(nbl);
		        oGravity.setOnCheckedChangeListener(cbl);
	        }
	    }
	    

	    /**
	     * Completes CallBackClass.finish: a click-through or dismissal finishes the activity,
	     * while a failed fetch only logs, leaving finish to close the activity directly when no ad
	     * is ready.
	     */
	    private class MyFullscreenListener implements GSAdListener{

			public void onFailedToFetchAd(GSAd ad, GSAdErrorCode error) {
				Log.d("AD", "error: " + error.toString());
			}

			@Override
			public void onAdClickthrough(GSAd ad) {
				Log.d("AD", "klick");
				finish();
			}

			@Override
			public void onAdDismissal(GSAd ad) {
				finish();
			}

			@Override
			public void onFetchedAd(GSAd ad) {
				Log.d("AD", "fetched");
			}
	    	
	    }
	    
		/**
		 * The GL view: an RGBA 8888 surface drawn by GameRenderer, which turns swipes measured in
		 * inches into renderer commands for the falling piece.
		 */
		private class MyGLSurfaceView extends GLSurfaceView { 

		    public GameRenderer renderer;
		    
			private float Winch, Hinch, DataWinch, DataHinch;
			/**
			 * Positions are in inches; startX and startY anchor the current swipe and move forward
			 * after each step that triggers an action.
			 */
			private float previousY, previousX, deltaY, deltaX, offsetStepY;
			private float startX, startY, dropLimitY, slowDownLimitY, dpi, touchArea, speedUpLimitY;
			
			
			/**
			 * Per-gesture flags: somethingHappened blocks the tap-to-spin, touch marks a swipe
			 * being tracked, goesFullSpeed records that speedUp was sent.
			 */
			private boolean somethingHappened, touch, goesFullSpeed;
			
		    public MyGLSurfaceView(Context context){
		    	
		        super(context);

		        // Eight bits for each colour and alpha channel with no depth or stencil buffer,
		        // matched by the holder format.
		        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		        getHolder().setFormat(PixelFormat.RGBA_8888);
		        
		        // The renderer gets a fresh CallBackClass so it can open the pause and game-over
		        // panels.
		        renderer = new GameRenderer(context, new CallBackClass());
		        setRenderer(renderer);

		        requestFocus();
		        setFocusableInTouchMode(true);
        
		        // Screen size in inches, from pixels divided by dots per inch.
		        Winch = metrics.widthPixels/metrics.xdpi;
		        Hinch = metrics.heightPixels/metrics.ydpi; 

		        // A release within 0.3 inch of the press on both axes counts as a tap.
		        touchArea = .3f;
		        updateSensitivity();
		    }
		    
		    /**
		     * Thresholds, in inches, scale inversely with Prefs.sensitivity; at 10 they are drop
		     * -0.2, slow-down 0.02, speed-up -0.1 and side step 0.1, and at 20 all are halved.
		     * Float division by 0 would give infinities, so the seek bar listener never stores 0.
		     */
		    public void updateSensitivity(){
		    	
		    	dropLimitY = -0.2f/ Prefs.sensitivity*10f;
		        slowDownLimitY = 0.02f/Prefs.sensitivity*10f;
		        speedUpLimitY = -0.1f/Prefs.sensitivity*10f;
		        offsetStepY = 0.1f/ Prefs.sensitivity*10f;
		    }

		    @Override 
		    public boolean onTouchEvent(MotionEvent event){
		    	
		    	// touches the menu overlay does not consume steer the falling piece
		    	if(!rlRoot.dispatchTouchEvent(event)){
		    	
			    	float currentXpx = event.getX();
			        float currentYpx = event.getY();
		    		
			        // Dividing by dpi makes every threshold a physical distance, the same on any
			        // screen density.
			        float currentX = currentXpx/metrics.xdpi;
			        float currentY = currentYpx/metrics.ydpi;
			        
			        float dx, dy, currentStepX, currentStepY; 
			        
			        // Measured from the anchor, with y growing downward, so a negative dy means
			        // the finger moved down.
			        dx = startX - currentX; 
			        dy = startY - currentY; 
		    		
			        deltaX = dx; 
			        deltaY = dy; 
		    		
				    switch (event.getAction()) { 
				    
				        case MotionEvent.ACTION_DOWN: 
				            // A swipe is tracked only when the on-screen buttons option is off and
				            // either a panel is up or the renderer declines the press; with a
				            // panel up the renderer's touch is not called at all.
				            if((somethingOnTop || !renderer.touch(currentXpx, currentYpx, MotionEvent.ACTION_DOWN)) && !Prefs.buttons) {
				            	
				            	touch = true;
				            	
				            	renderer.newTouch();
				            	
			            		startX = currentX; 
				            	startY = currentY; 
			            		
				            }
				            else touch = false;
				            
			            	// Reset on every press so flags from the last gesture do not carry
			            	// over.
			            	goesFullSpeed = false;
			            	somethingHappened = false;

				        	break;
				        case MotionEvent.ACTION_MOVE:
				        	
				        	// The renderer sees every move, whether or not a swipe is tracked.
				        	renderer.touch(currentXpx, currentYpx, MotionEvent.ACTION_MOVE);

				        	if(touch){

				        		currentStepX = previousX - currentX; 
				        		currentStepY = previousY - currentY; 
				        		
				        		// The larger axis of the last step decides whether the move is
				        		// read as vertical or sideways.
				        		if(Math.abs(currentStepY) > Math.abs(currentStepX)){

				        			// Speeds up once per gesture when the finger is more than the
				        			// speed-up limit below the anchor; at sensitivity 10 that is
				        			// 0.1 inch. The anchor then moves, so the drop check on
				        			// release measures from this point.
				        			if(!goesFullSpeed && dy < speedUpLimitY){
				        				
				            			somethingHappened = true; 

				            			renderer.speedUp();
				            			startY = currentY;
				            			goesFullSpeed = true;
				            		} 
				            		
				            		// A vertical step shorter than the slow-down limit means the
				            		// finger has nearly stopped, so full speed is dropped.
				            		if(Math.abs(currentStepY) < slowDownLimitY && goesFullSpeed){

					        			renderer.slowDown();
				            			goesFullSpeed = false;
				            		}

				        		}else{
				            		
				            		// Whole side steps, truncated toward zero, positive to the
				            		// right; at sensitivity 10 a 0.25 inch move right gives dx
				            		// -0.25 and offset 2, and the new anchor drops the leftover
				            		// 0.05 inch.
				            		int offset = (int)(-(dx/offsetStepY));
				            		
				            		if(offset!=0){
				            			somethingHappened = true; 
				            			
				            			renderer.moveAside(offset);
				                		startX = currentX;
				            		}
				        		}

				        		previousX = currentX;
				        		previousY = currentY;
				        		
				        	}

				            break;

				        case MotionEvent.ACTION_UP:
				        	
				        	renderer.touch(currentXpx, currentYpx, MotionEvent.ACTION_UP);
				        	
				        	if(touch){
					            // No action during the gesture and a release within touchArea of
					            // the press counts as a tap and spins the piece.
					            if(!somethingHappened && Math.abs(dx) < touchArea && Math.abs(dy) < touchArea){
			            			renderer.spinRight();
					            }
					            // After a speed-up, a release more than the drop limit below the
					            // speed-up point drops the piece; at sensitivity 10 that is 0.2
					            // inch.
					            if(goesFullSpeed && dy < dropLimitY){
					            	
					            	renderer.drop(); 
					            	touch = false;
					            }
					            
				            	// Every tracked gesture ends with slowDown, even after a drop.
				            	renderer.slowDown();
						    	touch = false;

				        	}
				        	deltaY = 0; 
				        	deltaX = 0; 
				        	
				        	break;

				        default: break; 
				    } 
				    
			    	previousX = currentX;
		    		previousY = currentY;
		    	}
			    	
				// Always true, so the view keeps getting the rest of each gesture whoever handled
				// the press.
				return true; 
			} 
		}
		
		/**
		 * Saves each toggle to Prefs; gravity is also copied into Data.gravity.
		 */
		private class CheckBoxListener implements CheckBox.OnCheckedChangeListener{
	    	
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				int id = buttonView.getId();
				
				if(id == oGravity.getId()){
					Prefs.setGravity(isChecked);
			        Data.gravity = Prefs.gravity; // sync
			        
				}else if(id == oGhost.getId()){
					Prefs.setGhost(isChecked);
				}else if(id == oButtons.getId()){
					Prefs.setButtons(isChecked);	
				}
			}
		}
		
		/**
		 * Only user moves are acted on, so the setProgress calls in loadOptions change nothing.
		 */
		private class SeekBarListener implements SeekBar.OnSeekBarChangeListener{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
	    	
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
	    	
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				

			if(fromUser){
				
				int id = seekBar.getId();

				if(id == oMusicSB.getId()){

					Prefs.setMusic(progress);
					// Volume is updated at once; the effects bar also plays a test sound at the
					// new level.
					SoundDude.updateVolume();
					
				}else if(id == oEffectsSB.getId()){
					Prefs.setEffects(progress);
					SoundDude.updateVolume();
					SoundDude.volumeTestSound();
					
				}else if(id == oSensSB.getId()){
					
					// 0 is stored as 1, although the bar itself still shows 0.
					progress = (progress == 0 ? 1 : progress);
					Prefs.setSensitivity(progress);
					
					// Recomputes the swipe thresholds at once, so the new sensitivity applies to
					// the next gesture.
					mGLView.updateSensitivity();
					
				}else if(id == oOpacitySB.getId()){
					Prefs.setOpacity(progress);

				}
	    	}
			
			}
		}
		
		/**
		 * Handles taps on the overlay texts only while a panel is up; a press takes a random
		 * colour, a release returns it to grey and runs the action picked by the view's id.
		 */
		private class NavigationButtonListener implements View.OnTouchListener{

			public boolean onTouch(View v, MotionEvent event) {

				boolean consumed = false ; 
				
				// Returning false with no panel up lets the press through rlRoot, so
				// MyGLSurfaceView treats it as a swipe.
				if(!somethingOnTop)return consumed;
				
				consumed = true;
				
				int action = event.getAction();
				int id = v.getId();
				
				switch (action) {
				
				    case MotionEvent.ACTION_DOWN: 
				    	 ((TextView)v).setTextColor(Data.sColors[rand.nextInt(7)+1]);
				         break;
				    case MotionEvent.ACTION_UP:
				  
				    	 ((TextView)v).setTextColor(0xffd9d9d9);
			        	 
			        	Log.d("TMP", "id: " + v.getId());
			        	
		                // Reset on each release and started again after the branch runs.
		                appear.reset();

			        	// Resume closes the overlay: the fade ends with every panel hidden, the
			        	// game runs and unfreezes, and BTCom is told to unpause.
			        	if(id == resume.getId()){

		                	SoundDude.menuSound();

		                	rlRoot.setAnimation(fade);
		            		exitFlag = false;
		            		fade.start();
			        		rlMenu.setVisibility(View.INVISIBLE);
		    		        Data.sGameStatus = Data.STAT_RUNNING;
		    		        Data.freeze = false;
		    		        somethingOnTop = false;
		    		        
		    		        BTCom.addEvent(BTCom.BT_UNPAUSE);

			        	}else if(id == restart.getId()){
			        		
			        		SoundDude.backSound();

			        		// Colours are reset before the question shows, since the last release
			        		// left them grey.
			        		rYes.setTextColor(Color.RED);
			        		rNo.setTextColor(0xff7ceb48);
			        		
			        		rlMenu.setVisibility(View.INVISIBLE);
			        		rlRestart.setVisibility(View.VISIBLE);

			        	}else if(id == options.getId()){
			        		
			        		SoundDude.menuSound();

			        		rlMenu.setVisibility(View.INVISIBLE);
			        		rlOptions.setVisibility(View.VISIBLE);

			        	}else if(id == help.getId()){
			        		
			        		SoundDude.menuSound();

			        		rlMenu.setVisibility(View.INVISIBLE);
			        		rlHelp.setVisibility(View.VISIBLE);
			        		
			        	}else if(id == mainMenu.getId()){
				        	
			        		SoundDude.backSound();

			        		Log.d("TMP", "mainMenu");
			        		rlMenu.setVisibility(View.INVISIBLE);
			        		rlExit.setVisibility(View.VISIBLE);
			        		
			        	}else if(id == oBack.getId()){
			        		
			        		SoundDude.backSound();

			        		rlOptions.setVisibility(View.INVISIBLE);
			        		rlMenu.setVisibility(View.VISIBLE);
		
			        	}else if(id == hBack.getId()){
			        		
			        		SoundDude.backSound();

			        		rlHelp.setVisibility(View.INVISIBLE);
			        		rlMenu.setVisibility(View.VISIBLE);
			        		
			        	}else if(id == eNo.getId()){
		
			        		Log.d("TMP", "eNo");
			        		
			        		eNo.setTextColor(0xff7ceb48);
			        		SoundDude.menuSound();

			        		rlExit.setVisibility(View.INVISIBLE);
			        		rlMenu.setVisibility(View.VISIBLE);
			        		
			        	}else if(id == eYes.getId()){
			        		
			        		SoundDude.backSound();
			        		Log.d("TMP", "eYes");

			        		// rememberGameStatus goes back to default so the next start is fresh;
			        		// exitFlag makes the fade end finish the activity.
			        		somethingOnTop = false; 
			        		
				        	rememberGameStatus = Data.STAT_DEFAULT;
				        	rlExit.setVisibility(View.INVISIBLE);
				
							rlRoot.setAnimation(fade);
				            exitFlag = true;
				            
							BTCom.addEvent(BTCom.BT_EXIT);
				            fade.start();
				            
			        	}else if(id == rNo.getId()){
			        		
			        		eNo.setTextColor(0xff7ceb48);
			        		SoundDude.menuSound();

			        		rlRestart.setVisibility(View.INVISIBLE);
			        		rlMenu.setVisibility(View.VISIBLE);
			        		
			        	}else if(id == rYes.getId()){
			        		
			        		SoundDude.backSound();

			        		somethingOnTop = false; 
			        		
				        	// Restart sets STAT_WAITING and unfreezes; the fade then hides every
				        	// panel.
				        	Data.sGameStatus = Data.STAT_WAITING;
				        	Data.freeze = false;
				        	rlRestart.setVisibility(View.INVISIBLE);
				
				            rlRoot.setAnimation(fade);
				            exitFlag = false;
				            fade.start();
				            
			        	}else if(id == bNo.getId()){
			        		
			        		eNo.setTextColor(0xff7ceb48);
			        		SoundDude.menuSound();

			        		rlRoot.setAnimation(fade);
			            	exitFlag = false;
			            	fade.start();

			        		rlBackExit.setVisibility(View.INVISIBLE);
			        		// Restores the status saved when back was pressed, RUNNING if the game
			        		// was already paused, and unpauses through BTCom.
			        		Data.sGameStatus = rememberGameStatus;
			        		Data.freeze = false;
			        		somethingOnTop = false; 
			        		
			        		BTCom.addEvent(BTCom.BT_UNPAUSE);

			        	}else if(id == bYes.getId()){
			        		
			        		Log.d("TMP", "bYes");
			        		SoundDude.backSound();

			        		somethingOnTop = false; 

				        	// Leaves like eYes: status reset, BT_EXIT queued and the fade
				        	// finishing the activity.
				        	rememberGameStatus = Data.STAT_DEFAULT;
				        	rlExit.setVisibility(View.INVISIBLE);
				
				            rlRoot.setAnimation(fade);
				            exitFlag = true;
				            
							BTCom.addEvent(BTCom.BT_EXIT);

				            fade.start();
				            
			        	}else if(id == goYes.getId()){
			        		
			        		// A score of exactly 999 keeps the panel up and shows gameover entry
			        		// 13 instead of starting over.
			        		if(Data.myScore == 999){
			        			
				        		goText.setText(getResources().getStringArray(R.array.gameover)[13]); 

			        		}else{
			        			
			        			SoundDude.backSound();

			        			somethingOnTop = false; 
				        		
					        	// Otherwise starts a new game the same way as rYes.
					        	Data.sGameStatus = Data.STAT_WAITING;
					        	Data.freeze = false;
					        	rlGameOver.setVisibility(View.INVISIBLE);
					
					            rlRoot.setAnimation(fade);
					            exitFlag = false;
					            fade.start();
			        		}
			        		
			        	}else if(id == goNo.getId()){
			        		
			        		SoundDude.backSound();

			        		somethingOnTop = false; 
			        		
				        	// Ends the session: the fade with exitFlag set finishes the activity.
				        	rememberGameStatus = Data.STAT_DEFAULT;
				        	rlGameOver.setVisibility(View.INVISIBLE);
				
				            rlRoot.setAnimation(fade);
				            exitFlag = true;
				            fade.start();

			        	}

			        	appear.start();

				    	break; 
				    }
		
				// true once a panel is up, so rlRoot reports the touch as handled and the GL view
				// does not steer with it.
				return consumed;
			}
			
		}

}

/*
 * Holds every texture, sprite region, animation, font, sound and the music as static fields, and
 * manages loading, playing and releasing them. loadLoadingAssets records the Game and loads the
 * splash texture on its own. loadAssets picks full or half-size art from the heap limit and
 * creates the textures and audio. loadSprites must follow it: it loads those textures and cuts
 * every sprite, using the scale and sizeSuffix that loadAssets set. Sounds go through playSound or
 * playSoundAtVolume, which check GameData.soundEnabled and play on a background thread.
 * releaseAssets stops the music and disposes the textures and the music.
 */
package game.sprites;

import framework.Game;

import android.os.Handler;
import android.os.Looper;

import com.bravevan.kanche.MainActivity;
import com.bravevan.kanche.GameData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import audio.Music;
import audio.Sound;

import graphics.Animation;
import graphics.BitmapFont;
import graphics.Sprite;
import graphics.Texture;

/**
 * Every member is static, so the assets are shared by the whole process. Each call to a load
 * method overwrites the references left by the previous call.
 */
public class GameAssets {

	/**
	 * Set by loadLoadingAssets; nothing else in this class reads it.
	 */
	public static Game gameInstance; 
	/**
	 * Either 1 or, after loadAssets finds a heap under 128 MB, 0.5. loadSprites multiplies every
	 * myItemsTexture and handsTexture coordinate by it, so 1330 becomes 665 at half size.
	 * itemsTexture coordinates are not scaled, because that file name never takes the size suffix.
	 */
	static float scale = 1;
	public static Sprite squareIcon;
	public static Sprite largeBadge;
	public static Sprite wallTileAlt;
	public static Sprite emblem;
	public static Sprite thinBar;
	public static Sprite fadeSprite;
	public static Sprite exitButton;
	public static Sprite settingsIcon;
	public static Sprite menuButton;
	public static Sprite marbleBall;
	public static Sprite boardFrame;
	public static Sprite soundToggle;
	public static Sprite soundButtonRight;
	public static Sprite soundButtonLeft;
	public static Sprite okButton;
	public static Sprite retryButton;
	public static Sprite retryButtonPressed;
	public static Sprite menuBox;
	public static Sprite levelSelectPressed;
	public static Sprite nextButton;
	public static Sprite prevButton;
	public static Sprite levelButton;
	public static Sprite smallIcon;
	public static Sprite popupPanel;
	public static Sprite badge;
	public static Sprite titleLogo;
	public static Sprite homeButton;
	public static Sprite musicButton;
	public static Sprite closeButton;
	
	/**
	 * Six-slot array, created anew in loadSprites and filled at indices 0 to 5.
	 */
	public static Sprite[] buttonIcons;
	public static Sprite iconRow;
	
	public static Sprite quitButton;
	public static Sprite resumeButton;
	public static Sprite optionsButton;
	public static Sprite continueButton;
	
	public static Sprite stripLeft;
	public static Sprite stripRight;
	
	public static Sprite hudTop;
	public static Sprite hudMiddle;
	public static Sprite hudBottom;
	
	public static Sprite boardPanel;
	public static Sprite playButton;
	public static Sprite helpPanel;
	public static Sprite shopButton;
	public static Sprite shopPressed;
	public static Sprite levelSelectButton;
	public static Sprite startButton;
	public static Sprite musicToggle;
	public static Sprite hintButton;
	
	public static Sprite cueBallPressed;
	
	public static Sprite dotLeft;
	public static Sprite dotMiddle;
	public static Sprite dotRight;

	public static Sprite confirmButton;
	public static Sprite undoButton;
	public static Sprite scoreBoard;
	public static Sprite levelBoard;
	public static Sprite pauseIcon;
	public static Sprite cancelButton;
	public static Sprite backgroundRight;
	
	public static Sprite pauseIconPressed;
	public static Sprite banner;
	public static Sprite sideBar;
	public static Sprite statsPanel;
	public static Sprite helpIcon;
	public static Sprite leftArrow;
	public static Sprite rightArrow;
	public static Sprite arrowLeft;
	public static Sprite arrowRight;
	public static Sprite dialogLeft;
	public static Sprite dialogRight;
	public static Sprite dialogCenter;
	public static Sprite dialogTop;
	public static Sprite dialogMiddle;
	public static Sprite dialogLower;
	public static Sprite dialogBottom;
	public static Sprite infoIcon;
	public static Sprite soundIcon;
	/**
	 * Six-slot array, created anew in loadSprites and filled at indices 0 to 5.
	 */
	public static Sprite[] digitSprites;
	public static Sprite wallTile;
	public static Sprite sideBarAlt;
	public static Sprite marbleSprite;
	public static Sprite tableSprite;
	public static Sprite tableSpriteAlt;
	public static Sprite stageFrame;
	public static Sprite stageLabel;
	public static Sprite titlePanel;
	public static Sprite tutorialPanel;
	public static Sprite tutorialPanelAlt;
	public static Sprite backgroundLeft;
	public static Sprite bigPanel;
	public static Sprite largePanel;
	public static Sprite hudExtra;
	public static Sprite hudExtraAlt;
	public static Sprite hudExtraBar;
	public static Sprite smallBar;
	public static Sprite dialogBg;
	public static Sprite creditsButton;
	public static Sprite lvlSelectLock;
	public static Sprite lvlSelectItem;
	public static Sprite lvlSelectItemAlt;
	public static Sprite splashBackground;
	public static Sprite splashLogo;
	public static Sprite menuRowOne;
	public static Sprite menuRowTwo;
	public static Sprite menuRowThree;
	public static Sprite menuIcon;
	
	public static Sprite shadowSprite;
	public static Sprite progressBar;
	public static Sprite ballSprite;
	public static Sprite dotSprite;
	public static Sprite markerSprite;
	public static Sprite itemGlow;
	public static Sprite tapIcon;
	public static Sprite tieBanner;
	public static Sprite scoreBanner;
	public static Sprite resultBanner;
	public static Sprite replayBanner;
	public static Sprite modeBanner;
	public static Sprite modeTwoBanner;
	public static Sprite modeTwoReplayBanner;
	public static Sprite continueBanner;
	public static Sprite menuBanner;
	public static Sprite timeBanner;
	public static Sprite finalLevelBanner;
	public static Sprite introBanner;
	public static Sprite introBannerAlt;
	public static Sprite rankOneBadge;
	public static Sprite rankTwoBadge;
	public static Sprite rankThreeBadge;
	public static Sprite cueSprite;
	public static Sprite cueAnchor;
	public static Sprite tileCaption;
	public static Sprite handHint;
	public static Sprite scorePanel;
	public static Sprite aimLine;
	public static Sprite aimDot;
	public static Sprite stripExtra;
	public static Sprite stripCenter;
	public static Sprite cursorSpriteAlt;
	public static Sprite stageFrameAlt;
	public static Sprite stageLabelAlt;
	public static Sprite marbleSpriteAlt;
	public static Sprite ballSpriteAlt;
	
	/**
	 * Built in loadSprites from itemsTexture frames, except handAnimation, which uses
	 * handsTexture.
	 */
	public static Animation tileAnimation;
	public static Animation pulseAnimation;
	public static Animation handAnimation;
	
	/**
	 * Both fonts read from myItemsTexture with the same cell sizes and differ only in their
	 * origin.
	 */
	public static BitmapFont timerFont;
	public static BitmapFont numberFont;
	
	/**
	 * The first three are created in loadAssets and listItemsTexture in loadLoadingAssets. Each is
	 * created first and gets its load() call later, in loadSprites or loadLoadingAssets.
	 */
	public static Texture itemsTexture;
	public static Texture myItemsTexture;
	public static Texture handsTexture;
	public static Texture listItemsTexture;
	
	/**
	 * Created in loadAssets. Play them through playSound or playSoundAtVolume so that the sound
	 * setting is honoured.
	 */
	public static Sound blastSound1;
	public static Sound blastSound2;
	public static Sound thudSound;
	public static Sound noSound;
	public static Sound preTapSound;
	public static Sound stoneSound;
	public static Sound breakSound;
	public static Sound clearSound;
	public static Sound marblesSound;
	public static Sound thakSound;
	public static Sound ohShotSound;
	public static Sound goodShotSound;
	public static Sound missedSound;
	public static Sound learnSound;
	public static Sound hahaSound;
	public static Sound luckySound;
	public static Sound cwonSound;
	public static Sound hitSound;
	
	public static Music music;
	
	
	/**
	 * Becomes true only after every texture, the music and all sounds in loadAssets were created
	 * without an exception. On failure it stays false and the activity is finished instead.
	 */
	public static Boolean assetsLoaded = false;
	
	/**
	 * Multiplies the itemsTexture coordinates of digitSprites[2], digitSprites[5] and marbleBall.
	 * At its value of 1 they equal the plain numbers.
	 */
	static float secondaryScale = 1;
	/**
	 * Either "" or "small". It is inserted before ".png" to pick the half-size files, so
	 * "handsfinal" becomes "handsfinalsmall.png".
	 */
	static String sizeSuffix = "";
	
	/**
	 * Creates the textures without loading their data, then the music and every sound, choosing
	 * the asset size first. It must run before loadSprites, which calls load on these textures.
	 */
	public static void loadAssets(Game game){
		// Devices with less than 128 MB of heap get the half-size textures.
		if((GameAssets.scale == 1) ){
			try{
				// maxMemory is in bytes, and the two divisions by 1024 give whole megabytes.
				// 100,663,296 bytes gives 96, which is under 128 and selects the small assets;
				// 268,435,456 gives 256 and keeps full size. The result is kept in
				// GameData.losses.
				GameData.losses = (int)(Runtime.getRuntime().maxMemory()/1024/1024);
				if(GameData.losses < 128){
					GameAssets.scale = 0.5f;
					GameAssets.sizeSuffix = "small";
				}//if(GameData.losses)
			}catch(Exception e){
				// If reading the heap limit throws, the half-size assets are chosen.
				GameAssets.scale = 0.5f;
				GameAssets.sizeSuffix = "small";
			}
		}//if(GameAssets.scale == 1)
		try{
			// Only myItemsTexture and handsTexture have size variants; itemsTexture always loads
			// the same file.
			myItemsTexture = new Texture(game, "myitems"+GameAssets.sizeSuffix+".png", 1, 1);
			itemsTexture = new Texture(game, "stapuitems.png", 1, 1);
			handsTexture = new Texture(game, "handsfinal"+GameAssets.sizeSuffix+".png", 1, 1);
			// The music loops and plays at 0.3 of full volume.
			music = game.getAudio().newMusic("music.ogg");     
		    music.setLooping(true);    
		    music.setVolume(0.3f);
			blastSound1 = game.getAudio().newSound("blast1.ogg",1);
			blastSound2 = game.getAudio().newSound("blast2.ogg",1);
	        thudSound = game.getAudio().newSound("thud.ogg", 1);
	        preTapSound = game.getAudio().newSound("pretap.ogg", 1);
	        stoneSound = game.getAudio().newSound("stone.ogg", 1);
	        breakSound = game.getAudio().newSound("break.ogg", 1);
	        noSound = game.getAudio().newSound("noo.ogg", 4);
	        clearSound = game.getAudio().newSound("clear.ogg", 4);
	        marblesSound = game.getAudio().newSound("marbles.ogg", 1);
	        thakSound = game.getAudio().newSound("thak.ogg", 4);
	        ohShotSound = game.getAudio().newSound("ohshot.ogg", 2);
	        goodShotSound = game.getAudio().newSound("goodshot.ogg", 2);
	        missedSound = game.getAudio().newSound("missed.ogg", 3);
	        learnSound = game.getAudio().newSound("learn.ogg", 3);
	        hahaSound = game.getAudio().newSound("haha.ogg", 3);
	        luckySound = game.getAudio().newSound("lucky.ogg", 3);
	        cwonSound = game.getAudio().newSound("cwon.ogg", 4);
	        hitSound = game.getAudio().newSound("hit.ogg", 1);
			// Reached only when every creation above succeeded; any exception skips it and
			// finishes MainActivity.
			assetsLoaded = true;
		}catch(Exception e){MainActivity.instance.finish();}
		
	}//loadassets

	/**
	 * Loads the three textures created by loadAssets, then cuts every sprite, animation and font
	 * from them. If loadAssets has not run, the textures are null and the first load call throws.
	 * Each call replaces both arrays and every sprite with new objects.
	 */
	public static void loadSprites(Game game){		
		myItemsTexture.load();
		itemsTexture.load();
		handsTexture.load();
		// Both arrays must exist before their slots are assigned below.
		GameAssets.digitSprites = new Sprite[6];
		GameAssets.buttonIcons = new Sprite[6];
		retryButton = new Sprite(itemsTexture, 25, 1430, 468, 68);
		okButton = new Sprite(itemsTexture, 429, 1512, 466, 66);
		playButton = new Sprite(itemsTexture, 429, 1595, 466, 66);		
		titleLogo = new Sprite(itemsTexture, 0, 350, 474, 134);
		quitButton = new Sprite(itemsTexture, 1696, 1842, 300, 94);
		closeButton = new Sprite(itemsTexture, 1390, 1025, 128, 68);
		// myItemsTexture numbers are scaled because its file is half size when sizeSuffix is
		// "small". At scale 0.5 this region becomes 125, 25, 77, 77.
		backgroundLeft = new Sprite(myItemsTexture, 250*scale,50*scale, 154*scale, 154*scale);
		backgroundRight = new Sprite(myItemsTexture, 1330*scale,970*scale, 70*scale, 70*scale);
		cancelButton = new Sprite(myItemsTexture, 536*scale,974*scale, 162*scale, 290*scale);
		menuBox = new Sprite(itemsTexture, 1366, 1248, 50, 188);
		levelButton = new Sprite(itemsTexture, 1304, 1596, 378, 94);
		nextButton = new Sprite(itemsTexture, 434, 1660, 378, 94);
		prevButton = new Sprite(itemsTexture, 822, 1690, 292, 74);		
		smallIcon = new Sprite(itemsTexture, 28, 136, 66, 26);
		popupPanel = new Sprite(itemsTexture, 1370, 1450, 245, 125);
		badge = new Sprite(itemsTexture, 1730, 1622, 158, 158);
		infoIcon = new Sprite(myItemsTexture, 1418*scale,974*scale, 47*scale, 47*scale);
		creditsButton = new Sprite(myItemsTexture, 854*scale,950*scale, 368*scale, 90*scale);
		soundIcon = new Sprite(myItemsTexture, 342*scale,316*scale, 122*scale, 32*scale);				
		leftArrow = new Sprite(myItemsTexture, 12*scale,1080*scale, 180*scale, 180*scale);
		rightArrow = new Sprite(myItemsTexture, 208*scale,1080*scale, 180*scale, 180*scale);		
		confirmButton = new Sprite(myItemsTexture, 350*scale,358*scale, 106*scale, 106*scale);
		fadeSprite = new Sprite(myItemsTexture, 1238*scale,1020*scale, 10*scale, 10*scale);
		
		boardPanel = new Sprite(itemsTexture, 1648, 1112, 390, 456);		
		dotLeft = new Sprite(itemsTexture, 490, 1470, 56, 56);		
		dotMiddle = new Sprite(itemsTexture, 622, 1470, 58, 50);
		dotRight = new Sprite(itemsTexture, 560, 1470, 56, 56);		
		homeButton = new Sprite(itemsTexture, 130, 1426, 136, 46);		
		resumeButton = new Sprite(itemsTexture, 1686, 1948, 362, 94);
		
		buttonIcons[0] = new Sprite(itemsTexture, 722, 1171, 54, 54);		
		buttonIcons[1] = new Sprite(itemsTexture, 790, 1170, 54, 54);		
		buttonIcons[2] = new Sprite(itemsTexture, 790, 1110, 54, 54);	
		buttonIcons[3] = new Sprite(itemsTexture, 722, 1110, 54, 54);		
		buttonIcons[4] = new Sprite(itemsTexture, 720, 1044, 56, 54);		
		buttonIcons[5] = new Sprite(itemsTexture, 790, 1044, 54, 54);		
		iconRow = new Sprite(itemsTexture, 716, 1228, 134, 38);
		startButton = new Sprite(myItemsTexture, 1210*scale,330*scale, 272*scale, 64*scale);
		levelSelectButton = new Sprite(myItemsTexture, 1210*scale,400*scale, 272*scale, 64*scale);
		shopButton = new Sprite(itemsTexture, 920, 1500, 212, 62);
		titlePanel = new Sprite(myItemsTexture, 40*scale,1546*scale, 400*scale, 226*scale);
		tutorialPanel = new Sprite(myItemsTexture, 312*scale,1336*scale, 80*scale, 106*scale);
		pauseIcon = new Sprite(itemsTexture, 1280, 1030, 88, 64);
		wallTile = new Sprite(itemsTexture, 1066, 0, 576, 1024);
		stageFrame = new Sprite(myItemsTexture, 32*scale,1266*scale, 710*scale, 238*scale);
		stageLabel = new Sprite(myItemsTexture, 1522*scale,644*scale, 396*scale, 192*scale);
		marbleSprite = new Sprite(myItemsTexture, 238*scale,302*scale, 94*scale, 94*scale);
		bigPanel = new Sprite(myItemsTexture, 860*scale,574*scale, 380*scale, 374*scale);
		smallBar = new Sprite(myItemsTexture, 580*scale,760*scale, 38*scale, 18*scale);
		sideBar = new Sprite(itemsTexture, 0, 566, 476, 714);
		statsPanel = new Sprite(itemsTexture, 1654, 304, 382, 376);
		helpIcon = new Sprite(itemsTexture, 1744, 1250, 180, 180);		
		digitSprites[0] = new Sprite(itemsTexture, 1000, 1062, 47, 47);		
		digitSprites[1] = new Sprite(itemsTexture, 1000, 1128, 47, 47);		
		digitSprites[2] = new Sprite(itemsTexture, 1000*secondaryScale, 1188*secondaryScale, 47*secondaryScale, 47*secondaryScale);
		digitSprites[3] = new Sprite(itemsTexture, 1068, 1062, 47, 47);		
		digitSprites[4] = new Sprite(itemsTexture, 1068, 1128, 47, 47);
		digitSprites[5] = new Sprite(itemsTexture, 1068*secondaryScale, 1188*secondaryScale, 47*secondaryScale, 47*secondaryScale);
		marbleBall = new Sprite(itemsTexture, 519*secondaryScale, 1308*secondaryScale, 150*secondaryScale, 151*secondaryScale);
		// Uses the same region as the first frame of tileAnimation below, but as a separate Sprite
		// object.
		retryButtonPressed = new Sprite(itemsTexture, 1710, 1600, 312, 202);
		// Two frames from itemsTexture, with 0.5f as the first argument.
		tileAnimation = new Animation(0.5f, 
					 new Sprite(itemsTexture, 1710, 1600, 312, 202),
					 new Sprite(itemsTexture, 1710, 1828, 312, 202)
			 );
		optionsButton = new Sprite(itemsTexture, 912, 1248, 448, 110);		
		continueButton = new Sprite(itemsTexture, 912, 1370, 448, 110);	
		levelSelectPressed = new Sprite(itemsTexture, 918, 1580, 378, 94);		
		soundToggle = new Sprite(itemsTexture, 1658, 0, 376, 92);
		musicToggle = new Sprite(itemsTexture, 1658, 916, 376, 92);		
		hintButton = new Sprite(itemsTexture, 32, 1310, 376, 92);
		musicButton = new Sprite(itemsTexture, 1276, 1106, 122, 48);
		undoButton = new Sprite(myItemsTexture, 26*scale,824*scale, 166*scale, 40*scale);
		scoreBoard = new Sprite(myItemsTexture, 200*scale,824*scale, 134*scale, 40*scale);
		levelBoard = new Sprite(myItemsTexture, 26*scale,918*scale, 332*scale, 42*scale);
		tutorialPanelAlt = new Sprite(myItemsTexture, 26*scale,872*scale, 300*scale, 42*scale);
		pauseIconPressed = new Sprite(myItemsTexture, 4*scale,974*scale, 484*scale, 40*scale);
		
		sideBarAlt = new Sprite(myItemsTexture, 22*scale,1024*scale, 366*scale, 44*scale);
		
		soundButtonRight = new Sprite(itemsTexture, 8, 342, 180, 120);
		soundButtonLeft = new Sprite(itemsTexture, 192, 342, 180, 120);
		
		shopPressed = new Sprite(itemsTexture, 8, 8, 374, 94);
		settingsIcon = new Sprite(itemsTexture, 8, 108, 374, 94);
		menuButton = new Sprite(itemsTexture, 8, 208, 374, 94);
		
		cueBallPressed = new Sprite(itemsTexture, 882, 1846, 374, 94);
		exitButton = new Sprite(itemsTexture, 882, 1940, 374, 94);
		hudExtraBar = new Sprite(itemsTexture, 1654, 812, 72, 82);
		
		hudExtra = new Sprite(itemsTexture, 1732, 812, 72, 82);
		hudExtraAlt = new Sprite(itemsTexture, 1806, 812, 72, 82);
		
		stripLeft = new Sprite(itemsTexture, 1882, 812, 72, 82);
		stripRight = new Sprite(itemsTexture, 1956, 812, 72, 82);
		
		hudTop = new Sprite(itemsTexture, 1654, 200, 378, 96);
		hudMiddle = new Sprite(itemsTexture, 1654, 98, 378, 96);
		helpPanel = new Sprite(itemsTexture, 1168, 1056, 100, 130);
		
		arrowLeft = new Sprite(itemsTexture, 872, 1072, 42, 42);
		arrowRight = new Sprite(itemsTexture, 872, 1122, 42, 42);
		
		squareIcon = new Sprite(itemsTexture, 722, 1316, 104, 102);
		largeBadge = new Sprite(itemsTexture, 1116, 1692, 142, 142);
		wallTileAlt = new Sprite(itemsTexture, 480, 0, 576, 1024);
		emblem = new Sprite(itemsTexture, 486, 1050, 204, 190);
		thinBar = new Sprite(itemsTexture, 1542, 1742, 76, 14);			
		boardFrame = new Sprite(itemsTexture, 30, 1500, 380, 196);
		// Frame regions are scaled like myItemsTexture. At scale 0.5 the second frame starts at 0,
		// 346 with a size of 444 by 270. The x values of 0f stay 0 at any scale.
		handAnimation = new Animation(1f,
				 new Sprite(handsTexture, 0f, 0f, 888*scale, 540*scale),
				 new Sprite(handsTexture, 0f, 692*scale, 888*scale, 540*scale),
				 new Sprite(handsTexture, 0f, 1352*scale, 888*scale, 540*scale),
				 new Sprite(handsTexture, 1036*scale, 0f, 888*scale, 540*scale),
				 new Sprite(handsTexture, 1076*scale, 692*scale, 888*scale, 540*scale)
				  );
		
		 // Eight frames. The two regions alternate through the first seven, starting and ending on
		 // the one at x 24, and the eighth uses a third region at x 1272.
		 pulseAnimation = new Animation(0.15f, 
				 new Sprite(itemsTexture, 24, 1764, 400, 283),
				 new Sprite(itemsTexture, 450, 1764, 400, 283),
				 new Sprite(itemsTexture, 24, 1764, 400, 283),
				 new Sprite(itemsTexture, 450, 1764, 400, 283),
				 new Sprite(itemsTexture, 24, 1764, 400, 283),
				 new Sprite(itemsTexture, 450, 1764, 400, 283),
				 new Sprite(itemsTexture, 24, 1764, 400, 283),
				 new Sprite(itemsTexture, 1272, 1764, 400, 283)
				 );
		
		menuRowOne = new Sprite(myItemsTexture, 46*scale,46*scale, 170*scale, 192*scale);
		menuRowTwo = new Sprite(myItemsTexture, 46*scale,270*scale, 170*scale, 192*scale);
		menuRowThree = new Sprite(myItemsTexture, 526*scale,250*scale, 110*scale, 110*scale);
		
		menuIcon = new Sprite(myItemsTexture, 528*scale,378*scale, 94*scale, 120*scale);
		lvlSelectLock = new Sprite(myItemsTexture, 676*scale,272*scale, 334*scale, 62*scale);
		lvlSelectItem = new Sprite(myItemsTexture, 676*scale,352*scale, 334*scale, 62*scale);
		lvlSelectItemAlt = new Sprite(myItemsTexture, 676*scale,430*scale, 334*scale, 62*scale);
		hudBottom = new Sprite(myItemsTexture, 676*scale,504*scale, 334*scale, 62*scale);
		dialogBottom = new Sprite(myItemsTexture, 676*scale,208*scale, 334*scale, 62*scale);
		dialogCenter = new Sprite(myItemsTexture, 1510*scale,264*scale, 326*scale, 58*scale);
		dialogLeft = new Sprite(myItemsTexture, 1510*scale,338*scale, 326*scale, 58*scale);
		dialogRight = new Sprite(myItemsTexture, 1510*scale,42*scale, 326*scale, 58*scale);
		dialogTop = new Sprite(myItemsTexture, 1510*scale,106*scale, 326*scale, 58*scale);
		dialogMiddle = new Sprite(myItemsTexture, 1510*scale,186*scale, 326*scale, 58*scale);
		dialogLower = new Sprite(myItemsTexture, 1510*scale,410*scale, 326*scale, 58*scale);
		banner = new Sprite(myItemsTexture, 1656*scale,690*scale, 376*scale, 94*scale);
		tableSpriteAlt = new Sprite(myItemsTexture, 60*scale,646*scale, 150*scale, 150*scale);
		tableSprite = new Sprite(myItemsTexture, 240*scale,646*scale, 150*scale, 150*scale);
		largePanel = new Sprite(myItemsTexture, 400*scale,574*scale, 460*scale, 328*scale);
		dialogBg = new Sprite(myItemsTexture, 470*scale,912*scale, 324*scale, 56*scale);
		// The int casts truncate the scaled values. At scale 0.5, 95 * 0.5 = 47.5 becomes 47 and
		// 772 * 0.5 gives 386. The argument 21 is passed unscaled.
		numberFont = new BitmapFont(myItemsTexture, (int)(772*scale), (int)(1552*scale), 21, (int)(60*scale), (int)(95 * scale));
		timerFont = new BitmapFont(myItemsTexture,  (int)(780*scale), (int)(1050*scale), 21, (int)(60*scale),  (int)(95 * scale));
		
		// Sprites added to the free space of each texture: itemsTexture at full-size coordinates,
		// myItemsTexture scaled like its neighbours.
		progressBar = new Sprite(itemsTexture, 1522, 1028, 480, 30);
		// These itemsTexture entries use plain numbers, so they keep the same coordinates whatever
		// scale loadAssets chose.
		introBanner = new Sprite(itemsTexture, 4, 488, 208, 60);
		introBannerAlt = new Sprite(itemsTexture, 220, 488, 208, 60);
		ballSprite = new Sprite(itemsTexture, 1646, 684, 188, 48);
		tapIcon = new Sprite(itemsTexture, 1842, 684, 188, 48);
		tieBanner = new Sprite(itemsTexture, 1646, 740, 188, 48);
		scoreBanner = new Sprite(itemsTexture, 1842, 740, 188, 48);
		resultBanner = new Sprite(itemsTexture, 1402, 1098, 188, 48);
		replayBanner = new Sprite(itemsTexture, 1402, 1154, 188, 48);
		modeBanner = new Sprite(itemsTexture, 1120, 1190, 188, 48);
		modeTwoBanner = new Sprite(itemsTexture, 1420, 1210, 188, 48);
		modeTwoReplayBanner = new Sprite(itemsTexture, 480, 1244, 188, 48);
		continueBanner = new Sprite(itemsTexture, 1420, 1266, 188, 48);
		menuBanner = new Sprite(itemsTexture, 1420, 1322, 188, 48);
		timeBanner = new Sprite(itemsTexture, 1420, 1378, 188, 48);
		finalLevelBanner = new Sprite(itemsTexture, 684, 1422, 188, 48);
		rankOneBadge = new Sprite(itemsTexture, 1136, 1484, 188, 48);
		rankTwoBadge = new Sprite(itemsTexture, 1262, 1694, 188, 48);
		rankThreeBadge = new Sprite(itemsTexture, 4, 1700, 188, 48);
		tileCaption = new Sprite(itemsTexture, 4, 306, 120, 30);
		cueSprite = new Sprite(itemsTexture, 386, 4, 28, 100);
		shadowSprite = new Sprite(itemsTexture, 386, 112, 64, 64);
		itemGlow = new Sprite(itemsTexture, 386, 184, 64, 64);
		cursorSpriteAlt = new Sprite(itemsTexture, 422, 4, 54, 54);
		stageFrameAlt = new Sprite(itemsTexture, 386, 256, 54, 54);
		stageLabelAlt = new Sprite(itemsTexture, 918, 1028, 54, 54);
		marbleSpriteAlt = new Sprite(itemsTexture, 918, 1090, 54, 54);
		ballSpriteAlt = new Sprite(itemsTexture, 918, 1152, 54, 54);
		markerSprite = new Sprite(itemsTexture, 1316, 1158, 48, 64);
		aimLine = new Sprite(itemsTexture, 132, 306, 128, 16);
		dotSprite = new Sprite(itemsTexture, 422, 66, 24, 24);
		aimDot = new Sprite(itemsTexture, 448, 256, 24, 24);
		cueAnchor = new Sprite(itemsTexture, 454, 66, 16, 16);
		// These four come from myItemsTexture and are therefore scaled, unlike the itemsTexture
		// entries above them.
		handHint = new Sprite(myItemsTexture, 408*scale,4*scale, 188*scale, 180*scale);
		scorePanel = new Sprite(myItemsTexture, 604*scale,4*scale, 172*scale, 158*scale);
		stripExtra = new Sprite(myItemsTexture, 784*scale,4*scale, 50*scale, 46*scale);
		stripCenter = new Sprite(myItemsTexture, 842*scale,4*scale, 50*scale, 46*scale);
	}
	
	// Plays the sound on a background thread.
    public static void playSoundAsync( Sound sound,  float volume) {
        // Each call gets its own executor, so one sound never waits for another to finish; it
        // shuts down once its sound has played. An exception thrown by play is dropped and the
        // game keeps running.
        ExecutorService service = Executors.newSingleThreadExecutor();
        // Bound to the main thread's looper, so runnables posted to it run on the UI thread rather
        // than on the worker.
        final Handler handler = new Handler (Looper.getMainLooper() );
        // The anonymous Runnable captures sound and volume, which must be effectively final. The
        // caller returns without waiting for play.
        service.execute(new Runnable() {
             @Override
             public void run() {
                  try {
                	  // Runs on the executor's worker thread, so a slow play call delays only this
                	  // task.
                	  sound.play(volume);
                  } catch (Exception ex) {}
                  // Posting happens after play returns or throws, since the try around play
                  // swallows its exception.
                  handler.post(new Runnable() {
                       @Override
                       public void run() {
                       }
                  });
             }
        });
        // shutdown does not cancel the task already submitted; it only refuses new ones, so the
        // worker thread ends once run returns.
        service.shutdown();
   }
    
	/**
	 * Nothing plays when GameData.soundEnabled is false; otherwise the sound plays at full volume.
	 */
	public static void playSound(Sound sound) {
		  // The flag is read at call time, so turning sound off affects later calls only, not
		  // sounds already handed to a thread.
		  if(!GameData.soundEnabled){return;}
		  GameAssets.playSoundAsync(sound, 1.0f);
		}
	
	/**
	 * Same gate as playSound, but the caller's volume is passed unchanged to Sound.play.
	 */
	public static void playSoundAtVolume(Sound sound, float volume) {
		  if(!GameData.soundEnabled){return;}
		  GameAssets.playSoundAsync(sound, volume);
		}
	
    /**
     * Loads the splash texture at once and cuts its two sprites without needing loadAssets or its
     * size choice. lsitems.png has no small variant, and these coordinates are not scaled. Any
     * exception finishes MainActivity.
     */
    public static void loadLoadingAssets(Game game) {
    	// Stored before the try, so it is kept even when loading the texture fails.
    	GameAssets.gameInstance = game;
    	try {
    		listItemsTexture = new Texture(game, "lsitems.png", 1, 1);
			// Unlike the textures from loadAssets, this one is loaded here at once, so the splash
			// sprites can be drawn before loadSprites runs.
			listItemsTexture.load();
			GameAssets.splashBackground = new Sprite(listItemsTexture, 100, 266, 40, 40);
			GameAssets.splashLogo = new Sprite(listItemsTexture, 48, 12, 400, 226);
    	}
    	catch (Exception e)
    	{
    		MainActivity.instance.finish();
    	}
    }
    
    /**
     * Music is stopped only when GameData.musicEnabled is true, and released last whatever the flag.
     * The disposals run in order inside one try, so an exception on one texture skips everything
     * after it and is not reported.
     */
    public static void releaseAssets() {
    	try{
	  	   if(GameData.musicEnabled){GameAssets.music.stop();}
	  	   GameAssets.myItemsTexture.dispose(1);
	   	   GameAssets.itemsTexture.dispose(1);
		   GameAssets.handsTexture.dispose(1);
		   // listItemsTexture comes from loadLoadingAssets, so both loaders must have run for this
		   // sequence to reach music.dispose.
		   GameAssets.listItemsTexture.dispose(1);
		   // Runs after the stop above, and only when every texture disposal before it returned
		   // normally.
		   GameAssets.music.dispose();
    	}catch(Exception e){}
    }//releaseassets
    
}//gameassets

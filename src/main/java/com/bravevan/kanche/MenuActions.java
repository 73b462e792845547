/*
 * Static helpers for actions outside the game loop: toasts, sharing, store and web pages, a rate
 * prompt and an exit dialog. showToast, share and askToRate post a Runnable through
 * GameAssets.gameInstance.runOnUiThread, and the other Runnables are public fields for callers to
 * post the same way. The Runnables use MainActivity.instance as their Context, so it must be set
 * before any of them runs. Store links try the market: scheme first and fall back to a Play Store
 * web address when no activity handles it.
 */
package com.bravevan.kanche;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import game.sprites.GameAssets;

public class MenuActions {
	/**
	 * Read by toastRunnable when it runs, not when it is posted, so a later showToast before then
	 * replaces the text.
	 */
	static String toastMessage;
	
	public static Runnable toastRunnable = new Runnable() {
        @Override
        public void run() {
            Toast toast = Toast.makeText(MainActivity.instance.getBaseContext(), toastMessage, Toast.LENGTH_SHORT);
            // Anchored bottom-centre and lifted 160 pixels.
            toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 160);
			toast.show();
        }
    };

    public static void showToast(String message) {
        toastMessage = message;
        GameAssets.gameInstance.runOnUiThread(toastRunnable);
    }

    public static Runnable shareRunnable = new Runnable() {
    	@Override
        public void run() {
    		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        	intent.setType("text/plain");
        	String shareTitle = "Kanche";
        	String shareText;
        	// The score is included only when it is above 30.
        	if (GameData.energy > 30) {
        		shareText = "Try to beat my score of " + GameData.energy + " in Kanche. \n\nhttp://www.studio.example/kanche.html";
        	} else {
        		shareText = "Try to beat my score in Kanche. \n\nhttp://www.studio.example/kanche.html";
        	}
        	intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        	intent.putExtra(Intent.EXTRA_TEXT, shareText);
        	// The chooser lets the user pick the sharing app each time.
        	MainActivity.instance.startActivity(Intent.createChooser(intent, "Share via"));
        }
    };

    public static void share() {
    	GameAssets.gameInstance.runOnUiThread(shareRunnable);
    }

    public static Runnable rateRunnable = new Runnable() {
        @Override
        public void run() {
            rateApp("Do you want to rate Kanche?");
        }
    };

    public static void askToRate() {
        GameAssets.gameInstance.runOnUiThread(rateRunnable);
    }
    
    public static boolean isNetworkConnected() {
    	// True only when an active network exists and is connected; no active network gives false.
    	ConnectivityManager connectivityManager = (ConnectivityManager) MainActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    	if (networkInfo != null && networkInfo.isConnected()) {
    		return true;
    	}
    	return false;
    }
    
    public static Runnable openStoreRunnable = new Runnable() {
    	@Override
        public void run() {
    		openStorePage();
        }
    };
    
    static void openStorePage() {
    	try {
    		// Falls back to the web store page when no app handles the market: link.
    		MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.kanche")));
		} catch (ActivityNotFoundException e) {
			MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.kanche")));
		}
    }
    
    public static Runnable exitDialogRunnable = new Runnable() {
        @Override
        public void run() {
            showExitDialog();
        }
    };
    
    static void showExitDialog() {
        new AlertDialog.Builder(MainActivity.instance)
            .setTitle("DO YOU WANT TO EXIT?")
            .setIcon(R.mipmap.ic_launcher)
            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Music is stopped only if enabled and playing.
                	if (GameData.musicEnabled && GameAssets.music.isPlaying()) {
                		GameAssets.music.stop();
                	}
                	// Settings are saved before either exit path runs.
                	GameData.saveSettings(GameAssets.gameInstance.getFileIO(), 0);
                	// If the handler is ready, message 7 goes to it instead of finishing here;
                	// when it is not ready, or send throws, the activity is finished directly.
                	try {
                		if (MainActivity.handler.ready) {
                			MainActivity.handler.send(7);
                		} else {
                			GameAssets.gameInstance.finish();
                		}
                	} catch (Exception e) {
                		GameAssets.gameInstance.finish();
                	}
                }
            })
            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            })
            .show();
    }

    static void rateApp(String message) {
        final String packageName = MainActivity.instance.getPackageName();
        try {
        	// currentLevel becomes 77 here only when a network is active; on the web fallback it
        	// is set regardless.
        	if (isNetworkConnected()) {
        		GameData.currentLevel = 77;
        	}
            MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
        	try {
        		GameData.currentLevel = 77;
        		MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
			} catch (Exception e) {}
        }
    }
    
    public static Runnable developerPageRunnable = new Runnable() {
    	@Override
        public void run() {
    		try {
    			MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Example+Studio")));
    		} catch (ActivityNotFoundException e) {
    			MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
    		}
        }
    };
    
    public static Runnable privacyPolicyRunnable = new Runnable() {
    	@Override
        public void run() {
    		try {
    			MainActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/ppapp.txt")));
    		} catch (ActivityNotFoundException e) {}
        }
    };
    
}

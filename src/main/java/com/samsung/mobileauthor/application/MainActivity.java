/*
 * Hosts the Cordova web app in one activity and picks, on each launch, between the normal start
 * page with a splash screen and the connection screen shown after a disconnect-triggered restart.
 * A relaunch flag in private shared preferences links the two paths: the disconnect dialog sets it
 * before restarting the process, onCreate reads and clears it, and onDestroy clears it as well.
 * The activity holds a partial wake lock for its whole life and deletes three external-storage
 * folders both on disconnect and on destroy.
 */
package com.samsung.mobileauthor.application;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;

import com.samsung.mobileauthor.application.utils.Constants;
import com.samsung.mobileauthor.application.utils.Utils;

import org.apache.cordova.Config;
import org.apache.cordova.DroidGap;

public class MainActivity extends DroidGap {
	private Context mContext;
	private PowerManager.WakeLock wakeLock;
	private BroadcastReceiver mReceiver;
	private SharedPreferences mSharedpreferences;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mSharedpreferences = getSharedPreferences(Constants.M_AUTHOR_PREFERENCES, Context.MODE_PRIVATE);

		// After a disconnect-triggered relaunch, open the connection screen directly
		if(Utils.getReLaunchPrefVal(mSharedpreferences)){
			super.loadUrl("file:///android_asset/www/index.html#showConnection?app=init");
			// Clearing the flag at once means only the first launch after a disconnect skips the
			// splash; later launches load the normal start URL again.
			Utils.setReLaunchPrefVal(mSharedpreferences, false);
		}else{ 
			
			super.setIntegerProperty("splashscreen", R.drawable.splash);
			// The second argument is how long, in milliseconds, the splash screen stays up before
			// the start URL loads.
			super.loadUrl(Config.getStartUrl(), 2000);
		}
		PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
		// Acquired with no timeout, so it stays held until onDestroy releases it.
		wakeLock.acquire();
		
		disconnectReceiver();
	}

	/**
	 * Receiver for Disconnect
	 */
	private void disconnectReceiver() {
		// The dialog cannot be cancelled, so OK, which restarts the app, is the only way to
		// dismiss it.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(MainActivity.this.getString(R.string.notification));
				builder.setCancelable(false);
				builder.setMessage(MainActivity.this.getString(R.string.disconneced)).setCancelable(false)
						.setPositiveButton(MainActivity.this.getString(R.string.ok), 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// The flag must be written before the process is killed,
										// or the restarted activity would show the splash and
										// start page instead of the connection screen.
										Utils.setReLaunchPrefVal(mSharedpreferences, true);
										
										Utils.deleteFiles(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()
												+ "/mAuthorThumb/");
										Utils.deleteFiles(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()
												+ "/mAuthorVThumb/");
										Utils.deleteFiles(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()
												+ "/MobileAuthor/");
										
										Intent i = getBaseContext().getPackageManager()
												.getLaunchIntentForPackage(getBaseContext().getPackageName());
										
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
										// Killing the process right after starting the launch
										// intent makes the new activity start in a fresh process.
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								});
				AlertDialog alert = builder.create();
				alert.show();

			}
		};
		
		IntentFilter mDisconnect = new IntentFilter(Constants.DISCONNECT_ACTION);
		registerReceiver(mReceiver, mDisconnect);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Utils.setReLaunchPrefVal(mSharedpreferences, false);
		// Matches the single registration made in onCreate through disconnectReceiver.
		unregisterReceiver(mReceiver);
		Utils.deleteFiles(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/mAuthorThumb/");
		Utils.deleteFiles(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/mAuthorVThumb/");
		Utils.deleteFiles(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/MobileAuthor/");
		if (wakeLock != null) {
			wakeLock.release();
		}
		
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

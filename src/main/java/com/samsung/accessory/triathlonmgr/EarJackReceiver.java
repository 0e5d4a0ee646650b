/*
 * Reacts to wired headset plug broadcasts. Plugging in opens EarjackConnectDialogActivity and
 * sends an earcare request with state 0. Unplugging sends a finish-dialog broadcast, an earcare
 * request with state 1 and a volume-monitor-off broadcast. Callers pair registerReceiver with
 * unRegisterReceiver. The Context sits in a static field, so the most recently constructed
 * instance's Context is the one every instance uses.
 */
package com.samsung.accessory.triathlonmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.samsung.accessory.triathlon.utils.SLog;

public class EarJackReceiver {
	private boolean isEarJackConnected = false;
	public static final String TAG = "Triathlon_EarJackReceiver";
	private static Context sContext;
	public EarJackReceiver(Context con) {
		sContext = con;
	}
	public void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Noisy broadcasts are delivered too, but onReceive only logs them because it acts on
		// ACTION_HEADSET_PLUG alone.
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		sContext.registerReceiver(mReceiver, filter);
	}
	public void unRegisterReceiver(){
		sContext.unregisterReceiver(mReceiver);
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG,"mReceiver : " + action);
			if(action.equals(Intent.ACTION_HEADSET_PLUG)){
				Log.d(TAG,"ACTION_HEADSET_PLUG");
				if (intent.hasExtra("state")) {
					int state = intent.getIntExtra("state", 0);
					Log.d(TAG,"mReceiver() : state - " + state);
					// Only 1 and 0 change anything. Any other value, like an intent without the
					// extra, leaves the flag and the dialog untouched.
					if (state == 1) {
						isEarJackConnected = true;
						showDialog();
					} else if (state == 0) {
						isEarJackConnected = false;
						closeDialog();
						//when disconnect earjack
						SLog.d(TAG, "setEarJackConnected() : false,let's add below codes");
						// Only unplugging broadcasts volume-monitor off.
						Intent intent_Observer = new Intent("com.samsung.accessory.triathlon.action_volumemonitor_onoff");
						intent_Observer.putExtra("earjackConnected", false);
						context.sendBroadcast(intent_Observer);
					}
				}
			}
		}
	};
	public void showDialog(){
		SLog.e(TAG, "showDialog()");
        String dialogTitle3 = sContext.getResources().getString(R.string.Volume_Monitor_earjack_notice_title);
        String dialogContent3 = sContext.getResources().getString(R.string.Volume_Monitor_earjack_notice);

        Intent inte = new Intent();
		inte.setClass(sContext, EarjackConnectDialogActivity.class);
		inte.putExtra("title", dialogTitle3);
		inte.putExtra("content", dialogContent3);
		// closeDialog broadcasts this same id 9, and the dialog compares it with its own id to
		// finish itself.
		inte.putExtra("id", 9); //for close earjack dialog
		// NEW_TASK lets the start work from a non-Activity context. CLEAR_TOP and SINGLE_TOP reuse
		// a running dialog instead of stacking another one on repeated plugs.
		inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP |
							Intent.FLAG_ACTIVITY_NEW_TASK);
		sContext.startActivity(inte);
		OperateEarcare(false);
	}
	
	public void closeDialog(){
		SLog.d(TAG, "closeDialog()");
		Intent inte = new Intent("com.sec.samsungsound.action_finish_earjack_dialog");
		inte.putExtra("id", 9);
		// The dialog finishes on a title match or an id match, so id 9 alone is enough even though
		// this title differs from the notice title shown.
		inte.putExtra("title",sContext.getResources().getString(R.string.notification));
		sContext.sendBroadcast(inte);
		OperateEarcare(true);
	}
	public boolean isEarjackConnected(){
		return isEarJackConnected;
	}
	private void OperateEarcare(boolean value){

		Log.d(TAG, "OperateEarcare() : state :"+value);
        final Intent intent_Observer = new Intent("com.samsung.android.app.audio.epinforequest");
        // Maps true to 1 and false to 0, so showing the dialog sends 0 and closing it sends 1.
        intent_Observer.putExtra("state", value ? 1 : 0);
        sContext.sendBroadcast(intent_Observer);
	}
}

/*
 * Queues voice notification messages and reads them aloud through the platform TextToSpeech
 * engine, with separate paths for queued notifications, alarms and incoming calls. insert and
 * insert_temp fill two static queues guarded by syncObj, and replace moves the holding queue into
 * the main one. makeTTS creates the engine or, if it already exists, calls speakTTS. speakTTS
 * takes the head of the queue, builds its spoken text in getNotificationMessageString, and plays a
 * short silence clip followed by that text. Its utterance callbacks post TTS_START to mHandler
 * while messages remain and the phone is idle, and otherwise report completion to the speak
 * listener. makeAlarm and makeCall keep one pending message each and speak it as soon as the
 * engine is ready; the call path can mute the ring stream while it speaks, and release() must be
 * called to unregister the broadcast receiver the constructor registers.
 */
package com.samsung.accessory.triathlonmgr.activity.voicenotification;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.samsung.accessory.triathlon.service.VoiceNotificationSpeakListener;
import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.util.CustomUtil;
import com.samsung.android.reflectwrapper.AudioManagerWrap;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Initialize TTS and create systemTTS instance
 *
 */

public class VoiceNotificationCore {
	private static final String TAG = "Triathlon_TTSCore";
	/**
	 * The two message codes mHandler handles: TTS_START speaks the next queued message, and
	 * TTS_STOP cancels pending starts and stops current speech.
	 */
	public static final int TTS_START = 0;
	public static final int TTS_STOP = 1;

	/**
	 * Main queue, static and so shared by every instance; index 0 is spoken next. Changes are made
	 * under syncObj, but size checks elsewhere read it without the lock.
	 */
	private static LinkedList<VoiceNotificationMessage> mMsgQueue = new LinkedList<VoiceNotificationMessage>();
	/**
	 * Holding queue filled by insert_temp and pruned of old entries there; replace() copies it
	 * into mMsgQueue and empties it.
	 */
	private static LinkedList<VoiceNotificationMessage> mAvailQueue = new LinkedList<VoiceNotificationMessage>();

	/**
	 * Null until makeTTS, makeAlarm or makeCall creates an engine; releaseTTS shuts it down and
	 * sets it back to null, so the next make call builds a new one.
	 */
	private TextToSpeech mTTS = null;
	/**
	 * Static, so the context from the most recently constructed instance is the one every instance
	 * uses.
	 */
	private static Context mContext = null;
	/**
	 * Set true by each onStart callback and false by onDone/onStop; speakTTS will not take a new
	 * message while it is true.
	 */
	private boolean isSpeaking = false;
	/**
	 * Static gate checked by speakTTS; set through setContinueVN and forced back to true when an
	 * alarm utterance finishes or is stopped.
	 */
	private static boolean mContinueVN = true;
	public static VoiceNotificationMessage mCurMessage = null;
	/**
	 * Holds the alarm message from the moment speakAlarm starts it until its onDone/onStop clears
	 * it.
	 */
	public static VoiceNotificationMessage mCurAlarm = null;
	public static VoiceNotificationMessage mCurCall = null;
	private AudioManager mAudioManager = null;
	/**
	 * Compared against 17 to decide whether audio focus is requested and abandoned around speech.
	 */
	private int mSdkVersion =  android.os.Build.VERSION.SDK_INT;
	/**
	 * Starts true and is not reassigned in this class, so the AudioManager is always fetched and
	 * focus handling depends only on the SDK checks.
	 */
	private boolean getAudioFocus = true;
	private final Object syncObj = new Object();
	/**
	 * speakTTS only runs while this is idle, and makeCall/speakCall only speak while it is
	 * ringing; setCallState keeps the value it replaces in mprevCallState.
	 */
	private int mCallState = TelephonyManager.CALL_STATE_IDLE;
	private int mprevCallState = TelephonyManager.CALL_STATE_IDLE;
	private VoiceNotificationSpeakListener mSpeakCallBack = null;
	/**
	 * Utterance parameters: notification and alarm speech both go to the music stream but carry
	 * different utterance ids, while call speech goes to the voice-call stream.
	 */
	private HashMap<String, String> mParamsMusic;
	private HashMap<String, String> mParamsAlarm;
	private HashMap<String, String> mParamsCall;
	/**
	 * Created lazily by the call onStart; maps an utterance id to whether that utterance muted the
	 * ring stream, so onDone/onStop unmute only what they muted. Every call utterance uses the id
	 * in mParamsCall, so it holds at most one entry.
	 */
	private HashMap<String, Boolean> mNeedRingtoneMute;

	/**
	 * Registers the receiver, stores the listener, context and call state, loads the language
	 * maps, builds the parameter maps and starts engine creation. Because mTTS is still null here,
	 * makeTTS creates the engine and nothing is spoken until its onInit runs.
	 */
	public VoiceNotificationCore(Context context, VoiceNotificationSpeakListener SpeakCallBack, int callstate) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.samsung.accessory.triathlon.ACTION_CHANGE_TTS");
		intentFilter.addAction("com.samsung.android.theme.themecenter.THEME_APPLY");	// for change theme

		context.registerReceiver(mChangeTTS, intentFilter);
		Log.d(TAG, "TTSCore()");
		mSpeakCallBack = SpeakCallBack;
		mContext = context;
		mCallState = callstate;

		VoiceNotificationLanguage.setLangIdMap(context);
		VoiceNotificationLanguage.setLocaleMap(context);

		// The parameter maps are null on a fresh instance, so each check here always builds its
		// map.
		if (mParamsMusic == null) {
			mParamsMusic = new HashMap<String, String>();
			mParamsMusic.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
					String.valueOf(AudioManager.STREAM_MUSIC));
			mParamsMusic.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					"tts_with_a2dp_music");
		}
		if (mParamsAlarm == null) {
			mParamsAlarm = new HashMap<String, String>();
			mParamsAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
					String.valueOf(AudioManager.STREAM_MUSIC));
			mParamsAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					"tts_with_a2dp_alarm");
		}

		if (mParamsCall == null) {
			mParamsCall = new HashMap<String, String>();
			mParamsCall.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
					String.valueOf(AudioManager.STREAM_VOICE_CALL));
			mParamsCall.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					"tts_with_sco_call");
		}

		if (getAudioFocus) {
			mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
		}
		/* Initialize TTS - create systemTTS instance */
		makeTTS(context);
	}

	/**
	 * The state being replaced moves into mprevCallState; for example idle then ringing leaves
	 * current ringing and previous idle.
	 */
	public void setCallState(int state){
		mprevCallState = mCallState;
		mCallState = state;
	}

	public int getprevCallState(){
		return mprevCallState;
	}

	/**
	 * The broadcast receiver is unregistered. Completion is then reported before the queue is
	 * cleared and the engine shut down; that part is skipped if there is no engine.
	 */
	public void release(){
		Log.d(TAG, "release()");
		// Unregistering a receiver that is no longer registered throws IllegalArgumentException,
		// so release() should run once per instance.
		mContext.unregisterReceiver(mChangeTTS);
		releaseTTS();
	}

	/**
	 * Reports completion with type 4869 before clearing the queue, so the listener hears about the
	 * end even when messages are discarded; with no engine it does nothing at all.
	 */
	private void releaseTTS(){
		if(mTTS != null){
			this.mSpeakCallBack.VoiceNotificationSpeakCompleted(4869, true);
			Log.d(TAG, "release()::mTTS.reset() and mTTS.shutdown()");
			reset();
			mTTS.shutdown();
			mTTS = null;
		}
	}

	public boolean isSpeaking() {
		return isSpeaking;
	}

	public void setContinueVN(boolean flag) {
		mContinueVN = flag;
	}

	/**
	 * Reads the size without taking syncObj, so the answer may already be out of date when another
	 * thread is inserting.
	 */
	public boolean isQueueEmpty() {
		boolean result = true;

		if (mMsgQueue != null && mMsgQueue.size() > 0)
			result = false;
		return result;
	}

	/**
	 * Messages are silently dropped while voice notifications are disabled or unsupported.
	 * dir=true pushes the message to the head, so the most recent prioritized message is spoken
	 * next; false appends it. Speaking is not started here; makeTTS or a TTS_START message has to
	 * follow.
	 */
	public void insert(VoiceNotificationMessage msg, boolean dir) {
		Log.d(TAG, "insert()");
		if(Util.getVoiceNotifcationEnable(mContext) && Util.getVoiceNotificationSupported(mContext)){
			synchronized (syncObj) {
				Log.d(TAG, "put msg to Queue. Count =" + msg.getCount());
				/* Puts notification message into the queue for processing */
				if (dir) {
					/* Noti Manager msg should be prioritized */
					mMsgQueue.push(msg);
				} else {
					mMsgQueue.add(msg);
				}
			}
		}
	}	

	/**
	 * cnt only advances when nothing is removed, so consecutive matches are all caught. Removing
	 * type A from [A,B,A,A]: index 0 removed giving [B,A,A], B skipped so cnt is 1, index 1
	 * removed giving [B,A], index 1 removed giving [B], and 1 < 1 ends the loop.
	 */
	public void remove(int type) {
		Log.d(TAG, "remove():type = " + type);
		synchronized (syncObj) {
			if(mMsgQueue != null && mMsgQueue.size() > 0){
				int cnt = 0;
				
				do{
					if(type == mMsgQueue.get(cnt).getType()){
						mMsgQueue.remove(cnt);
					} else {
						cnt++;
					}
				}while(cnt < mMsgQueue.size());				
			}
		}
	}
	
	/**
	 * Same enable gate and head/tail choice as insert, but into the holding queue. After adding,
	 * it scans from the tail towards the head for the first entry whose time is more than 50
	 * seconds old and drops that entry plus everything ahead of it, whatever their own times.
	 */
	public void insert_temp(VoiceNotificationMessage msg, boolean dir) {
		SLog.d(TAG, "insert_temp()");
		if(Util.getVoiceNotifcationEnable(mContext) && Util.getVoiceNotificationSupported(mContext)){
			synchronized (syncObj) {
				SLog.d(TAG, "put msg to temp Queue:Count =" + msg.getCount());
				/* Puts notification message into the queue for processing */
				if (dir) {
					/* Noti Manager msg should be prioritized */
					mAvailQueue.push(msg);
				} else {
					mAvailQueue.add(msg);
				}
				
				long availableTime = System.currentTimeMillis() - 50000L;
				SLog.d(TAG, "insert_temp():availableTime = " + availableTime);
				// Example: with four entries where only index 2 is older than the cutoff, the scan
				// stops at i=2 and removes index 0 three times, leaving only the entry that was at
				// index 3.
				for(int i= mAvailQueue.size()-1; i >= 0; i--){
					SLog.d(TAG, "inserted. i = " + i);
					if(mAvailQueue.get(i).getWhen() < availableTime){
						/* Drop this expired entry and everything in front of it */
						for(int j=0; j<=i; j++){
							SLog.d(TAG, "removed. j = " + j);
							mAvailQueue.remove(0);
						}
						break;
					}						
				}
			}
		}
	}

	/**
	 * Requires a non-null engine. It uses the engine's language, or the system locale when the
	 * engine reports none, stores that language through Util and applies it to the engine. If the
	 * engine cannot speak it, a toast is shown and null is returned, which callers treat as
	 * nothing to speak; otherwise the text is built according to the message type.
	 */
	private String getNotificationMessageString(VoiceNotificationMessage msg) {
		String[] message = new String[3];
		String str_msg = "";
		Resources res = mContext.getResources();
		boolean isAvailableTTS = true;
		
		Locale locale = getTTSLanguage(mTTS);
		Log.d(TAG, "getNotificationMessageString():getTTSLanguage(mTTS) = " + getTTSLanguage(mTTS));
		if(locale == null){
			locale = mContext.getResources().getConfiguration().locale;
			Log.d(TAG, "if TTS locale is null, set System Language to TTS Language. locale = "+ locale);
		}
		Util.setVoiceNotificationLanguage(mContext, locale.getLanguage());
		Log.d(TAG, "getNotificationMessageString():locale.getLanguage() = " + locale.getLanguage());
		
		Log.d(TAG, "TTS engine : " + mTTS.getDefaultEngine() + ", set lang result = " + mTTS.setLanguage(locale) + " lang available result = "+ mTTS.isLanguageAvailable(locale));
		// setLanguage returns a negative code for missing data or an unsupported language, and
		// that marks the locale unusable.
		if (mTTS.setLanguage(locale) < 0)
			isAvailableTTS = false;
		if (Util.isSamsungMobile() && Util.isSamsungMobile() && mTTS.getDefaultEngine().equals("com.samsung.SMT")) {
			// The Samsung SMT engine skips the availability check
		} else {
			// Anything below LANG_COUNTRY_AVAILABLE, including a language-only match, is rejected
			// for other engines.
			if(mTTS.isLanguageAvailable(locale) < TextToSpeech.LANG_COUNTRY_AVAILABLE)
				isAvailableTTS = false;
		}
		if (!isAvailableTTS) {
			Log.d(TAG, "Not available locales for TTS");

			CustomUtil.showCustomToast(mContext, res.getString(R.string.no_tts_voice_data),Toast.LENGTH_SHORT);
			return null;
		} else {
			Log.v(TAG, "available locales for TTS");
			// message holds app name, main text and body, in the order they are spoken for type
			// 4869.
			message[0] = msg.getAppName();
			Log.d(TAG, "VN msg.getAppName() = " + message[0]);
			message[1] = msg.getMain();
			message[2] = msg.getBody();
			String name = null; // Caller name read out for incoming calls
			switch (msg.getType()) {
			// Each non-null part is appended with a leading ", ". For example app "Mail", main
			// "Hi" and a null body give ", Mail, Hi".
			case 4869: // normal notification
				if(msg.getPkgName().equals(Constants.MESSAGE_NAME)){
					String messageParse = message[1];
					message[1] = parseMessage(mContext, messageParse);							
				} else if(msg.getPkgName().equals("missed call")){
					String number = message[1];
					String missedParse;
					// With the full description setting, the app name is dropped and the spoken
					// line names the contact, or the raw number when none matches. Otherwise the
					// app name becomes the missed-call label and message[1] becomes null, because
					// parseMissedCall returns null for null input.
					if(Util.getAppNotificationDetails(mContext, "missed call").equals("full_description")){
						message[0] = null;
						String fullname = getContactName(mContext,number);
						if(fullname == null || fullname.equals("")){
							SLog.d(TAG, "VN TYPE_MISSEDCALL. number has no contact name");
							fullname  = number;
						}
						missedParse = mContext.getString(R.string.vn_missedcall_string, fullname);
					} else {
						message[0] = mContext.getResources().getString(R.string.notification_missed_call);
						missedParse = null;
					}
					message[1] = parseMissedCall(mContext, missedParse);
				} 
				for (int i = 0; i < 3; i++)
					if(message[i] != null)
						str_msg += ", " + message[i];
				Log.d(TAG, "VN TYPE_NORMAL");
				break;
				
			case 4864: // alarm
				// getWhen is read here as hours times 100 plus minutes. For example 1430 gives
				// hour 14 and minute 30, which becomes 2 in 12-hour mode, while 0 and 12 both
				// become 12. A value of 0 skips the time phrase, so only the app name is spoken.
				if(msg.getWhen() != 0){
					int hour = (int) msg.getWhen() / 100;	
					int minute = (int) msg.getWhen() % 100;
					
					boolean is24hoursMode = DateFormat.is24HourFormat(mContext);
					if(is24hoursMode == false && hour != 0 && hour != 12){
						if(hour-12 > 0)
							hour -= 12;
					} else if(is24hoursMode == false && (hour == 0 || hour == 12)) {
						hour = 12;
					}
					
					String alarmtime = null;					
					// A whole hour uses only the hour phrase; any other minute appends the minute
					// phrase to it.
					if(minute ==0){
						alarmtime = String.format(res.getString(R.string.vn_time_hour), hour);  // For XX o'clock
					} else {
						String strFormat = res.getString(R.string.vn_time_hour) + " " + res.getString(R.string.vn_time_minute);
						alarmtime = String.format(strFormat, hour, minute);
					}
					
					str_msg = " " + String.format(res.getString(R.string.vn_alarm_string), alarmtime);
				} 
				str_msg = message[0] + str_msg; 
				Log.d(TAG, "VN TYPE_ALARM.");
				break;
				
			case 4866: // incoming call
				// A null number speaks the app name alone. An empty number uses the unknown-caller
				// label, the literal "PRIVATE NUMBER" uses the private label, and any other number
				// uses the contact name or, when none is found, its digits spaced out by
				// arrangeCaller.
				String number = message[1];
				if(number == null){
					str_msg = message[0];
				} else {
					/* To retrieve the speech string from the database */
					if (number.length() == 0
							|| number.equals("")) {					
						SLog.d(TAG, "VN TYPE_CALL. number is blank");
						name = res.getString(R.string.notification_call_unknown);
					} else if (number.equals("PRIVATE NUMBER")){
						name = res.getString(R.string.notification_call_privatenum);
					} else {
						name = getContactName(mContext, number);
						if (name == null || name.equals("")){
							SLog.d(TAG, "VN TYPE_CALL. number has no contact name");
							name = arrangeCaller(mContext, number);
						}
					}
					
					str_msg = String.format(res.getString(R.string.vn_call_string), name);
				}
				Log.d(TAG, "VN TYPE_CALL.");
				break;
				
			case 4865: // schedule
				// No title and a zero time speaks the app name. A non-empty title speaks title
				// plus time, and otherwise only the time is spoken; the time text is empty when
				// the engine has no locale.
				if (msg.getMain() == null && msg.getWhen() == 0) {
					Log.d(TAG, "read app name");
					str_msg = message[0];
				} else {
					if (msg.getMain() != null && !msg.getMain().equals("")) {
						str_msg = String.format(res.getString(R.string.vn_schedule_with_title_string),
								msg.getMain(), getCalendarTimeString(msg.getWhen()));
					} else {
						str_msg = String.format(res.getString(R.string.vn_schedule_string),getCalendarTimeString(msg.getWhen()));
					}
				}
				Log.d(TAG, "VN TYPE_SCHEDULE.");
				break;
				
			default:
				// Other types produce speech only when the app name is "TTS_simpleText", in which
				// case the main text is spoken; every other case returns an empty string.
				if(message[0].equals("TTS_simpleText"))
					str_msg = message[1];	
				break;
			}

			return str_msg;
		}
	}

	/**
	 * Formats the time with the device's time format, keeps the text before the first colon and
	 * then only ASCII digits. "2:05 PM" gives "2" and so 2. When there is no colon, or no ASCII
	 * digit before it, the string is empty and Integer.parseInt throws NumberFormatException.
	 */
	private int parseHour(long when) {
		char[] charList = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
		String dateFormat = DateFormat.getTimeFormat(mContext).format(new Date(when));
		String hour = "";

		/* To get the string resembling only the hour of the time */
		int index = dateFormat.indexOf(":");
		if (index > 0)
			hour = dateFormat.substring(0, index);

		/* To filter out the unrecognizable characters(Arabic) for the hour */
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < hour.length(); i++) {
			for (int j = 0; j < charList.length; j++) {
				if (hour.charAt(i) == charList[j]) {
					temp.append(hour.charAt(i));
					break;
				}
			}
		}

		hour = temp.toString();
		SLog.d(TAG, "parseHour():hour = " + hour);
		return Integer.parseInt(hour);
	}

	/**
	 * Same approach for the text after the first colon: "2:05 PM" gives "05 PM", filtered to "05",
	 * which parses to 5. An empty result makes Integer.parseInt throw.
	 */
	private int parseMinute(long when) {
		char[] charList = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
		String dateFormat = DateFormat.getTimeFormat(mContext).format(new Date(when));
		String minute = "";

		/* To get the string resembling only the minute of the time */
		int index = dateFormat.indexOf(":");
		SLog.d(TAG, "ALARM index = " + index);
		if (index > 0)
			minute = dateFormat.substring(index + 1, dateFormat.length());

		/* To filter out the unrecognizable characters(Arabic) for the minute */
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < minute.length(); i++) {
			for (int j = 0; j < charList.length; j++) {
				if (minute.charAt(i) == charList[j]) {
					temp.append(minute.charAt(i));
					break;
				}
			}
		}

		minute = temp.toString();
		SLog.d(TAG, "parseMinute():minute = " + minute);
		return Integer.parseInt(minute);
	}

	/**
	 * Treats text before the first colon as a sender number. '-' and '+' are removed there and a
	 * space follows each digit so the engine reads the digits one by one; the text after the colon
	 * is appended unchanged and the colon itself is dropped. "+1-555:Hello" becomes "1 5 5 5
	 * Hello". Without a colon past index 0 the text is returned unchanged.
	 */
	private String parseMessage(Context context, String msg) {
		char[] charList = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
		
		if(msg == null)
			return null;
		
		SLog.d(TAG, "parseMessage()");
		String prefix = msg;
		int index = msg.indexOf(":");
		Log.d(TAG, "parseMessage():index = " + index);
		
		if(index > 0){
			prefix = msg.substring(0, index);
			String postfix = msg.substring(index+1, msg.length());
			
			/* To filter out the hyphens "-" in between the phone number */
			StringBuilder remove = new StringBuilder();
			for (int t = 0; t < prefix.length(); t++) {
				if (prefix.charAt(t) != '-' && prefix.charAt(t) != '+') {
					remove.append(prefix.charAt(t));
				}
			}
			prefix = remove.toString();

			/* To parse the sender phone number */
			StringBuilder temp = new StringBuilder();
			for (int i = 0; i < prefix.length(); i++) {
				temp.append(prefix.charAt(i));

				for (int j = 0; j < charList.length; j++) {
					if (prefix.charAt(i) == charList[j]) {
						temp.append(' ');
						break;
					}
				}
			}

			prefix = temp.toString();
			/* To append the senders phone number with the message body */
			if(postfix != null)
				prefix = prefix + postfix;
		}
		
		return prefix;
	}
	
	/**
	 * Same digit spacing as parseMessage but over the whole string with no colon split, so every
	 * digit anywhere gets a trailing space: "Call 010-12" becomes "Call 0 1 0 1 2 ". Null input
	 * returns null.
	 */
	private String parseMissedCall(Context context, String msg) {
		char[] charList = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
		
		if(msg == null)
			return null;
		
		SLog.d(TAG, "parseMissedCall()");
		String prefix = msg;
		
		/* To filter out the hyphens "-" in between the phone number */
		StringBuilder remove = new StringBuilder();
		for (int t = 0; t < prefix.length(); t++) {
			if (prefix.charAt(t) != '-' && prefix.charAt(t) != '+') {
				remove.append(prefix.charAt(t));
			}
		}
		prefix = remove.toString();

		/* To parse the sender phone number */
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < prefix.length(); i++) {
			temp.append(prefix.charAt(i));

			for (int j = 0; j < charList.length; j++) {
				if (prefix.charAt(i) == charList[j]) {
					temp.append(' ');
					break;
				}
			}
		}

		prefix = temp.toString();
			
		return prefix;
	}
	
	/**
	 * Returns the contact name for the specified phone number. Returns null
	 * for a null number and an empty string when no contact matches.
	 */
	private static String getContactName(Context context, String phoneNumber) {
		if (phoneNumber == null) {
			return null;
		}
		
		SLog.d(TAG, "getContactName()");
		Cursor contact_cursor = null;
		final String[] PROJECTION = new String[] {
				ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.DISPLAY_NAME };
		
		String contactName = "";
		// The number is URL-encoded into the PhoneLookup filter URI, and only the first matching
		// row's display name is used. Any exception is swallowed after closing the cursor, so
		// lookup failures also return an empty string.
		try {
			Uri contactUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			contact_cursor = context.getContentResolver().query(contactUri,
					PROJECTION, null, null, null);

			if (contact_cursor != null && contact_cursor.moveToFirst()) {
				int contactNamePos = contact_cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				if (contactNamePos != -1)
					contactName = contact_cursor.getString(contactNamePos);
			}
			if (contact_cursor != null)
				contact_cursor.close();
		} catch (Exception e) {
			if (contact_cursor != null)
				contact_cursor.close();
		}
		return contactName;
	}

	/**
	 * Drops '-' and '+' and puts a space after every remaining character, letters included, so
	 * "+82-10" becomes "8 2 1 0 ".
	 */
	private String arrangeCaller(Context context, String phoneNumber) {
		SLog.d(TAG, "arrangeCaller()");
		String number = phoneNumber;
		/* Filter out the hyphens and the plus signs for speech arrangement */
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			if (number.charAt(i) != '-' && number.charAt(i) != '+') {
				temp.append(number.charAt(i));
				temp.append(' ');
			}
		}
		return temp.toString();
	}
	
	/**
	 * Returns an empty string when there is no engine or the engine reports no locale. Otherwise
	 * the text comes from the device's time format for the given milliseconds, not from the engine
	 * locale.
	 */
	private String getCalendarTimeString(long time){
		String timeString = "";
		if(mTTS == null) return timeString;
		
		Locale locale = getTTSLanguage(mTTS);
		if(locale == null)
			return timeString;
		
		int index = Util.getTTSStringIndex(locale);
		SLog.d(TAG, "getCalendarTimeString:index = "+ index);
		Log.e(TAG, "getCalendarTimeString:getLanguage() = "+ locale.getLanguage() + ", getCountry() = " + locale.getCountry());
		
		timeString = DateFormat.getTimeFormat(mContext).format(new Date(time));
		
		return timeString;
	}

	/**
	 * The TextToSpeech constructor returns before the engine is ready, so the first speech happens
	 * in onInit. There, if no language is stored yet, the engine's language is saved, and speakTTS
	 * runs only if the engine has not been released in the meantime. When an engine already
	 * exists, speakTTS runs at once.
	 */
	public void makeTTS(Context context) {
		Log.d(TAG, "makeTTS()");		
		if (mTTS == null) {
			SLog.d(TAG, "mTTS is null");
			this.mTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
						public void onInit(int status) {
							SLog.d(TAG, "onInit()");
							if (status == TextToSpeech.SUCCESS) {
								String DefaultLang = Util.getVoiceNotificationLanguage(mContext);
								if (DefaultLang == null && mTTS != null) {
									Locale locale = getTTSLanguage(mTTS);
									Log.d(TAG, "onInit():getTTSLanguage(mTTS) = " + locale);
									if(locale != null){
										Log.d(TAG, "onInit():locale.getLanguage() = "+ locale.getLanguage());
										Util.setVoiceNotificationLanguage(mContext, locale.getLanguage());
									} else {
										SLog.e(TAG, "onInit():locale is null");
									}
								}
								
								if(mTTS != null)
									speakTTS();
								
							} else {
								Log.d(TAG, "onInit(), Could not initialize TextToSpeech.");
							}
						}
					});
		} else{
			speakTTS();
		}
	}

	/**
	 * Speaks at most one message per call. The next one is chained from the utterance callbacks
	 * through mHandler, so messages are spoken one after another rather than all queued into the
	 * engine at once.
	 */
	private void speakTTS() {
		Log.d(TAG, "speakTTS()");
		Log.d(TAG, "speakTTS():isSpeaking = " + isSpeaking + ", mContinueVN = " + mContinueVN);
		
		// When the phone is not idle, a message is still being spoken or speaking is paused
		// through mContinueVN, it returns without reporting anything and leaves the queue
		// untouched.
		if ((mCallState == TelephonyManager.CALL_STATE_IDLE) && !isSpeaking && mContinueVN) {		
			Log.d(TAG, "mMsgQueue size = " + mMsgQueue.size());

			/* Get the message from the queue */
			if (mMsgQueue.size() > 0) {
				synchronized (syncObj) {
					// The head is read and removed in one locked block so two callers cannot take
					// the same message.
					mCurMessage = mMsgQueue.get(0);
					Log.d(TAG, "mCurMessage Count =" + mCurMessage.getCount());
					try{
						mMsgQueue.remove(0);
					} catch (IndexOutOfBoundsException ex){
						ex.printStackTrace();
					}
				}
				
				// The enable check comes after dequeuing, so a message taken while the feature is
				// disabled is discarded rather than kept.
				if(!(Util.getVoiceNotifcationEnable(mContext) && Util.getVoiceNotificationSupported(mContext))){
					return;
				}
				
				String str = getNotificationMessageString(mCurMessage);
				// A null text, meaning the language is unavailable, ends the chain here with no
				// completion callback.
				if (str == null){
					return ;
				}
				
				int ret = 0;
				// The engine holds a single listener, so this replaces whichever one speakAlarm or
				// speakCall installed last.
				mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener(){
					@Override
					public void onDone(String utteranceId) {
						Log.d(TAG, "speakTTS()::onDone()");
						// The silence clip's completion is ignored so the follow-up logic runs
						// once per message, after the real text.
						if (utteranceId.equals("tts_with_slience")) {
							Log.d(TAG, "onDone() - slience");
						} else {
							if (isSpeaking) {
								isSpeaking = false;
							}

							// Focus is released after every message; the next speakTTS asks for it
							// again.
							if (getAudioFocus && mSdkVersion >= 17) {
								int ret = mAudioManager.abandonAudioFocus(mAudioFocusListener);
								Log.d(TAG, "onDone():abandonAudioFocus = "+ ret);
							}

							if (!isSpeaking) {
								Log.d(TAG, "mMsgQueue Size = " + mMsgQueue.size() + ", mCallState = " + mCallState);
								// Posting TTS_START runs the next speakTTS on the handler's thread
								// rather than the engine's callback thread. With nothing left, or
								// when a call is active, the listener is told the notification run
								// is complete.
								if (mMsgQueue.size() > 0 && (mCallState == TelephonyManager.CALL_STATE_IDLE)) {
									Log.d(TAG, "onDone(), send message TTS_START");
									mHandler.sendEmptyMessage(TTS_START);
								} else {
									mSpeakCallBack.VoiceNotificationSpeakCompleted(4869, true);
								}
							} else {
								Log.d(TAG, "onDone(), continue");
							}
						}
					}

					@Override
					public void onError(String utteranceId) {
					}

					@Override
					public void onStart(String utteranceId) {
						Log.d(TAG, "speakTTS()::onStart()");
						
						// Also fires for the silence clip, so the started callback can be reported
						// more than once for a single message, in addition to the direct report
						// before speaking.
						isSpeaking = true;
						Log.d(TAG, "onStart():isSpeaking =" + isSpeaking);
						mSpeakCallBack.VoiceNotificationSpeakStarted(4869);
					}

					@Override
					public void onStop(String utteranceId, boolean interrupted) {
						Log.d(TAG, "speakTTS()::onStop()");
						
						if (isSpeaking) {
							isSpeaking = false;
						}
						
						if (getAudioFocus && mSdkVersion >= 17) {
							int ret = mAudioManager.abandonAudioFocus(mAudioFocusListener);
							Log.d(TAG, "onStop():abandonAudioFocus = "+ ret);
						}
						
						if (!isSpeaking) {
							Log.d(TAG, "mMsgQueue Size = " + mMsgQueue.size() + ", mCallState = " + mCallState);
							if (mMsgQueue.size() > 0 && (mCallState == TelephonyManager.CALL_STATE_IDLE)) {
								Log.d(TAG, "onStop(), send message TTS_START");
								mHandler.sendEmptyMessage(TTS_START);
							} else {
								mSpeakCallBack.VoiceNotificationSpeakCompleted(4869, true);
							}
						} else {
							Log.d(TAG, "onStop(), continue");
						}
					}

				});

				Log.d(TAG, "mSdkVersion = " + mSdkVersion + ", getAudioFocus = " + getAudioFocus);
				
				// Focus is requested as a transient gain on the music stream. If the request
				// fails, nothing is spoken, no callback is made and the dequeued message is not
				// put back.
				if (mSdkVersion >= 17 && getAudioFocus) {	

					// Request audio focus for playback
					int result = mAudioManager.requestAudioFocus(mAudioFocusListener,
								// Use the music stream.
								AudioManager.STREAM_MUSIC,
								// Request transient focus for the duration of the TTS
								AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {	
						Log.d(TAG, "speakTTS(), In MultiConnection");
						mSpeakCallBack.VoiceNotificationSpeakStarted(4869);
						
						try {
							// Blocks the calling thread for 500 ms after reporting the start and
							// before any audio is queued.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Start audio playback
						HashMap<String, String> mParamsSlience = new HashMap<String, String>();
						mParamsSlience.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
						mParamsSlience.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_with_slience");
						
						// addSpeech maps this text to the raw silence resource, so speak plays the
						// clip instead of synthesizing it. Both calls use QUEUE_ADD, so the
						// message always follows the clip.
						String speakSlience = ",....";
						mTTS.addSpeech(speakSlience, mContext.getPackageName(), R.raw.slience_500ms);
						mTTS.speak(speakSlience, TextToSpeech.QUEUE_ADD, mParamsSlience);
						ret = mTTS.speak(str, TextToSpeech.QUEUE_ADD, mParamsMusic);
						
						Log.d(TAG, "speakTTS(), AUDIOFOCUS_REQUEST_GRANTED");
					} else if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
						Log.d(TAG, "speakTTS(), AUDIOFOCUS_REQUEST_FAILED");
					}
				} else {	// speak without requesting audio focus
					Log.d(TAG, "speakTTS(), In MultiConnection");
					mSpeakCallBack.VoiceNotificationSpeakStarted(4869);
					try{
						Thread.sleep(500);
					} catch (InterruptedException e){
						e.printStackTrace();
					}
						HashMap<String, String> mParamsSlience = new HashMap<String, String>();
						mParamsSlience.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
						mParamsSlience.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_with_slience");
						
						String speakSlience = ",....";
						mTTS.addSpeech(speakSlience, mContext.getPackageName(), R.raw.slience_500ms);
						mTTS.speak(speakSlience, TextToSpeech.QUEUE_ADD, mParamsSlience);
						ret = mTTS.speak(str, TextToSpeech.QUEUE_ADD, mParamsMusic);
					}
				Log.d(TAG, "speakTTS():mTTS.speak = " + ret);
			} else{
				// An empty queue at a point where speaking is allowed is reported as completion
				// straight away.
				Log.d(TAG, "speakTTS(), queue is emplty, so send complete spp msg");
				mSpeakCallBack.VoiceNotificationSpeakCompleted(4869, true);
			}
		} 
	}

	/**
	 * Speaks the pending alarm message once the TTS engine is initialised
	 */
	private TextToSpeech.OnInitListener initAlarmTTSListener = new TextToSpeech.OnInitListener() {	
		// Same language bootstrap as makeTTS's listener, then speaks whatever alarm message
		// makeAlarm stored last; if initialisation fails, the alarm is not spoken.
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {
				String DefaultLang = Util.getVoiceNotificationLanguage(mContext);
				if (DefaultLang == null && mTTS != null) {
					Locale locale = getTTSLanguage(mTTS);										
					if(locale != null){
						Log.d(TAG, "initAlarmTTSListener, set Phone TTS Lang = " + locale.getLanguage());
						Util.setVoiceNotificationLanguage(mContext, locale.getLanguage());
					}else
						SLog.e(TAG, "initAlarmTTSListener, locale is null ");
				}
				
				speakAlarm(mAlarmMsg);
			}
		}
	};	
	
	/**
	 * The message is kept in a field so that the init listener, which runs later, can read it; a
	 * second call before init completes replaces the pending alarm.
	 */
	public void makeAlarm(Context context, VoiceNotificationMessage msg) {
		Log.d(TAG, "makeAlarm()");
		mAlarmMsg = msg;
		if(mTTS == null)
			mTTS = new TextToSpeech(context, initAlarmTTSListener);
		else
			speakAlarm(mAlarmMsg);
	}
	
	private VoiceNotificationMessage mAlarmMsg = null;

	/**
	 * Alarm completion also resets mContinueVN to true and clears mCurAlarm. It then reports type
	 * 4864 complete and either resumes the notification queue through mHandler or reports the
	 * notification run complete.
	 */
	private void speakAlarm(VoiceNotificationMessage ttsmsg) {
		Log.d(TAG, "speakAlarm(), message = " + ttsmsg.toString() + ", isSpeaking = " + isSpeaking);
		if(mTTS != null){
			mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener(){
				@Override
				public void onDone(String utteranceId) {
					if (utteranceId.equals("tts_with_slience")) {
						Log.d(TAG, "speakAlarm()::onDone() - slience");
					} else {
						Log.d(TAG, "speakAlarm()::onDone()");
						isSpeaking = false;
						mContinueVN = true;
						mCurAlarm = null;
						
						if (getAudioFocus) {
							if (mSdkVersion >= 17) {
									Log.d(TAG, "onDone(), abandonAudioFocus");
									 mAudioManager.abandonAudioFocus(mAudioFocusListener);
								}
							}
						mSpeakCallBack.VoiceNotificationSpeakCompleted(4864, false);
						if (!isSpeaking) {
							if (mMsgQueue.size() > 0 && (mCallState == TelephonyManager.CALL_STATE_IDLE)) {
								Log.d(TAG, "onDone(), send message TTS_START");
								mHandler.sendEmptyMessage(TTS_START);
							} else {
								mSpeakCallBack.VoiceNotificationSpeakCompleted(4869, true);
							}
						} else {
							Log.d(TAG, "onDone(), continue");
						}
					}
				}

				@Override
				public void onError(String utteranceId) {
				}

				@Override
				public void onStart(String utteranceId) {
					Log.d(TAG, "speakAlarm()::onStart()");					
					isSpeaking = true;
					mSpeakCallBack.VoiceNotificationSpeakStarted(4864);
				}

				@Override
				public void onStop(String utteranceId, boolean interrupted) {
					Log.d(TAG, "speakAlarm()::onStop()");
					isSpeaking = false;
					mContinueVN = true;
					mCurAlarm = null;

					if (getAudioFocus) {
						if (mSdkVersion >= 17) {
							Log.d(TAG, "onStop(), abandonAudioFocus");
							mAudioManager.abandonAudioFocus(mAudioFocusListener);
						}
					}

					mSpeakCallBack.VoiceNotificationSpeakCompleted(4864, false);
					if (!isSpeaking) {
						if (mMsgQueue.size() > 0 && (mCallState == TelephonyManager.CALL_STATE_IDLE)) {
							Log.d(TAG, "onStop(), send message TTS_START");
							mHandler.sendEmptyMessage(TTS_START);
						} else {
							mSpeakCallBack.VoiceNotificationSpeakCompleted(4869, true);
						}
					} else {
						Log.d(TAG, "onStop(), continue");
					}
				}
			});
			
			mCurAlarm = ttsmsg;
			String message = getNotificationMessageString(mCurAlarm);
			// mCurAlarm and the listener are already set at this point, so an empty or null text
			// returns with the alarm still marked current.
			if(message == null || message.equals("")) return;
			
			Log.d(TAG, "mSdkVersion = " + mSdkVersion + ", getAudioFocus = " + getAudioFocus);
	
			// Focus is requested only when
			// braladex.android.media.AudioManager.getActiveStreamType() reports a stream other
			// than music and the SDK check passes. Otherwise the alarm is spoken without asking
			// for focus.
			if (braladex.android.media.AudioManager.getActiveStreamType() != AudioManager.STREAM_MUSIC && getAudioFocus && mSdkVersion >= 17) {
				// Request audio focus for playback
				int result = mAudioManager.requestAudioFocus(mAudioFocusListener,
						// Use the music stream.
						AudioManager.STREAM_MUSIC,
						// Request transient focus for the duration of the TTS
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					Log.d(TAG, "speakAlarm(), In MultiConnection");
					mSpeakCallBack.VoiceNotificationSpeakStarted(4864);					
					try{
						Thread.sleep(500);
					} catch (InterruptedException e){
						e.printStackTrace();
					}
					// Start audio playback
					HashMap<String, String> mParamsSlience = new HashMap<String, String>();
					mParamsSlience.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
					mParamsSlience.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_with_slience");
					
					String speakSlience = ",....";
					mTTS.addSpeech(speakSlience, mContext.getPackageName(), R.raw.slience_500ms);
					mTTS.speak(speakSlience, TextToSpeech.QUEUE_ADD, mParamsSlience);
					mTTS.speak(message, TextToSpeech.QUEUE_ADD, mParamsAlarm);
	
					Log.d(TAG, "speakAlarm(), AUDIOFOCUS_REQUEST_GRANTED");
				} else if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
					Log.d(TAG, "speakAlarm(), AUDIOFOCUS_REQUEST_FAILED");
				}
			} else {
				Log.d(TAG, "speakAlarm(), In MultiConnection");
				mSpeakCallBack.VoiceNotificationSpeakStarted(4864);				
				try{
					Thread.sleep(500);
				} catch (InterruptedException e){
					e.printStackTrace();
				}
					HashMap<String, String> mParamsSlience = new HashMap<String, String>();
					mParamsSlience.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
					mParamsSlience.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_with_slience");
					
					String speakSlience = ",....";
					mTTS.addSpeech(speakSlience, mContext.getPackageName(), R.raw.slience_500ms);
					mTTS.speak(speakSlience, TextToSpeech.QUEUE_ADD, mParamsSlience);
					mTTS.speak(message, TextToSpeech.QUEUE_ADD, mParamsAlarm);
				}
		}
	}
	
	/**
	 * Initialise the TTS engine for speaking call messages
	 */
	private TextToSpeech.OnInitListener initCallTTSListener = new TextToSpeech.OnInitListener() {
		// Same language bootstrap as the alarm listener, then speaks the call message makeCall
		// stored.
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {
				String DefaultLang = Util.getVoiceNotificationLanguage(mContext);
				if (DefaultLang == null && mTTS != null) {
					Locale locale = getTTSLanguage(mTTS);									
					if(locale != null){
						Log.d(TAG, "initCallTTSListener, set Phone TTS Lang = " + locale.getLanguage());
						Util.setVoiceNotificationLanguage(mContext, locale.getLanguage());
					}else
						SLog.e(TAG, "initCallTTSListener, locale is null ");
				}
				
				speakCall(mCallMsg);
			}
		}
	};

	/**
	 * The message is stored even when the phone is not ringing, but nothing is spoken or created
	 * unless the state is ringing when this is called.
	 */
	public void makeCall(Context context, VoiceNotificationMessage msg) {
		Log.d(TAG, "makeCall()");
		mCallMsg = msg;
		if(mCallState != TelephonyManager.CALL_STATE_RINGING ){
			Log.d(TAG, "mCallState is not ringing");
			return;
		}
		
		if(mTTS == null)
			mTTS = new TextToSpeech(context, initCallTTSListener);
		else 
			speakCall(mCallMsg);
	}

	private VoiceNotificationMessage mCallMsg  = null;
	
	/**
	 * The ringing state is checked again here because engine initialisation may finish after the
	 * call has been answered or rejected. In that case the listener is told call speech is
	 * complete.
	 */
	private void speakCall(VoiceNotificationMessage ttsmsg) {
		Log.d(TAG, "speakCall():message = " + ttsmsg.toString() + ", isSpeaking = " + isSpeaking);
		if(mTTS != null){
			mTTS.setOnUtteranceProgressListener(mCallUPListener);
			mCallMsg = ttsmsg;
			String message = getNotificationMessageString(mCallMsg);
			
			if(message == null || message.equals("")) return;
			
			// With the repeat setting on, the text is spoken twice in one utterance: "X" becomes
			// "X. X".
			if(Util.getIncomingCallRepeat(mContext))
				message = message + ". " + message;
			
			Log.d(TAG, "mSdkVersion = " + mSdkVersion + ", getAudioFocus = " + getAudioFocus);

			if(mCallState == TelephonyManager.CALL_STATE_RINGING){
				Log.d(TAG, "mCallState is ringing");
				// QUEUE_FLUSH discards anything already queued in the engine, so the caller
				// announcement starts immediately.
				mTTS.speak(message, TextToSpeech.QUEUE_FLUSH, mParamsCall);
			} else {
				Log.d(TAG, "mCallState is not ringing, so do not start CALL TTS");
				mSpeakCallBack.VoiceNotificationSpeakCompleted(4866, false);
			}
		}
	}

	/**
	 * Shared listener for call speech. onStart may mute the ring stream depending on a device
	 * setting, and onDone/onStop undo that mute only for an utterance that caused it. After a
	 * call, the notification queue resumes only when the phone is idle; unlike the other
	 * listeners, no notification completion is reported otherwise.
	 */
	public final UtteranceProgressListener mCallUPListener = new UtteranceProgressListener(){
		@Override
		public void onDone(String utteranceId) {
			Log.d(TAG, "speakCall()::onDone()");
			isSpeaking = false;
			mCurCall = null;
			// The unmute requires both that the ring stream is currently muted and that this
			// utterance id recorded true, so a mute set by someone else is left alone.
			if(AudioManagerWrap.isStreamMute(mAudioManager, AudioManager.STREAM_RING) && mNeedRingtoneMute!= null && Boolean.TRUE.equals(mNeedRingtoneMute.get(utteranceId))){
				SLog.d(TAG, "mNeedRingtoneMute.get(utteranceId)= "+ mNeedRingtoneMute.get(utteranceId));
				Log.d(TAG, "Incoming Call TTS DONE. need STREAM_RING mute false");
				mAudioManager.setStreamMute(AudioManager.STREAM_RING, false);
				mNeedRingtoneMute.remove(utteranceId);
				SLog.d(TAG, "onDone::mNeedRingtoneMute= "+ mNeedRingtoneMute);
			}

			mSpeakCallBack.VoiceNotificationSpeakCompleted(4866, false);
			if (!isSpeaking) {
				if (mMsgQueue.size() > 0 && (mCallState == TelephonyManager.CALL_STATE_IDLE)) {
					Log.d(TAG, "onDone(), mCallState = idle, send message TTS_START");
					mHandler.sendEmptyMessage(TTS_START);
				}
			} else {
				Log.d(TAG, "onDone(), continue");
			}
		}

		@Override
		public void onStop(String utteranceId, boolean interrupted) {
			Log.d(TAG, "speakCall()::onStop()");
			isSpeaking = false;
			mCurCall = null;
			if(AudioManagerWrap.isStreamMute(mAudioManager, AudioManager.STREAM_RING) && mNeedRingtoneMute!= null && Boolean.TRUE.equals(mNeedRingtoneMute.get(utteranceId))){
				SLog.d(TAG, "mNeedRingtoneMute.get(utteranceId)= "+ mNeedRingtoneMute.get(utteranceId));
				Log.d(TAG, "Incoming Call TTS DONE. need STREAM_RING mute false");
				mAudioManager.setStreamMute(AudioManager.STREAM_RING, false);
				mNeedRingtoneMute.remove(utteranceId);
				SLog.d(TAG, "onStop::mNeedRingtoneMute= "+ mNeedRingtoneMute);
			}

			mSpeakCallBack.VoiceNotificationSpeakCompleted(4866, false);
			if (!isSpeaking) {
				if (mMsgQueue.size() > 0 && (mCallState == TelephonyManager.CALL_STATE_IDLE)) {
					Log.d(TAG, "onStop(), mCallState = idle, send message TTS_START");
					mHandler.sendEmptyMessage(TTS_START);
				}
			} else {
				Log.d(TAG, "onStop(), continue");
			}
		}

		@Override
		public void onError(String utteranceId) {
		}

		@Override
		public void onStart(String utteranceId) {
			Log.d(TAG, "speakCall()::onStart()");
			isSpeaking = true;
			if(mNeedRingtoneMute == null)
				mNeedRingtoneMute = new HashMap<String, Boolean>();			
			
			// An already-muted ring stream is left as is and nothing is recorded, so the later
			// unmute check finds no entry for this utterance.
			if(!AudioManagerWrap.isStreamMute(mAudioManager, AudioManager.STREAM_RING)){
				
				// Below API 23 the system setting is read with a default of 0. A value of 1 leaves
				// the ring audible, and any other value, including a missing setting, mutes it.
				if (Build.VERSION.SDK_INT < 23) {
					if (Settings.System.getInt(mContext.getContentResolver(), "voice_input_control_incomming_calls", 0) == 1) {
						mNeedRingtoneMute.put(utteranceId, false);
						Log.d(TAG, "do not StreamMute");
					} else {
						Log.d(TAG, "Incoming Call TTS START. STREAM_RING mute true");
						mNeedRingtoneMute.put(utteranceId, true);
						mAudioManager.setStreamMute(AudioManager.STREAM_RING, true);
					}
				} else {	// API 23 and later read the setting from the call settings provider
					ContentResolver cr = mContext.getContentResolver();
					Uri uri = Uri.parse("content://com.android.phone.callsettings");
					final String METHOD_GET_VOICE_CONTROL_INCOMING = "get_voice_control_incoming";
					final String KEY_VOICE_CONTROL_INCOMING = "voice_control_incoming";
					// A null bundle, a value other than 0 or 1, or a phone without the provider
					// records nothing and leaves the ring untouched.
					Bundle inputBundle = null;
					try {
						inputBundle = cr.call(uri, METHOD_GET_VOICE_CONTROL_INCOMING, null, null);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					if (inputBundle != null) {
						// 0 mutes the ring and records true; 1 records false and leaves the ring
						// audible.
						if(inputBundle.getInt(KEY_VOICE_CONTROL_INCOMING) == 0){
							Log.d(TAG, "Incoming Call TTS START. STREAM_RING mute true");
							mNeedRingtoneMute.put(utteranceId, true);
							mAudioManager.setStreamMute(AudioManager.STREAM_RING, true);
						} else if(inputBundle.getInt(KEY_VOICE_CONTROL_INCOMING) == 1) {
							mNeedRingtoneMute.put(utteranceId, false);
							Log.d(TAG, "do not StreamMute");
						}
					}
					
				}
			} 
			
			mSpeakCallBack.VoiceNotificationSpeakStarted(4866);
		}
	};
		
	/**
	 * stop() makes the engine deliver onStop to the current listener. With clearAll false the
	 * queue is kept, so that callback can post TTS_START and carry on with the next message.
	 */
	public void stopTTS(boolean clearAll) {
		Log.d(TAG, "stopTTS():clearAll = " + clearAll);
		SLog.d(TAG, "mTTS :" + mTTS);
		if(mTTS != null){
			mTTS.stop();
		}
		
		if (clearAll)
			reset();
	}

	/**
	 * The swap runs under one lock, so a concurrent speakTTS sees either the old queue or the
	 * holding queue's contents, in their original order.
	 */
	public void replace() {
		synchronized (syncObj) {
			Log.d(TAG, "replace(), mMsgQueue is replace");
			mMsgQueue.clear();
			mMsgQueue.addAll(mAvailQueue);
			mAvailQueue.clear();
		}
	}	
	
	public void reset() {
		// The size check runs outside the lock and the clear inside it; clearing a list that has
		// just become empty is harmless.
		if (mMsgQueue != null && mMsgQueue.size() > 0) {
			synchronized (syncObj) {
				Log.d(TAG, "reset(), mMsgQueue is clear");
				mMsgQueue.clear();
			}
		}
	}

	protected AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// Only a loss of focus acts, stopping speech without clearing the queue; gains are
			// just logged. A duckable transient loss falls to default and speech continues.
			switch (focusChange) {
					case AudioManager.AUDIOFOCUS_GAIN:
							Log.d(TAG, "AUDIOFOCUS_GAIN");
							break;
					case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
							Log.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
							break;
					case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
							Log.d(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
							break;
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
							Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
							stopTTS(false);
							break;
					case AudioManager.AUDIOFOCUS_LOSS:
							Log.d(TAG, "AUDIOFOCUS_LOSS ");
							stopTTS(false);
							break;
					default:
							break;
			}
		}
	};

	/**
	 * Lets other components send TTS_START or TTS_STOP to this instance.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Handler object that controls the messages from TTS for playing and
	 * stopping it
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "mTTSControlHandler() : " + msg.what);
			switch (msg.what) {
				case TTS_START:
						Log.d(TAG, "TTS_START");
						speakTTS();
						break;

				case TTS_STOP:
						Log.d(TAG, "TTS_STOP");
						// Pending starts are removed first so that a continuation already posted
						// by a callback cannot restart speech after the stop. Stopping and
						// clearing the queue happen only while something is being spoken.
						removeMessages(VoiceNotificationCore.TTS_START);
						if (isSpeaking())
							stopTTS(true);						
						break;

				default:
						break;
				}
		}
	};

	private BroadcastReceiver mChangeTTS = new BroadcastReceiver() {		
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SLog.d(TAG, "action:" + action);
			// A tts-change broadcast only stops current speech. The engine is rebuilt only when
			// stop reports ERROR, and the rebuild first reports completion and clears the queue.
			if (action.equals("com.samsung.accessory.triathlon.ACTION_CHANGE_TTS") && mTTS != null) {
				int stop = mTTS.stop();
				if (stop == TextToSpeech.ERROR) {
					Log.d(TAG, "mTTS.stop = -1");
					releaseTTS();
					makeTTS(mContext);
				}
			} else if (action.equals("com.samsung.android.theme.themecenter.THEME_APPLY")) {
				Log.d(TAG, "change theme");
				// A theme change always rebuilds the engine. releaseTTS() reports completion and
				// clears the queue first.
				releaseTTS();
				makeTTS(mContext);
			}
		}
	};
	
	/**
	 * Counts only the main queue; messages waiting in the holding queue are not included.
	 */
	public static int getMsgQsize(){
		return ((mMsgQueue !=null) ? mMsgQueue.size(): 0);
	}
			
	@SuppressWarnings("unused")
	private void setVoiceNotificationSetting() {
		Log.d(TAG, "setVoiceNotificationSetting()");
		if(mTTS != null){
			Locale locale = getTTSLanguage(mTTS);
			if(locale != null){
				Log.d(TAG, "setVoiceNotificationSetting():locale = "+locale.getLanguage());
				Util.setVoiceNotificationLanguage(mContext, locale.getLanguage());
			}			
		}
	}
	
	/**
	 * getDefaultLanguage only exists from API 18, so older releases fall back to getLanguage.
	 * Callers must pass a non-null engine.
	 */
	public Locale getTTSLanguage(TextToSpeech tts){		
		return (android.os.Build.VERSION.SDK_INT > 17) ? tts.getDefaultLanguage() : tts.getLanguage();
	}
}

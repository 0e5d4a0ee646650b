/*
 * Represents one SPP frame and converts it to and from raw bytes. A frame is laid out as SOM, a
 * header byte (message type in the high nibble, index in the low nibble), a message ID, a length
 * byte, the parameter bytes, then EOM. Outgoing messages are built by createReqMessage or
 * createRspMessage. They have no frame bytes until encodeToByteBuffer runs, so getByteBuffer
 * returns null before that. Incoming bytes arrive through the constructor or setByteBuffer, and
 * decodeToMessage checks them and fills in the type, index, ID and parameters. Both paths record
 * their outcome in the codes read by getResultCode and getErrorCode.
 */
package com.samsung.accessory.triathlon.spp;

import com.samsung.accessory.triathlon.utils.SLog;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class SppMessage {
	private static final String TAG = "Triathlon_SPPMessage";
	/**
	 * Frame delimiters: decodeToMessage rejects a buffer whose first byte is not SOM, or whose
	 * byte right after the parameters is not EOM.
	 */
	public static final byte SOM = (byte)0xEF;
	public static final byte EOM = (byte)0xEE;

	/**
	 * Message IDs carried in the third frame byte. When sizing parameters, decodeToMessage treats
	 * 0xAA (spp_last_played_music) and 0xCD (spp_get_music_list_rsp) specially; every other ID
	 * takes its length directly from the length byte.
	 */
	public static final byte spp_get_music_list_req = (byte)0xCB;	
	public static final byte spp_get_music_list_rsp = (byte)0xCD;
	public static final byte spp_get_music_count_req = (byte)0xC9;
	public static final byte spp_get_music_count_rsp = (byte)0xCA;
	public static final byte spp_mobile_music_control_req = (byte)0xC2;
	public static final byte spp_storage_status_rsp = (byte)0xC1;
	public static final byte spp_storage_status_req = (byte)0xC0;
	public static final byte spp_gatt_connected_status = (byte)0xBF;
	public static final byte spp_shealth_exercise_status = (byte)0xBE;
	public static final byte spp_triathlon_exercise_status = (byte)0xBD;
	public static final byte spp_update_language_req = (byte)0xBC;
	public static final byte spp_update_profile_req = (byte)0xBB;
	public static final byte spp_update_time_req = (byte)0xBA;
	public static final byte spp_sync_data_check_result = (byte) 0xB9;
	public static final byte spp_installed_shealth_req = (byte) 0xB8;
	public static final byte spp_play_music_req = (byte)0xCE;
	public static final byte spp_pause_music_req = (byte)0xCF;
	public static final byte spp_resume_music_req = (byte)0xCC;	
	
	public static final byte spp_sync_exercise_req = (byte)0xB4;
	public static final byte spp_sync_exercise_res = (byte)0xB5;
	public static final byte spp_sync_exercise_data_total = (byte)0xB7;
	public static final byte spp_sync_exercise_data_live = (byte)0xB6;
	
	public static final byte spp_triathlon_status_res = (byte)0xB3;
	public static final byte spp_voice_noti_stop_req = (byte)0xB2;
	public static final byte spp_voice_noti_status_req = (byte)0xB1;
	public static final byte spp_ambientSound_status = (byte)0xAF;
	public static final byte spp_connection_release_res = (byte)0xAD;
	public static final byte spp_reset_triathlon_req = (byte)0xAC; 
	public static final byte spp_soundthrough_config_req = (byte)0xAB;
	public static final byte spp_last_played_music = (byte)0xAA;
	public static final byte spp_musiccontrol_change_req = (byte)0xA9;
	public static final byte spp_notification_info = (byte)0xA8;
	public static final byte spp_a2dp_vol_set = (byte)0xA7;
	public static final byte spp_a2dp_vol_status = (byte)0xA6;
	public static final byte spp_readouts_config_req = (byte)0xA5;
	public static final byte spp_autoanswer_config_req = (byte)0xA4;
	public static final byte spp_audioguide_config_req = (byte)0xA3;
	public static final byte spp_playlist_config_req = (byte)0xA2;
	public static final byte spp_hf_status = (byte)0xA1;
	public static final byte spp_general_rsp = (byte)0xFD;
	public static final byte spp_mainconn_change_req = (byte)0xAE;

	
	public static final byte spp_debugmode_voiceGuide_req = (byte)0x64;
	public static final byte spp_debugmode_enable_hr_req = (byte)0x65;
	public static final byte spp_debugmode_device_status = (byte)0x63;
	
	public static final byte spp_serialnumber_req = (byte)0x66;
	public static final byte spp_serialnumber_res = (byte)0x67;
	
	public static final byte spp_usage_report_req = (byte)0x69;
	public static final byte spp_usage_report_res = (byte)0x6a;
	
	/**
	 * Raw frame bytes and the count of valid bytes in them. The array may be longer than the
	 * count, and a successful length check in decodeToMessage trims it to exactly one frame.
	 */
	private byte[] mByteBuffer = null;
	private int mByteBuffer_len;
	
	private int mMessageType; 
	private int mMessageIndex;
	private byte mMessageID;  
	private int mParameterLen;
	private byte[] mParameters;
	
	private int mFlagFirst;
	/**
	 * Set only by the String variant of createReqMessage. It makes encodeToByteBuffer write the
	 * length byte as a count of UTF-16 units (bytes / 2) instead of bytes.
	 */
	private boolean mUnicodeString = false;
	
	/**
	 * Message type values, stored in the high nibble of the header byte.
	 */
	public static final int MSG_TYPE_REQ = 0;
	public static final int MSG_TYPE_RSP = 1;
	
	public static final byte MSG_SUCCESS = 0;
	public static final byte MSG_FAIL = 1;
	
	/**
	 * Outcome of the last decode or encode. It starts as SUCCESS with error NONE, so a message
	 * that was never decoded or encoded reports success.
	 */
	private int mResultCode = SUCCESS;
	public static final int SUCCESS = 1;
	public static final int FAIL    = 2;
	public static final int NONE    = 3;
	
	private int mErrorCode = NONE;
	public static final int ERROR_BAD_STATE   = 4;
	public static final int ERROR_BAD_FORMAT  = 5;
	public static final int ERROR_BAD_REQUEST = 6;
	
	public static final int PLAY_STATE_PLAY = 0;
	public static final int PLAY_STATE_PAUSE = 1;
	public static final int PLAY_STATE_STOP = 2;
	
	public SppMessage() {

	}
	/**
	 * Wraps received bytes for decodeToMessage. The array is kept by reference, and only its first
	 * len bytes are considered.
	 */
	public SppMessage(byte[] buffer, int len) {
		mByteBuffer = buffer;
		mByteBuffer_len = len;
	}
	
	/**
	 * Drops the parameter and frame arrays; the stored lengths, type, index and ID keep their
	 * values.
	 */
	public void clear() {
		mParameters = null;
		mByteBuffer = null;
	}
	
	private void setMessageType(int msg_type) {
		mMessageType = msg_type;
	}
	
	private void setMessageIndex(int msg_index) {
		mMessageIndex = msg_index;
	}
	
	private void setMessageID(byte msg_id) {
		mMessageID = msg_id;
	}
	
	private void setParameters(int ParameterLen, byte[] Parameters) {
		mParameterLen = ParameterLen;
		mParameters = Parameters;		
	}
	
	public int getFlagField() {
		return mFlagFirst;
	}
	
	public void setFlagField(int flag) {
		mFlagFirst = flag;
	}	
	
	public int getParametersLen() {
		return mParameterLen;
	}
	
	public byte[] getParameters() {
		return mParameters;		
	}
	
	public int getMessageType() {
		return mMessageType;
	}
	
	public int getMessageIndex() {
		return mMessageIndex;
	}
	
	public byte getMessageID() {
		return mMessageID;
	}	
	
	public byte[] getByteBuffer() {
		return mByteBuffer;
	}

	/**
	 * Replaces the frame to decode; decodeToMessage must be called again to refresh the parsed
	 * fields.
	 */
	public void setByteBuffer(byte[] buffer, int len) {
		mByteBuffer = buffer;
		mByteBuffer_len = len;
	}
	
	/**
	 * Builds a request that is not yet encoded. With null Parameters the parameter length stays 0,
	 * so the frame will carry no parameter bytes.
	 */
	public static SppMessage createReqMessage(byte msg_id, byte[] Parameters) {
		SppMessage req_msg = new SppMessage();
		
		req_msg.setMessageType(MSG_TYPE_REQ);
		req_msg.setMessageIndex(getMessageIndexCount(msg_id));
		req_msg.setMessageID(msg_id);
		if (Parameters != null) {
			req_msg.setParameters(Parameters.length, Parameters);
		}
		
		SLog.d(TAG, "msg_id :" + String.format("%4x", msg_id));
		return req_msg;
	}
	
	/**
	 * Encodes the text as UTF-16LE and marks the message as Unicode. encodeToByteBuffer then
	 * writes the length byte as half the parameter byte count.
	 */
	public static SppMessage createReqMessage(byte msg_id, String string) {
		ByteBuffer byteBuffer = Charset.forName("UTF-16LE").encode(string);
		byte[] param = byteBuffer.array();
		
		SppMessage req_msg = createReqMessage(msg_id, param);
		req_msg.mUnicodeString = true;
		return req_msg;
	}

	/**
	 * Builds an unencoded response whose index comes from the caller. mUnicodeString stays false,
	 * so the length byte will be the raw byte count.
	 */
	public static SppMessage createRspMessage(byte msg_id, int msg_index, byte[] Parameters) {
		SppMessage rsp_msg = new SppMessage();
		
		rsp_msg.setMessageType(MSG_TYPE_RSP);
		rsp_msg.setMessageIndex(msg_index);
		rsp_msg.setMessageID(msg_id);
		if (Parameters != null) {
			rsp_msg.setParameters(Parameters.length, Parameters);
		}
		
		return rsp_msg;
	}


	public static synchronized int getMessageIndexCount(byte msg_id) {
		int count = 0;

		return count;
	}
	
	// check the SOM character and message type field first 
	public boolean decodeToMessage() {
		boolean ret = true;
		
		// A frame needs at least five bytes (SOM, header, ID, length, EOM). len must not exceed
		// the array, because later reads index up to len.
		if (mByteBuffer == null || mByteBuffer_len < 5 || mByteBuffer_len > mByteBuffer.length) {
			mResultCode = FAIL;
			mErrorCode = ERROR_BAD_FORMAT;
			SLog.d(TAG, "++ decodeToMessage() - bad length ++");
			return false;
		}
		
		if (mByteBuffer[0] != SOM) {
			mResultCode = FAIL;
			mErrorCode = ERROR_BAD_FORMAT;
			SLog.d(TAG, "++ decodeToMessage() - invalid SOM ++");
			return false;
		}
		
		// The header's high nibble picks the type: 0x0_ is a request and 0x1_ a response. For
		// example, 0x13 decodes as a response with index 3.
		if ((mByteBuffer[1] & 0xF0) == 0x00) {
			mMessageType = MSG_TYPE_REQ;
		} else if ((mByteBuffer[1] & 0xF0) == 0x10) {
			mMessageType = MSG_TYPE_RSP;
		} else {
			mResultCode = FAIL;
			mErrorCode = ERROR_BAD_FORMAT;
			SLog.d(TAG, "++ decodeToMessage() - invalid message type ++ ");
			return false;
		}
		
		setMessageIndex(mByteBuffer[1] & 0x0F);
		setMessageID(mByteBuffer[2]);	
      
		int ParameterLen = 0;
		
		// For 0xAA the length byte is doubled minus one: a length byte of 5 gives 9 parameter
		// bytes, while 0 gives -1, which the negative check below rejects.
		if (mByteBuffer[2] == (byte)0xAA) {
			ParameterLen = ((int)mByteBuffer[3] & 0xFF)*2 - 1;
		}else if (mByteBuffer[2] == (byte)0xCD) {
			// For 0xCD the length byte is an entry count, and the parameter size is found by
			// walking the entries.
			int count = (int)mByteBuffer[3] & 0xFF;
			
			// each entry: one length byte followed by a UTF-16 name of that many characters
			int posTmp = 8;
			while ((count - 1) >= 0) {
			    // Fails before a name length would be read at or past the received byte count.
			    if (posTmp >= mByteBuffer_len) {
			        mResultCode = FAIL;
			        mErrorCode = ERROR_BAD_FORMAT;
			        SLog.d(TAG, "++ decodeToMessage() - bad length ++");
			        return false;
			    }
			    int nameLen = (int)mByteBuffer[posTmp]&0xFF;
			    posTmp = posTmp + 1 + (nameLen * 2);
			    count--;
			}				
			
			// The parameters run from offset 4 up to posTmp. For example, count 2 with names of 3
			// and 1 characters moves posTmp 8 → 15 → 18, giving ParameterLen 14 and a 19-byte
			// frame. Bytes 4 to 7 are copied into the parameters without being walked.
			ParameterLen = posTmp - 4;
		} else {
			// For all other IDs the length byte is the parameter byte count, from 0 to 255.
			ParameterLen = (int)mByteBuffer[3]&0xFF;
		}	

		if (ParameterLen < 0) {
			mResultCode = FAIL;
			mErrorCode = ERROR_BAD_FORMAT;
			SLog.d(TAG, "++ decodeToMessage() - bad length ++");
			return false;
		}

		// Extra trailing bytes are cut off by copying exactly one frame into a new array, so
		// getByteBuffer then returns only this frame; too few bytes fail. For example, len 12 with
		// ParameterLen 4 keeps 9 bytes.
		if (mByteBuffer_len != ParameterLen+5) {
            if (ParameterLen+5 < mByteBuffer_len) {
                byte[] buffer = new byte[ParameterLen+5];
                System.arraycopy(mByteBuffer, 0, buffer, 0, ParameterLen+5);
                mByteBuffer = buffer;
                mByteBuffer_len = ParameterLen+5;
            } else {
    		    mResultCode = FAIL;
    		    mErrorCode = ERROR_BAD_FORMAT;
    		    SLog.d(TAG, "++ decodeToMessage() - bad length ++");
    		    return false;
            	
            }
		}
		
		// Parameters are copied out of the frame array, so they are a separate array from
		// getByteBuffer's.
		byte[] Parameters = new byte[ParameterLen];
		System.arraycopy(mByteBuffer, 4, Parameters, 0, ParameterLen);
		setParameters(ParameterLen, Parameters);
	
		// EOM must sit right after the parameters, at offset 4 + ParameterLen.
		if (mByteBuffer[4+ParameterLen] != EOM) {
			mResultCode = FAIL;
			mErrorCode = ERROR_BAD_FORMAT;
			SLog.d(TAG, "++ decodeToMessage() - invalid EOM ++");
			return false;
		}
	
		mResultCode = SUCCESS;
		mErrorCode = NONE;		
		return ret;
	}		

	/**
	 * Serializes the current fields into a new array of 5 + parameter length bytes, replacing any
	 * earlier frame.
	 */
	public void encodeToByteBuffer() {
		mByteBuffer_len = 5 + mParameterLen;
		mByteBuffer = new byte[mByteBuffer_len];
		
		mByteBuffer[0] = SOM;		
		// Type and index are each masked to 4 bits; type RSP with index 3 gives header byte 0x13.
		mByteBuffer[1] = (byte) (((mMessageType & 0x0F) << 4) | (mMessageIndex & 0x0F));
		mByteBuffer[2] = mMessageID;
		
		// The (byte) casts keep only the low 8 bits, so a length of 300 is written as 44. In
		// Unicode mode, 10 parameter bytes are written as 5.
		if (mUnicodeString) {
			mByteBuffer[3] = (byte) (mParameterLen / 2);
		} else {
			mByteBuffer[3] = (byte) mParameterLen;
		}
		
		// With null parameters the length is 0, so the frame is just SOM, header, ID, 0, EOM.
		if (mParameters != null) {
			System.arraycopy(mParameters, 0, mByteBuffer, 4, mParameterLen);
		}
		mByteBuffer[4+mParameterLen] = EOM;
	
		mResultCode = SUCCESS;
		mErrorCode = NONE;		
	}	
	
	public int getResultCode() {
		return mResultCode;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
}

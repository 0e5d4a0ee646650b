/*
 * Holds the constants shared by the message library: package and provider names, intent actions,
 * extra keys, header field names, message kinds, exception codes and version codes. The manager
 * compares the app version code against SHEALTH_4_6 to choose between the short REQUEST and
 * RESPONSE message values and the longer action strings used for lower version codes. onResult
 * treats both TYPE_ERROR_PROVIDER and MESSAGE_TYPE.TYPE_ERROR as error replies.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage;

public class WearableMessageLibConstants {

    public static final String SHEALTH_PACKAGENAME = "com.sec.android.app.shealth";

    public static final double WEARABLE_MESSAGE_VERSION_5_01 = 5.01;

    protected static final String SUCCESS = "SUCCESS";
    protected static final String URI_PROVIDER_MOBILE = "com.samsung.android.app.shealth.provider";
    protected static final String URI_PROVIDER_SYNCMANAGER = "com.samsung.android.app.shealth.wearable.syncmanager";
    protected static final String TYPE_ERROR_PROVIDER = "com.samsung.provider.shealth.REMOTE_ERROR";
    /**
     * Action of the intent that requestNonce broadcasts; the device type travels with it under
     * EXTRA_DEVICE_TYPE.
     */
    protected static final String TYPE_REQUEST_NONCE = "com.samsung.provider.shealth.REMOTE_REQ_NONCE";
    public static final String EXTRA_DEVICE_TYPE = "EXTRA_DEVICE_TYPE";
    public static final String EXTRA_CRYPTOGRAPHIC_NONCE = "EXTRA_CRYPTOGRAPHIC_NONCE";


    private WearableMessageLibConstants() {
    }

    /**
     * Key names for the fields of a message header: message, sequence number, sender, receiver,
     * version, device, type and body.
     */
    public static class HEADER {
        public static final String HEADER_MESSAGE = "message";
        public static final String HEADER_SEQUENCE_NUM = "sequence_num";
        public static final String HEADER_SENDER = "sender";
        public static final String HEADER_RECEIVER = "receiver";
        public static final String HEADER_VERSION = "version";
        public static final String HEADER_DEVICE = "device";
        public static final String HEADER_TYPE = "type";
        public static final String HEADER_BODY = "body";
    }

    /**
     * Values placed in the header's message field. The _WEARABLE variants are chosen when the app
     * version code is below SHEALTH_4_6. TYPE_ERROR is also what onResultInternalError sets.
     */
    public static class MESSAGE_TYPE {
        public static final String TYPE_REQUEST = "REQUEST";
        public static final String TYPE_RESPONSE = "RESPONSE";
        public static final String TYPE_REQUEST_WEARABLE = "com.samsung.tizengear.shealth.REMOTE_REQUEST";
        public static final String TYPE_RESPONSE_WEARABLE = "com.samsung.tizengear.shealth.REMOTE_RESPONSE";
        public static final String TYPE_ERROR = "ERROR";
    }

    public static class EXCEPTION {
        public static final String EXCEPTION_NETWORK = "EXCEPTION_NETWORK_FAIL";
        public static final String EXCEPTION_SOCKET_FAIL = "EXCEPTION_SOCKET_FAIL";
        public static final String EXCEPTION_SECURITY = "EXCEPTION_SECURITY_FAIL";
        public static final String EXCEPTION_TIMEOUT = "EXCEPTION_TIMEOUT_FAIL";
    }

    /**
     * Version codes compared as plain integers, for example 4500000 versus 4600000. The -1 marker
     * matches the value the manager checks to detect a missing version name.
     */
    protected static class SHEALTH_VERSION {
        protected static final int SHEALTH_VERSION_NAME_EMPTY = -1;
        protected static final int SHEALTH_4_5 = 4500000;
        protected static final int SHEALTH_4_6 = 4600000;
    }

    protected static class SYNC_LOG {
        public static final String MSG_FLOW = "[WEARABLEMSGLIB_FLOW]";
    }
}

/*
 * Constants for the wearable socket code: socket addresses and marker strings, size and version
 * numbers, message codes, several families of error codes, and socket type and status codes. They
 * are grouped in nested static classes. Some groups repeat another group's numbers or strings, so
 * a value read through one group compares equal to the matching value in the other.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.socket;

public class WearableExternalConstants {
    public static final String UTF_8 = "UTF-8";
    public static final String SERVER_ADDRESS = "HEALTH_SERVICE_SOCKET";
    /**
     * Concatenated at compile time into "HEALTH_SERVICE_SOCKET_2WAY".
     */
    public static final String SERVER_ADDRESS_2WAY = SERVER_ADDRESS + "_2WAY";
    public static final String CLOSE_CONNECTION = "CLOSE_CONNECTION";
    public static final String STRING_DATA_SEND_COMPLETE = "END_OF_DATA";
    public static final int SOCKET_LIB_VERSION = 160727043;
    public static final int CHUNK_SIZE = 64 * 1024; // 64kB

    /**
     * Equals 10^9, which fits in an int because Integer.MAX_VALUE is about 2.147 × 10^9; ten times
     * this value would overflow.
     */
    public static final int CAL_NUM = 1000000000;
    
    public static final int GEAR2_LITE_SUPPORT_PLUGIN_VERSION = 488;
    
    /**
     * Consecutive codes from 17400 to 17406. WearableCommUtil.getMessageName uses them as case
     * labels, so if two of them were equal that switch would not compile.
     */
    public static class HandleMessage {
        public static final int INITIALIZE    = 17400;
        public static final int LISTEN_CONNECT    = 17401;
        public static final int SEND_DATA_OVER_SOCKET    = 17402;
        public static final int RECEIVE_DATA_OVER_SOCKET    = 17403;
        public static final int FINISH_SENDING    = 17404;
        public static final int CLOSE    = 17405;
        public static final int CONNECT = 17406;
    }

    /**
     * Each string equals its field name and the name that getMessageName returns for the matching
     * HandleMessage code.
     */
    public static class HandleMessageString {
        public static final String INITIALIZE    = "INITIALIZE";
        public static final String LISTEN_CONNECT    = "LISTEN_CONNECT";
        public static final String SEND_DATA_OVER_SOCKET    = "SEND_DATA_OVER_SOCKET";
        public static final String RECEIVE_DATA_OVER_SOCKET    = "RECEIVE_DATA_OVER_SOCKET";
        public static final String FINISH_SENDING    = "FINISH_SENDING";
        public static final String CLOSE    = "CLOSE";
        public static final String CONNECT = "CONNECT";
    }
    
    public static class ErrorCode{
        
        /**
         * Integer.MIN_VALUE, which is distinct from NONE (0) and FAILURE (1).
         */
        public static final int INVALID_VALUE = Integer.MIN_VALUE;
        public static final int FAILURE       = 1;
        public static final int NONE              = 0;
        public static final int DEVICE_DISCONNECTED = 2;
        public static final int OUT_OF_SPACE      = 3;
        public static final int INVALID_WEARABLE_MANAGER  = 4;
        /**
         * Socket codes use 50 to 55 and wearable exception codes use 80 to 86, so these ranges
         * overlap neither each other nor 0 to 4.
         */
        public static final int SOCKET_EXCEPTION = 50;
        public static final int SOCKET_EXCEPTION_INIT_FAIL = 51;
        public static final int SOCKET_EXCEPTION_SEND_DATA_FAIL = 52;
        public static final int SOCKET_EXCEPTION_RECEIVE_DATA_FAIL = 53;
        public static final int SOCKET_EXCEPTION_CERTI_FAIL = 54;
        public static final int SOCKET_EXCEPTION_CLOSE_FAIL = 55;
        public static final int WEARABLE_EXCEPTION_OTHERS = 80;
        public static final int WEARABLE_EXCEPTION_SAP_CONNECTION = 81;
        public static final int WEARABLE_EXCEPTION_SOCKET_COMMUNICATION = 82;
        public static final int WEARABLE_EXCEPTION_TIME_OUT = 83;
        public static final int WEARABLE_EXCEPTION_CANCEL = 84;
        public static final int WEARABLE_EXCEPTION_STOP_PROVIDER_SERVICE = 85;
        public static final int WEARABLE_EXCEPTION_INVALID_DATA = 86;
        
        public static final int GUEST_MODE        = 901;
        
        /**
         * Its -1 is the same number as WearableMessageError.APP_CMD_FAILURE and
         * ErrorCodeOobe.UNKNOWN.
         */
        public static final int LT_SYNC_FLOW_QUERY_DATA_FAIL = -1;
        /**
         * The same string as ErrorCodeLogging.EXTRA_ERROR_CODE, so an extra stored under either
         * key is read back by the other.
         */
        public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
        public static final String EXTRA_FLOW_ERROR_CODE = "EXTRA_FLOW_ERROR_CODE";
        
        public static class WearableMessageError {
            public static final int APP_CMD_FAILURE = -1;
            
            /**
             * Each error string equals its field name.
             */
            public static final String EXCEPTION_SECURITY = "EXCEPTION_SECURITY";
            public static final String EXCEPTION_UNBIND = "EXCEPTION_UNBIND";
            public static final String EXCEPTION_NO_RESPONS = "EXCEPTION_NO_RESPONS";
            public static final String EXCEPTION_PEER_REJECT = "EXCEPTION_PEER_REJECT";
            public static final String EXCEPTION_INVALID_PARAM = "EXCEPTION_INVALID_PARAM"; 
            public static final String EXCEPTION_NETWORK = "EXCEPTION_NETWORK";
            public static final String EXCEPTION_SEQUENCE_NUM = "EXCEPTION_SEQUENCE_NUM";
            public static final String EXCEPTION_GUEST_MODE = "EXCEPTION_GUEST_MODE";
            public static final String EXCEPTION_SOCKET_FAIL = "EXCEPTION_SOCKET_FAIL";
            
            public static final String SUCCESS_REQUEST = "SUCCESS_REQUEST";
        }
    }
    
    public static class ErrorCodeOobe{
        public static final String EXTRA_ERROR = "EXTRA_ERROR";

        public static final int UNKNOWN = -1;
        public static final int NONE = 0;
        public static final int DB_NOT_INIT = 1;
        public static final int PASSWORD_LOCK = 2;
        public static final int UNKNOWN_DEVICE = 3;
    }
    
    public static class ErrorCodeLogging{
        /**
         * The codes 0 to 6 match ErrorCode's WEARABLE_EXCEPTION_ codes by name and order, each 80
         * lower; for example, TIME_OUT is 3 here and 83 there. SYNC_FAIL_NONE is 10.
         */
        public static final int SYNC_FAIL_ERROR_OTHERS = 0;
        public static final int SYNC_FAIL_ERROR_SAP_CONNECTION = 1;
        public static final int SYNC_FAIL_ERROR_SOCKET_COMMUNICATION = 2;
        public static final int SYNC_FAIL_ERROR_TIME_OUT = 3;
        public static final int SYNC_FAIL_CANCEL = 4;
        public static final int SYNC_FAIL_STOP_HEALTH_PROVIDER_SERVICE = 5;
        public static final int SYNC_FAIL_INVALID_DATA = 6;
        public static final int SYNC_FAIL_NONE = 10;

        public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
    }
    
    public static class SocketType {
        public static final int ONE_WAY_SOCKET = 1;
        public static final int TWO_WAY_SOCKET = 2;
        
    }
    
    public static class SocketStatus {
        /**
         * Codes 187000 to 187002, outside the number ranges of the other code groups in this
         * class.
         */
        public static final int CONNECTED = 187000;
        public static final int DISCONNECTED = 187001;
        public static final int CONNECTING = 187002;
    }
    
    public static class SocketInternalStatus {
        /**
         * The same values as HandleMessage, so an internal status compares equal to the
         * HandleMessage code with the same name.
         */
        public static final int INITIALIZE    = 17400;
        public static final int LISTEN_CONNECT    = 17401;
        public static final int SEND_DATA_OVER_SOCKET    = 17402;
        public static final int RECEIVE_DATA_OVER_SOCKET    = 17403;
        public static final int FINISH_SENDING    = 17404;
        public static final int CLOSE    = 17405;
        public static final int CONNECT = 17406;
    }
}

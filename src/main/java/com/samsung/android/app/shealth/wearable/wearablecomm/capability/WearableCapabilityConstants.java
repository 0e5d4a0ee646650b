/*
 * String keys and values for capability request and response messages. They cover a capability
 * type key, sender and receiver keys that share the role values shealth, wearable and
 * wearable_manager, and manager keys for a content provider name and a package name.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.capability;

public class WearableCapabilityConstants {

    public static final String CAPABILITY_INFO = "CAPABILITY_INFO";


    public static class Common {
        public static class CapabilityType {
            public static final String KEY = "capability_type";
            public static final String REQUEST_CAPABILITY = "com.samsung.shealth.REQUEST_CAPABILITY";
            public static final String RESPONSE_CAPABILITY = "com.samsung.shealth.RESPONSE_CAPABILITY";
                
        }
           
        /**
         * Sender and Receiver inherit the three role values from SENDER_RECEIVER_VALUES, so
         * Sender.SHEALTH and Receiver.SHEALTH are the same string.
         */
        public static class Sender extends SENDER_RECEIVER_VALUES{
            public static final String KEY = "sender";
        }
        
        public static class Receiver extends SENDER_RECEIVER_VALUES{
            public static final String KEY = "receiver";
        }
        
        public static class SENDER_RECEIVER_VALUES {
            public static final String SHEALTH = "shealth";
            public static final String WEARABLE = "wearable";
            public static final String WEARABLE_MANAGER = "wearable_manager";
        }

    }
    
    public static class Manager {

        public static class CpAddress {
            public static final String KEY = "content_provider_name";
        }
        
        public static class PackageName {
            public static final String KEY = "package_name";
        }
    }
}

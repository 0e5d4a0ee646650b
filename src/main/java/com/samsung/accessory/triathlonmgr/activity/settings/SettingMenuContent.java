/*
 * Holds one menu row's title, subtext and checked flag in public mutable fields; toString joins
 * the three with " , ".
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

public class SettingMenuContent {

        public String title;
        public String subText;
        public boolean isChecked;

        public SettingMenuContent(String title, String subText, boolean isChecked) {
            this.title = title;
            this.subText = subText;
            this.isChecked = isChecked;
        }

        @Override
        public String toString() {
            String txt = this.title + " , " + this.subText + " , " + this.isChecked;
            return txt;
        }
    }

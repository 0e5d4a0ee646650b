/*
 * Shows seven audio guide interval choices and checks the stored one: three distances in km or mi
 * depending on the profile unit, three minute steps and one hour. On a new pick it saves the row
 * index and sends that interval, together with a notification-info bitmask, to the remote service.
 * The bitmask is built once at creation from five boolean prefs. oldSelect tracks the current
 * pick, while mPreSelection keeps the value at entry. onDestroy compares the two to send at most
 * one GCIM event.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.health.utils.SHealthSharedpreferences;

public class TriathlonSettingsNotificationInervalActivity extends SettingsBaseFragment {

    private static final String TAG = "Triathlon_SettingsNotificationInervalActivity";
    ListView mListView;
    int oldSelect;
    /**
     * Bit i is set when the i-th info pref is true. For example, flags true, false, true, false,
     * false give 1 + 4 = 5. It is built once in onActivityCreated and then reused unchanged on
     * every click.
     */
    byte mNotInfo = 0;
    /**
     * Selection at entry, never updated afterwards, so sendGcimLoggingData can tell whether the
     * user ended on a different row.
     */
    int mPreSelection;
    /**
     * Number of info flags folded into mNotInfo, so noti_info must hold at least this many
     * entries.
     */
    private static int AUDIOGUIDENOTIiNFO = 5;

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.interval_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        oldSelect = Util.getAudioGuideNotiIntervalPrefs(getActivity());
        mPreSelection =  Util.getAudioGuideNotiIntervalPrefs(getActivity());

        boolean[] noti_info = Util.getAudioGuideNotiInfoPrefs(getActivity());
        // The compound += narrows back to byte. Five bits total at most 31, which fits.
        for (int i = 0; i < AUDIOGUIDENOTIiNFO; i++) {
            if(noti_info[i])
                mNotInfo += 1 << i;
            else
                mNotInfo += 0 << i;
            SLog.d(TAG, " notInfo : "+mNotInfo);
        }

        TextView mGuideTv =
                (TextView) getView().findViewById(R.id.guide_description_tv);
        mGuideTv.setText(R.string.guide_interval_desc);

        mListView = (ListView) getView().findViewById(R.id.guide_feature_lv);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Seven slots. The row index is both the stored preference and the index into the GCIM
        // interval arrays.
        String str[] = {"", "", "", "", "", "", ""};

        // Unit 0, which is also the default passed in, selects kilometre labels; any other value
        // selects miles. Both use the same 0.5, 1 and 5 steps.
        if(SHealthSharedpreferences.loadProfileDistanceUnit(getActivity(), 0) == 0) {
            str[0] = getString(R.string.interval_km, "0.5");
            str[1] = getString(R.string.interval_km, "1");
            str[2] = getString(R.string.interval_km, "5");
        } else {
            str[0] = getString(R.string.interval_mi, "0.5");
            str[1] = getString(R.string.interval_mi, "1");
            str[2] = getString(R.string.interval_mi, "5");
        }

        // The minute labels take an int format argument, while the distance labels take strings.
        str[3] = getString(R.string.interval_mins, 5);
        str[4] = getString(R.string.interval_mins, 10);
        str[5] = getString(R.string.interval_mins, 30);
        str[6] = getString(R.string.interval_hour);

        mListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.item_settings_radio, R.id.single_settings_list_title, str) {
            // Each bind resets the drawable and enabled state and checks only the row equal to
            // oldSelect, so scrolled and recycled rows show the current pick.
            public View getView(int position, View convertView, ViewGroup parent) {
                areAllItemsEnabled();
                View v = super.getView(position, convertView, parent);

                Drawable dw = getActivity().getResources().getDrawable(
                        R.drawable.manager_radio_btn_los);
                dw.clearColorFilter();

                ((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton))
                        .setButtonDrawable(dw);
                ((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton))
                        .setEnabled(true);
                if (position == oldSelect) {
                    ((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton))
                            .setChecked(true);
                } else {
                    ((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton))
                            .setChecked(false);
                }
                return v;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (oldSelect != position) {
                    // getChildAt takes an index among the visible children, hence the subtraction
                    // of the first visible position. The result is null when the old row has
                    // scrolled off; the adapter then unchecks it on its next bind.
                    View oldView = parent.getChildAt(oldSelect - parent.getFirstVisiblePosition());
                    if (oldView != null) {
                        ((RadioButton) oldView.findViewById(
                                R.id.single_settings_list_radiobutton)).setChecked(false);
                    }

                    ((RadioButton) view.findViewById(R.id.single_settings_list_radiobutton))
                            .setChecked(true);
                    // The service call below reads this value back from the preference after it is
                    // saved.
                    Util.setAudioGuideNotiIntervalPrefs(getActivity(), position);
                    oldSelect = position;
                    if(getRemoteService() != null)
                    {
                        try {
                            // mNotInfo is the bitmask cached at creation, sent unchanged alongside
                            // each new interval.
                            getRemoteService().setAudioGuide(true, Util.getAudioGuideNotiIntervalPrefs(getActivity()), mNotInfo);
                            SLog.d(TAG, " interval/info: "+Util.getAudioGuideNotiIntervalPrefs(getActivity())+
                                    "/"+mNotInfo);
                        } catch (RemoteException e) {
                            Toast.makeText(TriathlonSettingsNotificationInervalActivity.this.getActivity(), "mRemoteService != null", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sends "AG02" only when the final pick differs from the pick at entry, so choosing a row and
     * returning to the original sends nothing. The label is taken from the km or mi array
     * according to the current unit, indexed by oldSelect.
     */
    private void sendGcimLoggingData() {
        if (mPreSelection != oldSelect) {
            String extraContent;
            if(SHealthSharedpreferences.loadProfileDistanceUnit(getActivity(), 0) == 0) {
                extraContent = GcimLoggerUtil.EXERCISE_AUDIO_GUIDE_INTERVAL_KM[oldSelect];
            } else {
                extraContent = GcimLoggerUtil.EXERCISE_AUDIO_GUIDE_INTERVAL_MI[oldSelect];
            }

            // GCIM logging data.
            new GcimLoggerUtil.Builder(getActivity(), "AG02", false)
                    .setExtra(extraContent)
                    .buildAndSend();
        }
    }

    @Override
    public void onDestroy() {
        // Logging here means only the final choice of this screen is reported, once.
        sendGcimLoggingData();

        super.onDestroy();
    }
}

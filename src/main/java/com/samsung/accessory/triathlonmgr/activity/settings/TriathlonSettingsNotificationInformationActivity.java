/*
 * Presents five audio guide info items as checkboxes, driven by a boolean array saveData. Each tap
 * toggles one flag, saves the whole array, rebuilds a bitmask and sends it to the remote service
 * along with the interval read at creation. mPreSelection holds the flags as loaded on entry. When
 * the screen is destroyed, sendGcimLoggingData compares the two arrays and sends a GCIM event for
 * each enabled item if anything differs.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;

public class TriathlonSettingsNotificationInformationActivity extends SettingsBaseFragment {
    private static final String TAG = "Triathlon_SettingsNotificationInformationActivity";

    ListView mListView;
    /**
     * Working flags, indexed by row. The adapter reads them to check boxes, and the click listener
     * flips them in place.
     */
    boolean saveData[];
    private static int AUDIOGUIDENOTIiNFO = 5;
    /**
     * Flags as loaded on entry, read by a separate call and compared against saveData in
     * sendGcimLoggingData.
     */
    boolean[] mPreSelection;

    /**
     * Interval index read once at creation and resent unchanged with every flag change.
     */
    private int mNotiInterval = 0;

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.guide_information);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        TextView mGuideTv =
                (TextView) getView().findViewById(R.id.guide_description_tv);
        mGuideTv.setText(R.string.guide_information_desc);

        saveData = Util.getAudioGuideNotiInfoPrefs(getActivity());

        // GCIM Logging data.
        mPreSelection = Util.getAudioGuideNotiInfoPrefs(getActivity());
        for (int i = 0; i < AUDIOGUIDENOTIiNFO; i++) {
            SLog.d(TAG, "onActivityCreated - mPreSelection[" + i + "]: " + mPreSelection[i]
                    + "saveData[" + i + "]: " + saveData[i]);
        }

        mNotiInterval = Util.getAudioGuideNotiIntervalPrefs(getActivity());
        mListView = (ListView) getView().findViewById(R.id.guide_feature_lv);
        // Rows come from a string-array resource, and getView indexes saveData by row position, so
        // the resource must not have more rows than saveData has entries.
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.item_settings_check, R.id.single_settings_list_title, getResources()
                .getStringArray(R.array.notificiation_information)) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Drawable dw =
                        TriathlonSettingsNotificationInformationActivity.this.getResources()
                                .getDrawable(R.drawable.manager_checkbox_selector);
                dw.clearColorFilter();

                ((CheckBox) v.findViewById(R.id.single_settings_list_checkbox))
                        .setButtonDrawable(dw);
                areAllItemsEnabled();
                if (saveData[position]) {
                    ((CheckBox) v.findViewById(R.id.single_settings_list_checkbox))
                            .setChecked(true);
                } else {
                    ((CheckBox) v.findViewById(R.id.single_settings_list_checkbox))
                            .setChecked(false);
                }
                ((CheckBox) v.findViewById(R.id.single_settings_list_checkbox))
                        .setEnabled(true);
                return v;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles from the checkbox's displayed state, then mirrors the new state into
                // saveData for that row.
                if(((CheckBox) view.findViewById(R.id.single_settings_list_checkbox)).isChecked())
                {
                    ((CheckBox) view.findViewById(R.id.single_settings_list_checkbox)).setChecked(false);
                    saveData[position] = false;
                }
                else
                {
                    ((CheckBox) view.findViewById(R.id.single_settings_list_checkbox)).setChecked(true);
                    saveData[position] = true;
                }

                // The bitmask is rebuilt from scratch on each click. For example, rows 1 and 3
                // checked give 2 + 8 = 10.
                byte notInfo = 0;

                //Save the Prefs
                Util.setAudioGuideNotiInfoPrefs(getActivity(), saveData);

                // The loop reads exactly five entries of saveData, whatever the list shows.
                for (int i = 0; i < AUDIOGUIDENOTIiNFO; i++) {
                    SLog.d(TAG, " [AUDIOGUIDENOTIiNFO : " + saveData[i]);
                    if(saveData[i])
                        notInfo += 1 << i;
                    else
                        notInfo += 0 << i;
                    SLog.d(TAG, " notInfo : "+notInfo);
                }
                // The preference is already saved at this point, so it persists even with no
                // service or a failed call. A failed call shows a toast.
                if(getRemoteService() != null)
                {
                    try {
                        getRemoteService().setAudioGuide(true, mNotiInterval, notInfo);
                        SLog.d(TAG, " interval/info: "+mNotiInterval+"/"+notInfo);
                    } catch (RemoteException e) {
                        Toast.makeText(TriathlonSettingsNotificationInformationActivity.this.getActivity(), "mRemoteService != null", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The loop stops at the first differing flag. If any flag differs, one "AG03" event is sent
     * per flag that is now on, using that flag's label. A change that leaves every flag off sends
     * nothing.
     */
    private void sendGcimLoggingData() {
        boolean bChanged = false;
        for (int i = 0; i < AUDIOGUIDENOTIiNFO; i++) {
            SLog.d(TAG, "mPreSelection[" + i + "]: " + mPreSelection[i] + "saveData[" + i + "]: "
                    + saveData[i]);
            if (mPreSelection[i] != saveData[i]) {
                bChanged = true;
                break;
            }
        }

        if (bChanged) {
            for (int i = 0; i < AUDIOGUIDENOTIiNFO; i++) {
                if (saveData[i]) {
                    new GcimLoggerUtil.Builder(getActivity(), "AG03", false)
                            .setExtra(GcimLoggerUtil.EXERCISE_AUDIO_GUIDE_INFO[i])
                            .buildAndSend();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Runs the comparison once when the screen ends, so intermediate toggles are not logged.
        sendGcimLoggingData();

        super.onDestroy();
    }
}

/*
 * Shows a two-row single-choice list for music control feedback (voice or beeping) and checks the
 * row that matches the stored preference. On a different pick, the click listener flips the radio
 * buttons, saves the new index through Util, sends a GCIM event, and pushes the stored value to
 * the remote service when one is available. mOldSelect is the state shared by the adapter and the
 * listener: the adapter reads it to draw checks, and the listener reads and updates it.
 * onActivityCreated builds the adapter and listener before calling the superclass.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;

public class TriathlonSettingsMusicControlFeedbackActivity extends SettingsBaseFragment {

    private static final String TAG = "Triathlon_SettingsMusicControlFeedbackActivity";

    /**
     * Index of the selected row, where 0 is voice and 1 is beeping, following the order of the
     * label array. The adapter reads it to check a row, and the click listener uses it to detect a
     * change.
     */
    private int mOldSelect;
    private ListView mListView;

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.settings_music_control_feedback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_music_control_feedback, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        mOldSelect = Util.getMusicControlFeedbackPrefs(getActivity());
        Log.d(TAG, "mOldSelect:" + mOldSelect);
        // The array order fixes what each stored index means: position 0 is the voice label and
        // position 1 is the beeping label.
        String[] arr =
                {getResources().getString(R.string.settings_music_control_feedback_voice),
                        getResources().getString(R.string.settings_music_control_feedback_Beeping)};

        mListView =
                (ListView) getView().findViewById(R.id.music_control_feedback_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.item_settings_radio, R.id.single_settings_list_title, arr) {
            // Every bind sets a freshly loaded drawable with its color filter cleared and
            // recomputes the check from mOldSelect, so a recycled row never keeps a stale check
            // mark.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Drawable dw = TriathlonSettingsMusicControlFeedbackActivity.this.getActivity().getResources().
                        getDrawable(R.drawable.manager_radio_btn_los);
                dw.clearColorFilter();
                ((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton)).
                        setButtonDrawable(dw);

                areAllItemsEnabled();
                if (position == mOldSelect) {
                    ((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton)).
                            setChecked(true);
                } else {
                    ((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton)).
                            setChecked(false);
                }
                ((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton)).
                        setEnabled(true);
                return v;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int newPosition, long id) {
                Log.i(TAG, "onItemClick : "+mOldSelect+" , "  + newPosition);
                if (newPosition != mOldSelect) {
                    // The two rows are flipped directly, looking up children by list position. The
                    // guard limits this to positions 0 and 1, the only rows in the adapter.
                    if (newPosition >= 0 && newPosition < 2) {
                        ((RadioButton) mListView.getChildAt(mOldSelect).findViewById(
                                R.id.single_settings_list_radiobutton)).setChecked(false);
                        ((RadioButton) mListView.getChildAt(newPosition).findViewById(
                                R.id.single_settings_list_radiobutton)).setChecked(true);
                    }
                    // The preference and mOldSelect are updated for any changed position,
                    // including one outside the guard above.
                    Util.setMusicControlFeedbackPref(getActivity(), newPosition);
                    mOldSelect = newPosition;

                    String extraContent;
                    // Position 0 logs the first label; every other position logs the second.
                    if (newPosition == 0) {
                        extraContent = GcimLoggerUtil.MUSIC_CONTROL_FEEDBACK[0];
                    } else {
                        extraContent = GcimLoggerUtil.MUSIC_CONTROL_FEEDBACK[1];
                    }

                    // GCIM logging data.
                    new GcimLoggerUtil.Builder(getActivity(), "MC03", false)
                            .setExtra(extraContent).buildAndSend();

                    // The service receives the preference as read back after saving, not
                    // newPosition itself. With no service, only the local preference changes. On
                    // RemoteException a toast is shown, and the saved selection stays as it is.
                    if(getRemoteService() != null) {
                        try {
                            getRemoteService().setMusicControlFeedback(Util.getMusicControlFeedbackPrefs(getActivity()));
                            SLog.d(TAG, " music control feedback/info: "+Util.getMusicControlFeedbackPrefs(getActivity()));
                        } catch (RemoteException e) {
                            Toast.makeText(TriathlonSettingsMusicControlFeedbackActivity.this.getActivity(), "mRemoteService != null", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // The superclass is called only after the list and listeners are in place.
        super.onActivityCreated(savedInstanceState);
    }

}

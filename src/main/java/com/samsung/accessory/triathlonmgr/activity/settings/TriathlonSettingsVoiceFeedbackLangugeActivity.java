/*
 * A settings screen that lists voice feedback languages as single-choice radio rows and keeps one
 * selected index. The stored index is read when the view is built, re-sent to the remote service,
 * and used by the adapter to decide which row is checked. A tap on a different row moves the check
 * mark by hand, updates that shared index, pushes it to the remote service and then stores it
 * locally.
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
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;

public class TriathlonSettingsVoiceFeedbackLangugeActivity extends SettingsBaseFragment{
	private static final String TAG = "TriathlonVoiceFeedbackLangugeActivity";
	private ListView mListView;
	/**
	 * Adapter position of the checked language. The adapter reads it on every row bind and the
	 * click listener changes it, so it alone decides which radio shows as checked.
	 */
	private int oldSelect;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void customizeActionBar() {
		mActionBarHelper.setActionBarTitle(R.string.settings_voice_feedback_language);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_settings_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		TextView descTv = (TextView) getView().findViewById(R.id.guide_description_tv);
		descTv.setText(getResources().getString(R.string.voice_feedback_language_desc, getResources().getString(R.string.Gear_Triathlon_ABB)));
		
		mListView = (ListView) getView().findViewById(R.id.guide_feature_lv);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Loaded before the adapter is set, so the first bind already checks the stored row.
		oldSelect = Util.getVoiceFeedbackLanguage(getActivity());

		Log.d(TAG, "onActivityCreated()::oldSelect="+oldSelect);

		if(getRemoteService() != null){
			try {
				// Sends the stored index at start, so the remote side matches it even if the user
				// never taps.
				getRemoteService().setUpdateLanguage(oldSelect);
			} catch (RemoteException e) {
				Toast.makeText(getActivity(), "mRemoteService != null", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "mRemoteService is null");
		}

		String[] languageList2 = getResources().getStringArray(R.array.voice_feedback_language);

		mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_settings_radio, R.id.single_settings_list_title, languageList2) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				areAllItemsEnabled();
				View v = super.getView(position, convertView, parent);

				Drawable dw = getActivity().getResources().getDrawable(R.drawable.manager_radio_btn_los);
				dw.clearColorFilter();
				((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton)).setButtonDrawable(dw);
				((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton)).setEnabled(true);
				// ListView reuses row views, so the checked state is set both ways on every bind;
				// otherwise a recycled view could keep an old check mark.
				if(position == oldSelect){
					((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton)).setChecked(true);
				} else {
					((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton)).setChecked(false);
				}

				return v;			
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int update = 0;
				// getChildAt counts only visible children, so the old row's child index is its
				// position minus the first visible position. For example, oldSelect 5 with first
				// visible 3 gives child 2. If that row is off screen, getChildAt returns null and
				// the exception is caught below.
				update = oldSelect - parent.getFirstVisiblePosition();
				Log.d(TAG, "setOnItemClickListener::[old]:"+oldSelect + "/ [new]:"+position + " / [update]:"+update);
				// A tap on the row that is already selected changes nothing.
				if(oldSelect != position) {
					((RadioButton)view.findViewById(R.id.single_settings_list_radiobutton)).setChecked(true);
					try {
						((RadioButton) parent.getChildAt(update).findViewById(R.id.single_settings_list_radiobutton)).setChecked(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Updated before the remote call, so later binds show the new row even when
					// the service is null or the call throws.
					oldSelect = position;
					if(getRemoteService() != null){
						try {
							getRemoteService().setUpdateLanguage(oldSelect);
							// Reached only when the remote call returns normally. In the other
							// cases the stored value keeps the old index while the list shows the
							// new one.
							Util.setVoiceFeedbackLanguage(getActivity(), oldSelect);
						} catch (RemoteException e) {
							Toast.makeText(getActivity(), "mRemoteService != null", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					} else {
						Log.d(TAG, "mRemoteService is null");
					}
				}
			}
		});

		super.onActivityCreated(savedInstanceState);
	}
}

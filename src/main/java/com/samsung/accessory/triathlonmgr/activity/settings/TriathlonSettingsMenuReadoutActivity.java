/*
 * Builds the reorderable readout list from saved preferences and keeps it in mItems in screen
 * order. After every toggle or drop it rewrites both preferences and sends the whole setting to
 * the earbuds. A row is mapped back to its feature number by its title's position in the
 * menu_readout_list array, so titles must be distinct. The earbuds receive the overall readout
 * switch, one feature byte per row in on-screen order, and a mask with bit n set when feature n is
 * on.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Menu readout: which workout menus the earbuds read out, and in which order. A row's checkbox
 * turns its menu on or off (start workout always stays on); dragging a row's handle moves it.
 * Each change is saved and sent to the earbuds.
 */
public class TriathlonSettingsMenuReadoutActivity extends SettingsBaseFragment {
    /**
     * Titles in feature order; indexOf on this list turns a row back into its feature number.
     */
    private List<String> mTitles;
    /**
     * Rows in on-screen order: position i holds the feature read out i-th.
     */
    private ArrayList<SettingMenuContent> mItems;
    private MenuReorderAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_menu_readout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mTitles = Arrays.asList(getResources().getStringArray(R.array.menu_readout_list));
        String[] subTexts = getResources().getStringArray(R.array.menu_readout_list_subtext);
        // order[i] is the feature shown at position i, while enabled is indexed by feature.
        // Example: order {2, 0, 1} puts feature 2's title first, with enabled[2] as its check.
        int[] order = Util.getMenuReadoutSubFeatureOrderPrefs(getActivity());
        boolean[] enabled = Util.getMenuReadoutSubFeatureEnablePrefs(getActivity());
        mItems = new ArrayList<SettingMenuContent>();
        for (int feature : order) {
            mItems.add(new SettingMenuContent(mTitles.get(feature), subTexts[feature], enabled[feature]));
        }
        ChangeOrderListView listView = (ChangeOrderListView) getView().findViewById(R.id.menu_readout_list);
        mAdapter = new MenuReorderAdapter(getActivity(), listView, mItems);
        mAdapter.setEnabled(Util.getMenuReadoutEnablePrefs(getActivity()));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingMenuContent item = mItems.get(position);
                item.isChecked = !item.isChecked;
                saveAndSend();
            }
        });
        listView.setDropListener(new OnDropListener() {
            @Override
            public void onDrop(int from, int to) {
                // Removing first and then inserting at to shifts the rows in between: moving row 0
                // to 2 in [A, B, C] gives [B, C, A].
                mItems.add(to, mItems.remove(from));
                saveAndSend();
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    private void saveAndSend() {
        mAdapter.notifyDataSetChanged();
        int[] order = new int[mItems.size()];
        // Sized by row count but indexed by feature, so every feature number must be below the
        // number of rows.
        boolean[] enabled = new boolean[mItems.size()];
        byte[] orderBytes = new byte[mItems.size()];
        byte mask = 0;
        for (int i = 0; i < mItems.size(); i++) {
            int feature = mTitles.indexOf(mItems.get(i).title);
            order[i] = feature;
            orderBytes[i] = (byte) feature;
            enabled[feature] = mItems.get(i).isChecked;
            if (enabled[feature]) {
                // Example: features 0 and 2 on give the mask 0b101 = 5. Since mask is a byte, it
                // holds features 0 to 7 only.
                mask |= 1 << feature;
            }
        }
        Util.setMenuReadoutSubFeatureOrderPrefs(getActivity(), order);
        Util.setMenuReadoutSubFeatureEnablePrefs(getActivity(), enabled);
        // Without a bound service the preferences are still saved; only the send is skipped.
        if (getRemoteService() != null) {
            try {
                // The overall readout switch is read from preferences, not from this screen.
                getRemoteService().setMenuReadout(Util.getMenuReadoutEnablePrefs(getActivity()), orderBytes, mask);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.settings_menu_readout);
    }
}

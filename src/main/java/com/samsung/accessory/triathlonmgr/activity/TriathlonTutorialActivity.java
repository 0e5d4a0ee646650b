/*
 * Builds a static tips screen as a fragment. onCreateView inflates the tips layout, and
 * onActivityCreated then looks up its text and image views, fills each text from string resources
 * and starts the frame animations. Some texts are joined with a space, a bullet symbol or a line
 * separator, and some are formatted with the brand abbreviation or a number. The manage-tracks
 * section is chosen by Util.isSamsungDevice and, on that branch only, by Utilities.isJapanModel.
 * onDestroy stops the animations started in onActivityCreated and drops their references.
 */
package com.samsung.accessory.triathlonmgr.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class TriathlonTutorialActivity extends BaseFragment {

    public static final String TAG = "Triathlon_TutorialActivity";

    private TextView mSelectMainEarbudDescTxt;
    private TextView mVolumeControlDescTxt;
    private TextView mMusicControlDescTxt;
    private TextView mMenuReadoutDescTxt;
    private TextView mManageTracksDescTxt;
    private TextView mMeasureHearRateDesc1Txt;
    private TextView mMeasureHearRateDesc2Txt;
    private TextView mDoubleTapDescTxt;
    private TextView mTapHoldDescTxt;
    private TextView mMenuReadoutDescTxt1;
    private TextView mMenuReadoutDescTxt2;
    private ImageView mMenuReadoutImg;
    private ImageView mSelectMainDeviceImg;
    private AnimationDrawable mMenuReadoutframeAnimation;
    private AnimationDrawable mSelectMainDeviceframeAnimation;

    /**
     * Composed texts kept as fields; each is rebuilt from scratch every time onActivityCreated
     * runs.
     */
    private StringBuffer selectMainEarbudDesc;
    private StringBuffer musicControlDesc;
    private StringBuffer readOutMenuOptionsDesc1;
    private StringBuffer readOutMenuOptionsDesc2;

    private ImageView mManagetracksImage;
    /**
     * Assigned only on the Samsung branch and left null otherwise, which is why onDestroy checks
     * it before stopping it.
     */
    private AnimationDrawable mManagetracksAnimation;
    private StringBuffer manageTracksDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.activity_tips, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // getView() returns the view built in onCreateView, which the fragment lifecycle runs
        // before onActivityCreated, so every lookup below finds the inflated layout.
        mSelectMainEarbudDescTxt = (TextView) getView().findViewById(R.id.select_main_device_desc_txt);
        mVolumeControlDescTxt = (TextView) getView().findViewById(R.id.volume_control_desc_txt);
        mMusicControlDescTxt = (TextView) getView().findViewById(R.id.music_control_desc_txt);

        mMenuReadoutDescTxt = (TextView) getView().findViewById(R.id.menu_readout_desc_txt);
        mMenuReadoutDescTxt1 = (TextView) getView().findViewById(R.id.menu_readout_desc_txt1);
        mMenuReadoutDescTxt2 = (TextView) getView().findViewById(R.id.menu_readout_desc_txt2);

        mManageTracksDescTxt = (TextView) getView().findViewById(R.id.add_delete_desc_txt);
        mMeasureHearRateDesc1Txt = (TextView) getView().findViewById(R.id.measure_heart_rate_txt_desc1);
        mMeasureHearRateDesc2Txt = (TextView) getView().findViewById(R.id.measure_heart_rate_txt_desc2);

        mDoubleTapDescTxt = (TextView) getView().findViewById(R.id.double_tap_desc);
        mTapHoldDescTxt = (TextView) getView().findViewById(R.id.tap_hold_desc);

        mMenuReadoutImg = (ImageView) getView().findViewById(R.id.menu_readout_img);
        mSelectMainDeviceImg = (ImageView) getView().findViewById(R.id.select_main_device_img);

        // Two resource strings joined by one space, so both sentences display as a single
        // paragraph in one TextView.
        selectMainEarbudDesc = new StringBuffer()
                .append(getString(R.string.tutorial_tips_select_main_device_description1))
                .append(" ")
                .append(getString(R.string.tutorial_tips_select_main_device_description2));
        mSelectMainEarbudDescTxt.setText(selectMainEarbudDesc);
        mVolumeControlDescTxt.setText(getResources().getString(R.string.tutorial_tips_volume_control_description));
        // The value 3 is used only as the format argument of the music-control add-on string.
        int resource = 3;

        musicControlDesc = new StringBuffer()
                .append(getString(R.string.tutorial_tips_music_control_description))
                .append(" ")
                .append(getString(R.string.tutorial_tips_music_control_description_add, resource));
        mMusicControlDescTxt.setText(musicControlDesc);

        // Each readout line is prefixed with the dot_symbol string and a space, so the two
        // TextViews read as a bulleted pair.
        readOutMenuOptionsDesc1 = new StringBuffer()
                .append(getString(R.string.dot_symbol)).append(" ")
                .append(getString(R.string.tutorial_tips_menu_readout_description1));
        readOutMenuOptionsDesc2 = new StringBuffer()
                .append(getString(R.string.dot_symbol)).append(" ")
                .append(getString(R.string.tutorial_tips_menu_readout_description2));

        mMenuReadoutDescTxt1.setText(readOutMenuOptionsDesc1);
        mMenuReadoutDescTxt2.setText(readOutMenuOptionsDesc2);
        // The abbreviation string is substituted into the format placeholder of the readout
        // description.
        mMenuReadoutDescTxt.setText(getResources().getString
                (R.string.tutorial_tips_menu_readout_description,
                        getResources().getString(R.string.Gear_Triathlon_ABB)));

        mManagetracksImage = (ImageView) getView().findViewById(R.id.quick_tutorial_help_managetracks_image);

        // The Samsung branch sets an animated drawable and casts getDrawable() back to
        // AnimationDrawable; that cast holds only while the resource stays an animation list.
        if (Util.isSamsungDevice()) {
            Log.d(TAG, "Samsung Device");
            mManagetracksImage.setImageResource(R.drawable.quick_tutorial_help_managetracks_animation);
            mManagetracksAnimation = (AnimationDrawable) mManagetracksImage.getDrawable();
            mManagetracksAnimation.start();

            // The Japan and other branches differ only in the first format argument
            // (update_gear_name_jp versus update_gear_name). In both, the second paragraph
            // receives the abbreviation for all three placeholders and is separated from the first
            // by the platform line separator.
            if (Utilities.isJapanModel()) {
                manageTracksDesc = new StringBuffer()
                .append(getString(R.string.tutorial_tips_add_delete_tracks_description,
                                getString(R.string.update_gear_name_jp),
                                getString(R.string.Gear_Iconx_PC_manager),
                                getString(R.string.Gear_Triathlon_ABB)))
                .append(System.getProperty("line.separator"))
                .append(getString(R.string.tutorial_tips_add_delete_tracks_description2,
                                getString(R.string.Gear_Triathlon_ABB),
                                getString(R.string.Gear_Triathlon_ABB),
                                getString(R.string.Gear_Triathlon_ABB)));

            } else {

                manageTracksDesc = new StringBuffer()
                        .append(getString(R.string.tutorial_tips_add_delete_tracks_description,
                                        getString(R.string.update_gear_name),
                                        getString(R.string.Gear_Iconx_PC_manager),
                                        getString(R.string.Gear_Triathlon_ABB)))
                        .append(System.getProperty("line.separator"))
                        .append(getString(R.string.tutorial_tips_add_delete_tracks_description2,
                                        getString(R.string.Gear_Triathlon_ABB),
                                        getString(R.string.Gear_Triathlon_ABB),
                                        getString(R.string.Gear_Triathlon_ABB)));
            }
        } else {
            // The non-Samsung branch shows a still image and a single formatted paragraph, so no
            // manage-tracks animation is started here.
            Log.d(TAG, "Non-Samsung Device");
            mManagetracksImage.setImageResource(R.drawable.quick_tutorial_help_managetracks_otheros);
            manageTracksDesc = new StringBuffer()
                    .append(getString(R.string.tutorial_tips_manage_tracks_description_non_samsung,
                            getString(R.string.Gear_Iconx_PC_manager), getString(R.string.Gear_Triathlon_ABB)));
        }
        mManageTracksDescTxt.setText(manageTracksDesc);

        // These two images take their drawables from the layout, and the casts assume those
        // drawables are animation lists.
        mMenuReadoutframeAnimation = (AnimationDrawable) mMenuReadoutImg.getDrawable();
        mMenuReadoutframeAnimation.start();

        mSelectMainDeviceframeAnimation = (AnimationDrawable) mSelectMainDeviceImg.getDrawable();
        mSelectMainDeviceframeAnimation.start();

        mMeasureHearRateDesc1Txt.setText(getResources().getString
                (R.string.tips_measure_heart_rate_desc1,
                        getResources().getString(R.string.Gear_Triathlon_ABB)));
        // The number 10 is only the format argument of the second heart-rate string.
        mMeasureHearRateDesc2Txt.setText(getResources().getString
                (R.string.tips_measure_heart_rate_desc2,10));

        // Each gesture label joins two actions with a comma and a newline, so every action sits on
        // its own line.
        String gestureDesc1 = getString(R.string.tips_next_track)+","+"\n"+getString(R.string.tips_answer_endcall);
        String gestureDesc2 = getString(R.string.tips_readout_menu_options)+","+"\n"+getString(R.string.tips_decline_call);

        mDoubleTapDescTxt.setText(gestureDesc1);
        mTapHoldDescTxt.setText(gestureDesc2);

        // The superclass is called only after every view has been filled in.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void customizeActionBar() {
        // mActionBarHelper comes from BaseFragment; the title is formatted with the abbreviation
        // string.
        mActionBarHelper.setActionBarTitle(getResources().getString
                (R.string.tutorial_card_title,
                        (getResources().getString(R.string.Gear_Triathlon_ABB))));
    }

    @Override
    public void onDestroy() {
        // The two layout animations are stopped without a null check, while the manage-tracks one
        // is checked because only the Samsung branch creates it. The fields are set to null to
        // drop the references.
        super.onDestroy();
        mMenuReadoutframeAnimation.stop();
        mMenuReadoutframeAnimation = null;

        mSelectMainDeviceframeAnimation.stop();
        mSelectMainDeviceframeAnimation = null;

        if (mManagetracksAnimation != null) {
            mManagetracksAnimation.stop();
            mManagetracksAnimation = null;
        }

    }



}

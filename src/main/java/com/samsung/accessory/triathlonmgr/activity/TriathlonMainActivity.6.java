package com.samsung.accessory.triathlonmgr.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubListener;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubListener;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * Fragment that draws the connected-device screen: one earbud card per side and a volume bar. It
 * listens for app and device update events through StubListener and DeviceStubListener.
 */
public class TriathlonMainActivity extends BaseFragment implements StubListener, DeviceStubListener {

    private Context mContext;

    /**
     * Level restored when a direct mute is undone. It starts at 1 so an unmute before any mute
     * never returns 0.
     */
    private int mPreviousVolume = 1;
    /**
     * True only while the volume is 0 because the speaker icon was tapped. A drag to 0 leaves it
     * false, so the next icon tap goes to level 1 instead of the saved level.
     */
    private boolean mIsOnDirectMute = false;
    private boolean mIsSelloutTaskRunning = false;

//  device ids passed to the device dialogs
    private int LEFT_DEVICE = 0;
    private int RIGHT_DEVICE = 1;

    private LinearLayout mMainConnectionBtnLayout;

    private View mDeviceCardDisconnectLayout;
    private View mDeviceCardConnectLayout;

    private ImageView mConnectionLodingImg;
    private ImageView mLeftDisconnecionLodingImg;
    private ImageView mRightDisconnecionLodingImg;

    private ImageView mLeftDeviceImg;
    private ImageView mRightDeviceImg;

    private TextView mVolumeTitle;
    private ImageView mVolumeIconImg;
    private SeekBar mConnectedDeviceVolumeSeekbar;

    private Drawable mSeekThumb;
    private int mDeviceVolume;

    /**
     * Shared by every instance. It is null-checked for the device cards, but the volume listeners
     * call it directly.
     */
    private static IBTRemoteService remoteService;

    /**
     * Rebuilds the connected layout. The card part depends on whether both earbuds are coupled and
     * which one is main; the volume part always runs. Listeners are reattached on every call and
     * replace the ones set before.
     */
    private void setConnectedMainScreen() {
        Log.d("Triathlon_MainActivity(Fragment)", "setConnectedMainScreen()");

        // False means only one earbud is connected; true means both are coupled.
        boolean mStatusCoupleConnection = Util.getTWSStatusPrefs(mContext);

        mMainConnectionBtnLayout.setVisibility(View.GONE);

        mDeviceCardConnectLayout.setVisibility(View.VISIBLE);
        mDeviceCardDisconnectLayout.setVisibility(View.GONE);

        if (mStatusCoupleConnection == false) {
            mConnectionLodingImg.setVisibility(View.GONE);
            if (remoteService != null) {
                // Status 0 puts the disconnection marker on the right card, and 1 puts it on the
                // left. Any other value leaves the cards untouched.
                if (Util.getMainConnectionStatusPrefs(mContext) == 0) {
                    mRightDisconnecionLodingImg.setImageResource(R.drawable.gm_info_gear_triathlon_disconnection);
                    mLeftDisconnecionLodingImg.setVisibility(View.GONE);
                    mRightDisconnecionLodingImg.setVisibility(View.VISIBLE);

                    try {
                        Log.i("Triathlon_MainActivity(Fragment)", "[only left connected.] Main device : " + remoteService.getMainConnectionDevice());
                        if(remoteService.getMainConnectionDevice() == 0) {
                            mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left_call);
                            mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right_dim);
                        } 
                        else if(remoteService.getMainConnectionDevice() == 1) {
                            mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left_dim);
                            mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right_call);
                        }
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                    
                    // A disabled view ignores clicks, so only the right card, the one marked
                    // disconnected, opens the no-coupled-device dialog.
                    mLeftDeviceImg.setEnabled(false);
                    mRightDeviceImg.setEnabled(true);

                    mRightDeviceImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Log.i("Triathlon_MainActivity(Fragment)", "right device click :: disconnected");
                            showNoCoupledDevice(RIGHT_DEVICE);
                        }
                    });
                } else if (Util.getMainConnectionStatusPrefs(mContext) == 1) {

                    mLeftDisconnecionLodingImg.setImageResource(R.drawable.gm_info_gear_triathlon_disconnection);
                    mLeftDisconnecionLodingImg.setVisibility(View.VISIBLE);
                    mRightDisconnecionLodingImg.setVisibility(View.GONE);

                    try {
                        Log.i("Triathlon_MainActivity(Fragment)", "[only right connected.] Main device : " + remoteService.getMainConnectionDevice());
                        if(remoteService.getMainConnectionDevice() == 0) {
                            mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left_dim);
                            mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right);
                        } else {
                            mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left_dim);
                            mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right_call);
                        }
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                    
                    // The reverse of the branch above: only the left card, marked disconnected,
                    // reacts to clicks.
                    mLeftDeviceImg.setEnabled(true);
                    mRightDeviceImg.setEnabled(false);


                    mLeftDeviceImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Log.i("Triathlon_MainActivity(Fragment)", "left device click :: disconnected");
                            showNoCoupledDevice(LEFT_DEVICE);
                        }
                    });
                }
            } else {
                Log.d("Triathlon_MainActivity(Fragment)", "setConnectedMainScreen::remote service is null.");
            }
        } else {
            // Both earbuds are coupled. The main device gets the call image and the main-device
            // dialog; the other side gets the change-device dialog.
            mConnectionLodingImg.setVisibility(View.VISIBLE);
            mLeftDisconnecionLodingImg.setVisibility(View.GONE);
            mRightDisconnecionLodingImg.setVisibility(View.GONE);

            mLeftDeviceImg.setEnabled(true);
            mRightDeviceImg.setEnabled(true);

            if (remoteService != null) {
                try {
                    Log.i("Triathlon_MainActivity(Fragment)", "[Coupled.] Main device : " + remoteService.getMainConnectionDevice());
                    if(remoteService.getMainConnectionDevice() == 0) {
                        mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right);
                        mRightDeviceImg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Log.i("Triathlon_MainActivity(Fragment)", "Left device click :: not master");
                                showChangeDeviceDialog(RIGHT_DEVICE);
                            }
                        });
        
                        mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left_call);
                        mLeftDeviceImg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Log.i("Triathlon_MainActivity(Fragment)", "Left Master device click.");
                                showMainDeviceDialog(LEFT_DEVICE);
                            }
                        });
    
                    }
                    else if(remoteService.getMainConnectionDevice() == 1) {
                        mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left);
                        mLeftDeviceImg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Log.i("Triathlon_MainActivity(Fragment)", "Right device click :: not master");
                                showChangeDeviceDialog(LEFT_DEVICE);
                            }
                        });
        
                        mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right_call);
                        mRightDeviceImg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Log.i("Triathlon_MainActivity(Fragment)", "Right Master device click.");
                                showMainDeviceDialog(RIGHT_DEVICE);
                            }
                        });
                    } 
                    else {
                        // No listener is set for this value, so click listeners attached on an
                        // earlier pass stay in place.
                        mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left);
                        mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right);
                    }

                    // Dims the image while pressed and restores full opacity on release or cancel.
                    mLeftDeviceImg.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            Log.i("Triathlon_MainActivity(Fragment)", "Left device image pressed.");

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_MOVE:
                                    // 127 of 255 is roughly half opacity.
                                    mLeftDeviceImg.setImageAlpha(127);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    mLeftDeviceImg.setImageAlpha(255);
                                    break;
                                default:
                                    mLeftDeviceImg.setImageAlpha(255);
                                    break;
                            }
                            // Returning false leaves the event unconsumed, so the click listener
                            // still fires.
                            return false;
                        }
                    });

                    mRightDeviceImg.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            Log.i("Triathlon_MainActivity(Fragment)", "Right device image pressed.");

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_MOVE:
                                    mRightDeviceImg.setImageAlpha(127);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    mRightDeviceImg.setImageAlpha(255);
                                    break;
                                default:
                                    mRightDeviceImg.setImageAlpha(255);
                                    break;
                            }
                            return false;
                        }
                    });
                    
                    
                    // Runs only in the coupled state, and is skipped while a sell-out check is
                    // already flagged as running.
                    if(!mIsSelloutTaskRunning){
                        checkSellOutInfoUpdate();
                    }
                    
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            } else {
                Log.d("Triathlon_MainActivity(Fragment)", "setConnectedMainScreen::remote service is null.");
            }
        }

        // Volume controls are enabled in every connected state, even when the service is null.
        mVolumeTitle.setTextColor(getColor(R.color.list_item_main_text_color));

        mConnectedDeviceVolumeSeekbar.setEnabled(true);

        mDeviceVolume = Util.getA2DPVolumeLevelPrefs(mContext);
        // On a repeat call, the seek listener from the previous pass is still attached here. If
        // the level differs from the bar's current value, it stores the level and sends it to the
        // service.
        mConnectedDeviceVolumeSeekbar.setProgress(mDeviceVolume);

        // Level 0 means muted and gets the mute icon and the off thumb.
        if (mDeviceVolume == 0) {
            mVolumeIconImg.setImageResource(R.drawable.gm_info_volume_mute);

            mConnectedDeviceVolumeSeekbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_color));
            mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_off);
            mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
        } else {
            mVolumeIconImg.setImageResource(R.drawable.gm_info_volume);

            mConnectedDeviceVolumeSeekbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_color));
            mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_on);
            mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
            
        }

        // Tapping the icon toggles mute. For example, at level 7 a tap saves 7 and sets 0; a
        // second tap restores 7. If the bar was dragged to 0 instead, the tap sets 1.
        mVolumeIconImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d("Triathlon_MainActivity(Fragment)", "mVolumeIconImg.onClick(): mDeviceVolume: " + mDeviceVolume);

                if (mDeviceVolume == 0) {
                    if (mIsOnDirectMute) {
                        mIsOnDirectMute = false;
                        Util.setIsOnDirectMute(mContext, mIsOnDirectMute);

                        // Restores the level saved when the icon muted.
                        mDeviceVolume = mPreviousVolume;
                    } else {
                        mDeviceVolume = 1;
                    }

                    Util.setA2DPVolumeLevelPrefs(mContext, mDeviceVolume);

                    mVolumeIconImg.setImageResource(R.drawable.gm_info_volume);
                    mConnectedDeviceVolumeSeekbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_color));
                    mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_on);
                    mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
                    // setProgress also triggers onProgressChanged when the value changes. That
                    // stores the level and sends it to the service a second time.
                    mConnectedDeviceVolumeSeekbar.setProgress(mDeviceVolume);
                    
                    try {
                        remoteService.setA2DPVolumeSet(mDeviceVolume);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The flag and the saved level are written to prefs as well as to the fields.
                    mIsOnDirectMute = true;                    
                    Util.setIsOnDirectMute(mContext, mIsOnDirectMute);

                    mPreviousVolume = mDeviceVolume;
                    Util.setPreviousVolume(mContext, mPreviousVolume);

                    mDeviceVolume = 0;
                    Util.setA2DPVolumeLevelPrefs(mContext, mDeviceVolume);

                    mVolumeIconImg.setImageResource(R.drawable.gm_info_volume_mute);
                    mConnectedDeviceVolumeSeekbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_color));
                    mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_off);
                    mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
                    mConnectedDeviceVolumeSeekbar.setProgress(mDeviceVolume);
                    
                    try {
                        remoteService.setA2DPVolumeSet(mDeviceVolume);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mConnectedDeviceVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                Log.d("Triathlon_MainActivity(Fragment)", "onStartTrackingTouch()");

                // Any drag cancels a direct mute. After that, a return to 0 is a plain level and
                // the saved level is no longer restored.
                if (mIsOnDirectMute) {
                    mIsOnDirectMute = false;
                    Util.setIsOnDirectMute(mContext, mIsOnDirectMute);
                }
                mConnectedDeviceVolumeSeekbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_color));
                mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_on);
                mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                Log.d("Triathlon_MainActivity(Fragment)", "onProgressChanged()");

                // Reads the bar instead of the callback argument. Each step, including
                // programmatic ones, is saved and sent to the service.
                mDeviceVolume = mConnectedDeviceVolumeSeekbar.getProgress();
                Util.setA2DPVolumeLevelPrefs(mContext, mDeviceVolume);

                if (mDeviceVolume == 0) {
                    mVolumeIconImg.setImageResource(R.drawable.gm_info_volume_mute);


                    mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_off);
                    mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
                    
                } else {
                    mVolumeIconImg.setImageResource(R.drawable.gm_info_volume);


                    mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_on);
                    mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
                }
                
                try {
                    remoteService.setA2DPVolumeSet(mDeviceVolume);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                Log.d("Triathlon_MainActivity(Fragment)", "onStopTrackingTouch() : " + mDeviceVolume);

                // Only the muted case is reapplied when the drag ends. onStartTrackingTouch always
                // switches to the on thumb, so a drag that ends at 0 needs the off thumb and mute
                // icon set back.
                if (mDeviceVolume == 0) {
                    mVolumeIconImg.setImageResource(R.drawable.gm_info_volume_mute);

                    mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_off);
                    mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
                }
            }
        });

        setConnectedSettingTab();
    }

}

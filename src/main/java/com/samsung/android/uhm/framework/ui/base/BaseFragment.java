/*
 * Base for fragments that share their host activity's action bar and re-check runtime permissions
 * on each resume. On every start it takes the ActionBarHelper from the host, which is a
 * GeneralActivity when setSecondDepth(true) was called and a BaseActivity otherwise. It then
 * clears the bar's buttons and lets the subclass add its own through customizeActionBar. For
 * first-depth fragments it also asks the host to add its default button. If any permission in the
 * shared list is missing, chkPermission either opens the system request or shows a custom dialog
 * that links to app settings. A denial in the request result closes the task's activities.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.permission.util.PermissionManager;

/**
 * Base fragment class for any fragment which presented in {@link BaseActivity}, sharing the ActionBar customization.
 * If it's necessary, it can be attached to {@link GeneralActivity} class instead.
 */
public abstract class BaseFragment extends Fragment {
    private static String TAG = BaseFragment.class.getSimpleName();
    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Sign for the 2nd depth fragment which is not connected to {@link BaseActivity}
     */
    private boolean isSecondDepth = false;
    /**
     * This is domain layer which manages ActionBar.
     */
    protected ActionBarHelper mActionBarHelper = null;
    /**
     * Plain string set by whoever creates the fragment; this class only stores it and hands it
     * back.
     */
    private String mExtra = null;
    /**
     * Custom permission dialog from chkPermission. It is kept so that repeated resumes don't stack
     * dialogs and so that onPause can dismiss it.
     */
    private AlertDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the buttons this fragment put on the shared bar. The null check covers a
        // fragment destroyed before onStart ever ran.
        if (mActionBarHelper != null) {
            mActionBarHelper.removeAllActionBarButtons();
            mActionBarHelper = null;
        }

        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
    }

    // Base implementation does nothing.
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        // setSecondDepth must be called before the fragment starts, because a host that doesn't
        // match the flag makes this cast throw ClassCastException.
        if (isSecondDepth) {
            mActionBarHelper = ((GeneralActivity) getActivity()).getActionBarHelper();
        } else {
            mActionBarHelper = ((BaseActivity) getActivity()).getActionBarHelper();
        }
        super.onStart();
        Log.i(TAG, "onStart");

        // reset ActionBar buttons
        mActionBarHelper.removeAllActionBarButtons();
        // Buttons are cleared first so that none from the previous fragment remain. The subclass
        // then adds its own, and the host's default button is added last, only for first-depth
        // fragments whose helper has not disabled it.
        customizeActionBar();

        // add default ActionBar button
        if (!isSecondDepth && !mActionBarHelper.getDisableDefaultButton()) {
            ((BaseActivity)getActivity()).addDefaultActionbarButton();
        }
    }

    /**
     * Child class would customize ActionBar overriding this function.
     */
    protected void customizeActionBar() {
        // should be overridden
    }

    /**
     * Set next focus down ID of action bar button
     * @param focusId
     */
    protected void setButtonNextFocusDownId(int focusId) {
        // Only the first child of the button container is changed. mActionBarHelper is assigned in
        // onStart, so call this only after the fragment has started.
        LinearLayout view = mActionBarHelper.getActionBarButtonContainer();
        if (view != null) {
            Button b = (Button) view.getChildAt(0);

            Log.d(TAG, "Setting next focus down ID");
            if (b != null) {
                b.setNextFocusDownId(focusId);
            }
        }
    }

    /**
     * Sets the content description of the first action bar button, which accessibility services
     * read aloud. Like the method above, it needs onStart to have run.
     */
    protected void setTalkbackToActionBarBtn(String talkback) {
        LinearLayout view = mActionBarHelper.getActionBarButtonContainer();
        if (view != null) {
            Button b = (Button) view.getChildAt(0);

            Log.d(TAG, "Setting next focus down ID");
            if (b != null) {
                b.setContentDescription(talkback);
            }
        }

    }
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        // The check runs on every resume, so returning from the settings screen opened below
        // checks the permissions again.
        if(!PermissionManager.getInstance().isBasicPermissionGranted(getActivity(), Constants.ALL_PERMISSONLIST))
        {
            chkPermission();
        }
    }

    public void onPause() {
        super.onPause();
        // The field keeps the dismissed dialog. chkPermission builds a new one later because this
        // one is no longer showing.
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Marks whether this fragment is a 2nd depth fragment hosted by {@link GeneralActivity}.
     * @param isSecond sign for the hierarchical depth
     */
    public void setSecondDepth(boolean isSecond) {
        isSecondDepth = isSecond;
    }

    /**
     *
     * @return sign for : is this activity hierarchical depth
     */
    public boolean getSecondDepth() {
        return isSecondDepth;
    }

    public void setExtra(String data) {
        mExtra = data;
    }

    public String getExtra() {
        return mExtra;
    }


    @TargetApi(23)
    public void chkPermission(){
        // Runtime permissions exist only from API 23, so on older versions nothing is requested.
        if(Util.getSDKVer() > 22){
            boolean value = PermissionManager.getInstance().isSystemDialogEnable(getActivity(), Constants.ALL_PERMISSONLIST);
            Log.d(TAG,"isSystemDialogEnable : "+value);

            if(value){
                Log.d(TAG,"show System Dialog");
                // Request code 0; the outcome arrives in onRequestPermissionsResult.
                requestPermissions(Constants.ALL_PERMISSONLIST,0);
            }else {
                Log.d(TAG,"show Custom Dialog");
                // A new dialog is built only when none exists or the last one is not showing, so
                // repeated calls never open a second one on top.
                if(dialog == null || dialog.isShowing()==false)
                    dialog = PermissionManager.getInstance().showPermissionSettingsDialog(getActivity(), getString(R.string.app_name), Constants.ALL_PERMISSONLIST, new PermissionManager.DialogListener() {
                        @Override
                        public void onRequestPositiveAction() {

                            String packageName = getActivity().getPackageName();

                            // A "package:" URI with this app's name opens its details page in
                            // system settings, where the user can grant the permissions by hand.
                            Uri packageURI = Uri.parse("package:" + packageName);

                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);

                        }

                        @Override
                        public void onRequestNegativeAction() {
                            if(dialog!=null) dialog.dismiss();
                            // Declining closes this activity and those below it in the task with
                            // the same affinity, so the app does not run without the permissions.
                            getActivity().finishAffinity();
                        }

                        @Override
                        public void onRequestDismissAction() {

                        }
                    });

            }
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult()");
        if(Util.getSDKVer() > 22) {
            if (permissions == null || permissions.length <= 0) {
                Log.e(TAG,"wrong permission list");
                return;
            }
            // RET starts at 1, which is neither PERMISSION_GRANTED (0) nor PERMISSION_DENIED (-1),
            // so the switch acts only if a denial was found. Example: grantResults {0, -1} sets
            // RET to -1 and finishAffinity runs. With {0, 0}, RET stays 1 and nothing happens.
            int RET = 1;
            int i;
            for (i = 0; i < grantResults.length; i++)
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Log.v(TAG, "permission = "+permissions[i]+" , "+grantResults[i]+" , "+shouldShowRequestPermissionRationale(permissions[i]));
                    RET = PackageManager.PERMISSION_DENIED;
                    // After a denial, a false rationale result means the system will not show the
                    // request again, and PermissionManager records this per permission.
                    if(shouldShowRequestPermissionRationale(permissions[i]) == false) {
                        PermissionManager.setPermissionNeverAskAgain(getActivity(), permissions[i], true);
                    }
                }

            switch (RET) {
                case -2:
                case PackageManager.PERMISSION_DENIED:
                    getActivity().finishAffinity();
                    break;
                default:
                    break;
            }
        }
    }


}

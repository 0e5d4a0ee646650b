/*
 * Runs the setup-wizard step where the user must accept the licence agreement before continuing,
 * with an optional diagnostic-reporting opt-in. onStart looks up the hosting activity's views,
 * applies the disabled state and attaches listeners, then starts a background thread that builds
 * the agreement and diagnostic texts from string resources and posts to handler_loading. On the
 * main thread, that handler turns the titles inside both checkbox labels into clickable links that
 * open alertDialogForConfirmation. The isEulaChecked flag drives which controls are enabled, and
 * the next button saves the diagnostic choice and opens the notification step for a result.
 */
package com.samsung.accessory.triathlonmgr.activity.setupwizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubUtil;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Registers itself with the hosting SetupWizardFragmentActivity in onAttach so that onBack
 * receives back presses.
 */
public class SetupWizardEULAActivity extends BaseFragment implements SetupWizardFragmentActivity.onKeyBackPressedListener {
    private static String TAG = "Triathlon_SetupWizardEULAActivity";

    private CheckBox eulaCheckBox;
    /**
     * Source of truth for acceptance: clicks toggle this flag, and checkForEulaCheck copies it
     * into the checkbox, so the box never drives its own state.
     */
    private boolean isEulaChecked = false;
    private CheckBox mDiagnosticCheckBox;
    private TextView mDiagnosticDescTextView;

    private Button mNextBtn = null;
    private TextView nextText = null;
    private ImageView nextImage = null;

    /**
     * Filled by the background thread in createThreadAndDialog and null until it runs;
     * alertDialogForConfirmation reads them as dialog text.
     */
    private StringBuffer strGearEULA, strReportDiganosticInfo;
    /**
     * Ids that select the title and body in the switch of alertDialogForConfirmation.
     */
    private final int EULA = 0, SVOICE = 1, FMP = 2, ERROR_LOG = 3;
    /**
     * Assigned in onCreate and dereferenced in onStart and getFilePath, so both rely on onCreate
     * having run first.
     */
    private Locale locale = null;
    private TextView ppNoticeTextView;
    private String strPpFMGFMD = "", strPpSvoice = "";
    /**
     * Created at most once by showEnableCheckAutorunAppDialog and dismissed in onDestroy if still
     * showing.
     */
    private CustomDialog mCheckAutorunAppDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"Triathlon_SetupWizardActivity onCreateView()");
        View v = inflater.inflate(R.layout.activity_setupwizard_eula, container, false);
        Log.d(TAG, "v:" + v+" , device : "+android.os.Build.DEVICE);
        // The root view must be focusable and focused to receive key events, otherwise the
        // listener below never fires.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                boolean result = false;
                // Consumes the menu key so it has no effect on this screen; returning false for
                // other keys lets them propagate normally.
                if( keyCode == KeyEvent.KEYCODE_MENU) {
                    Log.d(TAG,"Triathlon_SetupWizardActivity click back key.");
                    result = true;
                }
                return result;
            }
        });

        return v;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "SetupWizardEULAActivity <onCreate> !!!!");

        // Get current locale
        locale = getResources().getConfiguration().locale;
        Log.d(TAG, "locale : "+locale.getLanguage());
        // setStatusBarColor exists only from API 21, so the call is guarded; the NewApi
        // suppression covers this branch.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.l_os_actionbar_color));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "[onActivityResult] => requestCode:" + requestCode + ",  resultCode:" + resultCode);
        // Result code 2 from the next step is passed up by setting the same code and finishing, so
        // the whole wizard chain unwinds; any other code leaves this screen open.
        if( resultCode == 2 ) {
            getActivity().setResult( 2 ) ;
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG,"onStart() ");
        super.onStart();
        Log.d(TAG,"Locale : "+locale.getLanguage());

        // Views are looked up through getActivity(), so they can come from the activity layout or
        // from this fragment's view, which is attached by onStart.
        mNextBtn = (Button) getActivity().findViewById( R.id.buttonright );
        nextText = (TextView)getActivity().findViewById( R.id.nextText );
        nextImage = (ImageView)getActivity().findViewById( R.id.nextImage );
        // The next arrow is flipped for right-to-left layouts so it still points forward.
        if(Util.isLayoutRTL(getActivity())) {
            nextImage.setRotation(180);
        }
        mNextBtn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View arg0) {
                // A second guard besides the disabled button: clicks do nothing until the
                // agreement is accepted.
                if( isEulaChecked ) {
                    Log.d(TAG,"mDiagnosticCheckBox.isChecked(): "+mDiagnosticCheckBox.isChecked());
                    // The diagnostic choice is read from the checkbox only here and stored before
                    // the next step opens; request code 0 comes back through onActivityResult.
                    Util.setDiagnosticLoggingInfo(getActivity(), mDiagnosticCheckBox.isChecked());
                    Intent intent = new Intent( getActivity(), SetupWizardFragmentActivity.class);
                    intent.putExtra( "class", SetupWizardNotificationManageActivity.class.getName() );
                    startActivityForResult( intent, 0 );
                }
            }
        });

        ppNoticeTextView = (TextView)getActivity().findViewById(R.id.textview_heading_text);

        mDiagnosticDescTextView = (TextView)getActivity().findViewById(R.id.diagnostic_checkbox_text);
        mDiagnosticCheckBox = (CheckBox) getActivity().findViewById(R.id.diagnostic_checkbox);
        eulaCheckBox = (CheckBox)getActivity().findViewById(R.id.eula_checkbox);
        // The disabled state is applied before listeners are attached, and the text thread is
        // restarted on every onStart, so the labels are rebuilt whenever the fragment restarts.
        checkForEulaCheck();
        init();
        createThreadAndDialog();

        StubUtil.init( getActivity() );

        // Because the dialog field is never reset to null after its first creation, except in
        // onDestroy, later onStart calls do not show it again.
        if( StubUtil.isChina() || Utilities.isChinaModel() ) {
            showEnableCheckAutorunAppDialog();
        }
    }

    /**
     * Called from onStart and again from handler_loading; setOnClickListener replaces the previous
     * listener, so the second call does not stack handlers.
     */
    private void init() {
        Log.d(TAG, "init()");

        eulaCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d( TAG, "eulaCheckBox click : " ) ;
                // Example: the flag goes from false to true, then checkForEulaCheck ticks the box,
                // enables the diagnostic option and enables next at full opacity.
                isEulaChecked = !isEulaChecked;
                checkForEulaCheck();
            }
        });

        mDiagnosticCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "errorCheckbox click : ");
                // Only reapplies the enabled state; the diagnostic value itself is read from the
                // checkbox when next is pressed.
                checkForEulaCheck();
            }
        });
    }

    /**
     * Mirrors isEulaChecked into the UI: when not accepted, the diagnostic box, its label and the
     * next button are disabled and the label and next visuals fade to 0.37 alpha. The diagnostic
     * box keeps its checked state while disabled.
     */
    private void checkForEulaCheck() {
        Log.d(TAG, "checkForEulaCheck : isEulaChecked :" + isEulaChecked );

        eulaCheckBox.setChecked( isEulaChecked );
        mDiagnosticCheckBox.setEnabled(isEulaChecked);
        mDiagnosticDescTextView.setEnabled(isEulaChecked);
        if( isEulaChecked ) {
            mDiagnosticDescTextView.setAlpha(1.0f);
            nextText.setAlpha(1.0f);
            nextImage.setAlpha(1.0f);
            mNextBtn.setEnabled(true);
        } else {
            mDiagnosticDescTextView.setAlpha(0.37f);
            nextText.setAlpha(0.37f);
            nextImage.setAlpha(0.37f);
            mNextBtn.setEnabled(false);
        }
    }

    /**
     * Builds a dialog from a custom layout whose title and body depend on id; for an id outside
     * 0–3, neither the title nor the body is set.
     */
    protected void alertDialogForConfirmation( int id ) {
        LayoutInflater li = getActivity().getLayoutInflater();
        View layout = li.inflate(R.layout.activity_privacypolicy_popup, null);
        TextView message = (TextView) layout.findViewById(R.id.privacypolicy_popup_text);
        TextView title = (TextView) layout.findViewById(R.id.popup_title_text);
        switch (id) {
        case EULA:
            title.setText(getString( R.string.privacypolicy_eula_title ) );
            // The EULA link exists only after handler_loading runs, and that handler is posted
            // after the thread has assigned strGearEULA, so the text is present when this is
            // reached.
            message.setText(strGearEULA);
            break;
        case SVOICE:
            title.setText(getString(R.string.title_eula));
            message.setText(Html.fromHtml(strPpSvoice));
            break;
        case FMP:
            title.setText(getString(R.string.title_eula));
            message.setText(Html.fromHtml(strPpFMGFMD));
            break;
        case ERROR_LOG:
            title.setText(getString(R.string.title_eula));
            message.setText(strReportDiganosticInfo);
            break;
        }
        
        // To allow links inside privacy policy text
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // Web addresses inside the policy text become tappable links, and the movement method
        // above lets them react to touches.
        message.setAutoLinkMask(Linkify.WEB_URLS);
        message.setClickable(true);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(layout);
        final AlertDialog dialog = alert.create();

        // The default title bar is removed because the custom layout draws its own title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

        // Dismissal goes through the layout's own OK text view, which cancels the dialog.
        TextView on_btn = (TextView) layout.findViewById(R.id.popup_ok_btn);
        on_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                // Back cancels the dialog and returns true so the key is not passed to the
                // fragment's back handling; canceled key events are ignored.
                if( ( keyCode ==  android.view.KeyEvent.KEYCODE_BACK ) && ( !event.isCanceled() ) ) {
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from outliving the fragment's window; the field is then
        // cleared.
        if( mCheckAutorunAppDialog != null && mCheckAutorunAppDialog.isShowing() ) {
            mCheckAutorunAppDialog.dismiss();
            mCheckAutorunAppDialog = null;
        }
        super.onDestroy();
        Log.e(TAG, "onDestroy()");
        System.gc();
    }

    /**
     * Resource strings are concatenated on a worker thread, and handler_loading then updates the
     * views on the handler's thread. The agreement text is 28 parts joined directly; the
     * diagnostic text is part 1, a blank line, then parts 2–4.
     */
    private void createThreadAndDialog(){
        Log.d(TAG, "createThreadAndDialog()");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                strGearEULA = new StringBuffer()
                        .append(getString(R.string.eula_txt_01))
                        .append(getString(R.string.eula_txt_02))
                        .append(getString(R.string.eula_txt_03))
                        .append(getString(R.string.eula_txt_04))
                        .append(getString(R.string.eula_txt_05))
                        .append(getString(R.string.eula_txt_06))
                        .append(getString(R.string.eula_txt_07))
                        .append(getString(R.string.eula_txt_08))
                        .append(getString(R.string.eula_txt_09))
                        .append(getString(R.string.eula_txt_10))
                        .append(getString(R.string.eula_txt_11))
                        .append(getString(R.string.eula_txt_12))
                        .append(getString(R.string.eula_txt_13))
                        .append(getString(R.string.eula_txt_14))
                        .append(getString(R.string.eula_txt_15))
                        .append(getString(R.string.eula_txt_16))
                        .append(getString(R.string.eula_txt_17))
                        .append(getString(R.string.eula_txt_18))
                        .append(getString(R.string.eula_txt_19))
                        .append(getString(R.string.eula_txt_20))
                        .append(getString(R.string.eula_txt_21))
                        .append(getString(R.string.eula_txt_22))
                        .append(getString(R.string.eula_txt_23))
                        .append(getString(R.string.eula_txt_24))
                        .append(getString(R.string.eula_txt_25))
                        .append(getString(R.string.eula_txt_26))
                        .append(getString(R.string.eula_txt_27))
                        .append(getString(R.string.eula_txt_28));

                strReportDiganosticInfo = new StringBuffer()
                        .append(getString(R.string.privacypolicy_diagnostic_txt_01))
                        .append("\n\n")
                        .append(getString(R.string.privacypolicy_diagnostic_txt_02))
                        .append(getString(R.string.privacypolicy_diagnostic_txt_03))
                        .append(getString(R.string.privacypolicy_diagnostic_txt_04));

                // The message content is not used; handler_loading only needs to be triggered.
                handler_loading.sendEmptyMessage(0);
            }
        });
        thread.start();
    }

    /**
     * Resolves a localized asset path from a template: %y becomes the language and %z becomes an
     * underscore plus the country. Example: with the template x_%y%z.txt and locale fr_CA, it
     * tries x_fr_ca.txt, then x_fr.txt, and otherwise returns x_en.txt.
     */
    private String getFilePath(String filepath) {
        Log.d(TAG, "getFilePath():" + filepath);
        AssetManager assetManager = getActivity().getAssets();
        InputStream checkStream = null;

        Log.d(TAG, "locale.getLanguage().toLowerCase()"+locale.getLanguage().toLowerCase());
        Log.d(TAG, "locale.getCountry().toLowerCase()"+locale.getCountry().toLowerCase());
        String temp = filepath.replace("%y", locale.getLanguage().toLowerCase());
        temp = temp.replace("%z", "_" + locale.getCountry().toLowerCase());

        //check country code is using
        try {
            // Opening and immediately closing the stream only tests that the asset exists; any
            // exception means it is absent.
            checkStream = assetManager.open(temp);
            checkStream.close();
            checkStream = null;
        } catch (Exception e) {
            Log.d(TAG, "country is not using in file path");
            temp = null;
        }
        if (temp == null) {
            temp = filepath.replace("%y", locale.getLanguage().toLowerCase());
            temp = temp.replace("%z", "");

            //check language code is using
            try {
                checkStream = assetManager.open(temp);
                checkStream.close();
                checkStream = null;
            } catch (Exception e) {
                Log.d(TAG, "country is not using in file path");
                temp = null;
            }

            if (temp == null) {
                // The English fallback is returned without checking that it exists.
                temp = filepath.replace("%y", "en");
                temp = temp.replace("%z", "");
            }
        }

        return temp;
    }

    /**
     * Returns the asset's contents decoded as UTF-8, or the initial empty string if opening fails;
     * errors are only logged.
     */
    @SuppressWarnings("unused")
    public static String getStringFromAsset(Context context, String path) {
        InputStream is = null;
        String inputText = "";
        AssetManager assetManager = context.getAssets();
        try {
            is = assetManager.open(path);
            inputText = convertStreamToString(is);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return inputText;
    }

    /**
     * Reads one byte at a time until read returns -1, then decodes the collected bytes as UTF-8.
     * If an IOException interrupts reading, the bytes read so far are still decoded. The input
     * stream is closed here.
     */
    public static String convertStreamToString(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i;
        String strGearEULA = null;
        try {
            i = is.read();
            while (i != -1) {
                baos.write(i);
                i = is.read();
            }

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        try {
            strGearEULA = baos.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Decoding is attempted again only if the first attempt left the result null.
        if ( strGearEULA == null && baos != null) {
            try {
                strGearEULA = baos.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return strGearEULA;
    }
    /**
     * A Handler built without an explicit Looper binds to the looper of the thread that creates
     * the fragment, and handleMessage runs there.
     */
    private final Handler handler_loading = new Handler() {
        @Override
        public void handleMessage(Message msg) { //Code for Eula text Click
            try {
                Resources res = getResources();
                // ppNoticeTextView is redirected from the heading view set in onStart to the
                // agreement checkbox label.
                ppNoticeTextView = (TextView) getActivity().findViewById(R.id.eula_checkbox_text);

                String linkEULA = res.getString(R.string.privacypolicy_eula_title);
                String formTextEULA = String.format(res.getString(R.string.privacypolicy_agree_eula),linkEULA);

                SpannableStringBuilder ppNoticeSpanText = new SpannableStringBuilder(formTextEULA);

                ppNoticeSpanText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        alertDialogForConfirmation(EULA);
                        // A transparent highlight stops the tapped link from staying coloured, and
                        // invalidate redraws the label.
                        ppNoticeTextView.setHighlightColor(Color.TRANSPARENT);
                        ppNoticeTextView.invalidate();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.eula_link_color));
                        ds.setUnderlineText(true);
                    }
                }, formTextEULA.indexOf(linkEULA), formTextEULA.indexOf(linkEULA) + linkEULA.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ppNoticeTextView.setText(ppNoticeSpanText);
                // LinkMovementMethod is required for the ClickableSpan to receive taps.
                ppNoticeTextView.setMovementMethod(LinkMovementMethod.getInstance());

                mDiagnosticDescTextView = (TextView) getActivity().findViewById(R.id.diagnostic_checkbox_text);
                String linkReportDiagnosticInfo = res.getString(R.string.privacypolicy_diagnostic_title);
                String formTextsDiagnostic = String.format(res.getString(R.string.privacypolicy_agree_diagnostic),linkReportDiagnosticInfo);
                SpannableStringBuilder errorLogSpanText = new SpannableStringBuilder(formTextsDiagnostic);
                errorLogSpanText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        alertDialogForConfirmation(ERROR_LOG);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.eula_link_color));
                        ds.setUnderlineText(true);
                    }
                }, formTextsDiagnostic.indexOf(linkReportDiagnosticInfo), formTextsDiagnostic.indexOf(linkReportDiagnosticInfo) + linkReportDiagnosticInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mDiagnosticDescTextView.setText(errorLogSpanText);
                mDiagnosticDescTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (NullPointerException e){
                Log.e(TAG, "tv or tv2 or voiceMemoTextView Exception");
                e.printStackTrace();
            }
            // init runs even after a caught failure, so the checkbox listeners are still attached.
            init();
        }
    };

    /**
     * The host must be a SetupWizardFragmentActivity; any other activity makes the cast throw.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((SetupWizardFragmentActivity)activity).setOnKeyBackPressedListener(this);
    }

    @Override
    public void onBack() {
        // Result 1 marks a back exit, distinct from the code 2 that onActivityResult passes up the
        // chain.
        getActivity().setResult( 1 ) ;
        getActivity().finish();
    }

    private void showEnableCheckAutorunAppDialog() {
        Log.d(TAG, "showEnableCheckAutorunAppDialog()");
        // The null check creates and shows the dialog once; its OK handler only dismisses it and
        // keeps the field set.
        if( mCheckAutorunAppDialog == null ) {
            mCheckAutorunAppDialog = new CustomDialog(getActivity(), 8);
            mCheckAutorunAppDialog.setTitleText(getString(R.string.setup_autorunapps));
            mCheckAutorunAppDialog.setMessageText(getString(R.string.setup_autorunapps_desc));
            mCheckAutorunAppDialog.setOkHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if( mCheckAutorunAppDialog != null && mCheckAutorunAppDialog.isShowing() ) {
                        mCheckAutorunAppDialog.dismiss();
                    }
                }
            });
            mCheckAutorunAppDialog.show();
        }
    }
}

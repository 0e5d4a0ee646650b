/*
 * Fragment for a legal-information screen that shows either end-user terms or open-source notices
 * in a popup dialog. onCreate records the device locale, which getFilePath needs, so it must run
 * before onCreateView; onCreateView then resolves a localized asset path, reads that asset as
 * UTF-8 text, and concatenates the EULA string resources. onStart wires two rows of the activity's
 * layout to alertDialogForConfirmation, passing a type code that chooses which prepared text and
 * title the dialog shows. Both texts stay in fields for the fragment's life and are read on every
 * dialog opening.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class TriathlonSettingsLegalInformationActivity extends SettingsBaseFragment {
    public static final String TAG = "Triathlon_SettingsLegalInformation";
    /**
     * Type codes for alertDialogForConfirmation; being final with constant initializers makes them
     * constant variables, which the switch needs for its case labels.
     */
    private final int EULA = 0;
    private final int OPEN_SOURCE = 1;


    /**
     * Filled in onCreateView with the open-source asset text; an empty string if the asset could
     * not be read, null before that.
     */
    private String strGearOpenSource = null;
    /**
     * Built by prepareEULAString from string resources; handed straight to setText as a
     * CharSequence.
     */
    private StringBuffer strGearEULA = null;

    /**
     * Captured in onCreate and read by getFilePath to choose a language and country variant of an
     * asset.
     */
    private Locale locale = null;
    private static final String OPEN_SOURCE_PATH = "txt/open_source_licenses/OpenSourceAnnouncement_TriathlonMgr_2.0.txt";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locale = getResources().getConfiguration().locale;
        Log.d(TAG, "locale : " + locale.getLanguage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // Path resolution happens first, so the read below opens a candidate that either passed
        // getFilePath's existence check or is its unchecked English fallback.
        strGearOpenSource = getStringFromAsset(getActivity(), getFilePath(OPEN_SOURCE_PATH));
        prepareEULAString();
        return inflater.inflate(R.layout.activity_triathlonmanager_settings_legal_information, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The rows are looked up through the activity, so the view returned by onCreateView must
        // already be attached, which it is by onStart.
        getActivity().findViewById(R.id.open_source_licenses_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialogForConfirmation(OPEN_SOURCE);
            }
        });

        getActivity().findViewById(R.id.samsung_legal_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialogForConfirmation(EULA);
            }
        });
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.Legal_information);
    }

    /**
     * Shows an AlertDialog built from the layout named activity_privacypolicy_popup.
     *
     * @param type EULA or OPEN_SOURCE
     */
    protected void alertDialogForConfirmation(int type) {
        Log.d(TAG, "alertDialogForConfirmation()::" + type);


        final View layout = getActivity().getLayoutInflater().inflate(R.layout.activity_privacypolicy_popup, null);

        final TextView message = (TextView) layout.findViewById(R.id.privacypolicy_popup_text);
        TextView title = (TextView) layout.findViewById(R.id.popup_title_text);
        // Any other type leaves the title and message as the inflated layout defines them.
        switch (type) {
            case EULA:
                title.setText(getString(R.string.settings_samsung_legal));
                message.setText(strGearEULA);
                break;
            case OPEN_SOURCE:
                title.setText(getString(R.string.Opensource));
                message.setText(strGearOpenSource);
                break;
        }
        // Lets links inside the message respond to taps instead of the text view swallowing them.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setAutoLinkMask(Linkify.WEB_URLS);
        message.setClickable(true);


        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(layout);


        final AlertDialog dialog = alert.create();
        // Must precede show, because window features cannot be requested once the content has been
        // set up.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        // Buttons of an AlertDialog exist only after show, which is why this lookup follows it.
        final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setVisibility(View.GONE); /* Hide the dialog's own positive button.*/

        TextView on_btn = (TextView) layout.findViewById(R.id.popup_ok_btn);
        TextView cancel_btn = (TextView) layout.findViewById(R.id.popup_cancel_btn);

        // Forced visible whatever the layout's default, so both custom controls appear.
        cancel_btn.setVisibility(View.VISIBLE);

        // OK and cancel behave the same: each only cancels the dialog, as there is nothing to
        // accept.
        on_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The key listener fires for both the down and up events of a key; the first back event
        // that is not canceled closes the dialog, and returning true consumes it so default
        // handling does not also run.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        boolean keyHandled = false;
                                        if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
                                            dialog.cancel();
                                            keyHandled = true;
                                        }
                                        return keyHandled;
                                    }
                                }
        );

        return;
    }

    /**
     * Joins the twenty-eight EULA pieces in numeric order into one text; getString resolves each
     * piece for the current resource configuration.
     */
    private void prepareEULAString() {
        Log.d(TAG, "prepareEULAString() - start");

        StringBuffer str = new StringBuffer();

        str.append(getString(R.string.eula_txt_01));
        str.append(getString(R.string.eula_txt_02));
        str.append(getString(R.string.eula_txt_03));
        str.append(getString(R.string.eula_txt_04));
        str.append(getString(R.string.eula_txt_05));
        str.append(getString(R.string.eula_txt_06));
        str.append(getString(R.string.eula_txt_07));
        str.append(getString(R.string.eula_txt_08));
        str.append(getString(R.string.eula_txt_09));
        str.append(getString(R.string.eula_txt_10));
        str.append(getString(R.string.eula_txt_11));
        str.append(getString(R.string.eula_txt_12));
        str.append(getString(R.string.eula_txt_13));
        str.append(getString(R.string.eula_txt_14));
        str.append(getString(R.string.eula_txt_15));
        str.append(getString(R.string.eula_txt_16));
        str.append(getString(R.string.eula_txt_17));
        str.append(getString(R.string.eula_txt_18));
        str.append(getString(R.string.eula_txt_19));
        str.append(getString(R.string.eula_txt_20));
        str.append(getString(R.string.eula_txt_21));
        str.append(getString(R.string.eula_txt_22));
        str.append(getString(R.string.eula_txt_23));
        str.append(getString(R.string.eula_txt_24));
        str.append(getString(R.string.eula_txt_25));
        str.append(getString(R.string.eula_txt_26));
        str.append(getString(R.string.eula_txt_27));
        str.append(getString(R.string.eula_txt_28));

        strGearEULA = str;

        Log.d(TAG, "prepareEULAString() - end");
    }

    /**
     * Tries up to three candidates, replacing %y with the language and %z with an underscore plus
     * the country, then the language alone, then English without existence check. Example:
     * template a_%y%z.txt with French-Canada gives a_fr_ca.txt, then a_fr.txt, then a_en.txt. A
     * template without either placeholder yields the same path every time.
     */
    private String getFilePath(String filepath) {
        Log.d(TAG, "getFilePath():" + filepath);

        AssetManager assetManager = getActivity().getAssets();
        InputStream is = null;

        Log.d(TAG, "locale.getLanguage().toLowerCase()" + locale.getLanguage().toLowerCase());
        Log.d(TAG, "locale.getCountry().toLowerCase()" + locale.getCountry().toLowerCase());

        String file_path = filepath.replace("%y", locale.getLanguage().toLowerCase());
        file_path = file_path.replace("%z", "_" + locale.getCountry().toLowerCase());

        try {
            is = assetManager.open(file_path);
            is.close();
        } catch (Exception e) {
            Log.d(TAG, "country is not using in file path");
            file_path = null;
        }

        if (file_path == null) {
            file_path = filepath.replace("%y", locale.getLanguage().toLowerCase());
            file_path = file_path.replace("%z", "");

            try {
                is = assetManager.open(file_path);
                is.close();
            } catch (Exception e) {
                Log.d(TAG, "country is not using in file path");
                file_path = null;
            }

            if (file_path == null) {
                // Returned without testing, so a missing English asset surfaces later as an empty
                // string from getStringFromAsset.
                file_path = filepath.replace("%y", "en");
                file_path = file_path.replace("%z", "");

            }
        }

        return file_path;
    }

    /**
     * Returns an empty string rather than null when the asset cannot be opened or read, so callers
     * can pass the result directly to setText.
     */
    public static String getStringFromAsset(Context context, String filePath) {
        String stringFile = "";
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(filePath);
            stringFile = convertStreamToString(inputStream);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // convertStreamToString already closes the stream; this close covers any path where
            // that method was never reached.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        return stringFile;
    }

    /**
     * Reads the whole stream one byte at a time and decodes it only once complete, so multibyte
     * UTF-8 characters are never split. If reading fails partway, the bytes gathered so far are
     * still decoded and returned. The caller's stream is closed here.
     */
    public static String convertStreamToString(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            int i = -1;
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

        // Stays null only if decoding throws; UTF-8 is a charset every Java platform must support.
        String returnValue = null;
        try {
            returnValue = baos.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (baos != null) {
            try {
                // Closing a ByteArrayOutputStream keeps its bytes, so decoding after this point
                // still works.
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (returnValue == null && baos != null) {
            try {
                returnValue = baos.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return returnValue;
    }

}

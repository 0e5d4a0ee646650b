/*
 * Builds one of several popup dialogs, choosing the layout and button wiring in onCreate from an
 * integer category passed to a constructor. Callers set title, message, image and Handler fields
 * through the setters before the dialog is first shown, because onCreate copies them into the
 * views only once. Button taps are reported as Handler messages rather than callbacks, so each
 * caller sees what was pressed by the message what-value: 0 for OK or cancel, 1 from the category
 * 12 OK button, -1 on back, or a list position. After the content is set, the window width is
 * computed from the screen size and capped. The dismiss and key overrides drop the context and
 * most handlers, and turn the home key into a shutdown broadcast and a return to the launcher.
 */
package com.samsung.accessory.triathlonmgr.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationListAdapter;

public class CustomDialog extends Dialog {

    private static final String TAG = "Triathlon_CustomDialog";

    private Context mContext;
    /**
     * Layout selector read by onCreate. The accepted values are 1-5 and 8-15, and any other value
     * makes onCreate dismiss at once.
     */
    private int mCategory = 0;
    /**
     * Only category 13 reads this: 0 hides its cancel button. The two-argument constructor keeps
     * the default of 1, so cancel stays visible.
     */
    private int mPosition = 1;
    private Handler mOkHandler = null;
    private Handler mCancelHandler = null;
    private Handler mSelectHandler = null;
    private Handler mShowCheckBoxOkHandler = null;
    private Handler mEnableHandler = null;
    private ListView mListView = null;
    /**
     * When true, the single-select dialog (category 5) holds back the tapped position and shows
     * the extra repeat options and an OK button.
     */
    private boolean isIncomingcall = false;
    /**
     * Position held in incoming-call mode until OK is pressed. It can be seeded by
     * setIncomingcallPosition and is then overwritten by each list tap.
     */
    private int tempPosition = 0;
    /**
     * These placeholder texts stay on screen if the caller never sets a title or message before
     * showing.
     */
    private String mTitle = "title";
    private String mMessage = "message";
    private int mMessageImage = 0;
    /**
     * Static, so the checkbox state is shared by every instance and is reset from the checkbox
     * each time a category 9 dialog is created.
     */
    private static boolean mIsChecked;

    /**
     * Leaves mPosition at 1, so a category 13 dialog made this way keeps its cancel button.
     */
    public CustomDialog(Context context, int cat) {
        super(context);
        this.mContext = context;

        this.mCategory = cat;
    }

    public CustomDialog(Context context, int cat, int position) {
        super(context);
        this.mContext = context;

        this.mCategory = cat;
        this.mPosition = position;
    }

    /**
     * Runs once, when the dialog is first shown. Every view is filled from the fields at that
     * moment, so setters called afterwards do not change what is displayed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, so this has to stay ahead of
        // the switch.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        switch (mCategory) {
        case 1: {
            setContentView(R.layout.dialog_connect_popup);

            ((TextView) findViewById(R.id.textView1)).setText(mTitle);
            ((TextView) findViewById(R.id.textView2)).setText(mMessage);

            // The progress spinner is only tinted on API levels above KITKAT_WATCH (20), that is
            // from API 21 on. Older devices keep the default look.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.connect_progressbar);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#f9a825"), PorterDuff.Mode.SRC_IN);
            }
        }
            break;

        // Category 2 matches category 1 but uses the disconnect layout and its own progress bar
        // id.
        case 2: {
            setContentView(R.layout.dialog_disconnect_popup);

            ((TextView) findViewById(R.id.textView1)).setText(mTitle);
            ((TextView) findViewById(R.id.textView2)).setText(mMessage);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.disconnect_progressbar);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#f9a825"), PorterDuff.Mode.SRC_IN);
            }
        }
            break;

        // Plain two-button confirmation: each button sends message 0, but to different handlers.
        // Neither button dismisses the dialog, so the receiving handler must do it.
        case 3: {
            setContentView(R.layout.dialog_ok_cancel_popup);

            ((TextView) findViewById(R.id.textView1)).setText(mTitle);
            ((TextView) findViewById(R.id.textView2)).setText(mMessage);

            ((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mCancelHandler != null) {
                        mCancelHandler.sendEmptyMessage(0);
                    }
                }
            });

            ((TextView) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mOkHandler != null) {
                        mOkHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
            break;

        // Rename dialog. The edit field starts with mMessage fully selected, so the first
        // keystroke replaces the old name.
        case 4: {
            setContentView(R.layout.dialog_rename_popup);

            ((TextView) findViewById(R.id.textView1)).setText(mTitle);
            final EditText edit = (EditText) findViewById(R.id.devicenameedit);
            final TextView textviewBtn_ok = (TextView) findViewById(R.id.btn_ok);
            edit.setText(mMessage);
            edit.selectAll();
            edit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Disables OK whenever the text is empty or only whitespace. For example "  "
                    // trims to empty and disables it, while " a" enables it. The trim check alone
                    // covers the first two tests.
                    if (edit.getText().toString().length() == 0 || edit.getText().toString().isEmpty()
                            || edit.getText().toString().trim().isEmpty()) {
                        textviewBtn_ok.setEnabled(false);
                    } else {
                        textviewBtn_ok.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            ((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mCancelHandler != null) {
                        mCancelHandler.sendEmptyMessage(0);
                    }
                }
            });

            textviewBtn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The typed text is copied into mMessage before the OK message is sent, so the
                    // OK handler can read the new name through getMessageText.
                    mMessage = ((EditText) findViewById(R.id.devicenameedit)).getText().toString();
                    if (mOkHandler != null) {
                        mOkHandler.sendEmptyMessage(0);
                    }
                }
            });

            // Clears the two window flags that keep a dialog from taking input focus, so the edit
            // field can receive keyboard input.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Asks for the soft keyboard to show as soon as the dialog appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
            break;

        // Single-choice list. The rows themselves come from setListAdapter, which looks up the
        // same ListView.
        case 5: {
            setContentView(R.layout.dialog_single_select);

            ((TextView) findViewById(R.id.textView1)).setText(mTitle);

            ((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mCancelHandler != null) {
                        mCancelHandler.sendEmptyMessage(0);
                    }
                }
            });

            // setListAdapter may already have found and stored the list, so the lookup only
            // happens if it is still null.
            if (mListView == null) {
                mListView = (ListView) findViewById(R.id.listview_single_select);
            }

            mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the rows currently on screen are children, so only their radio buttons
                    // are cleared before the tapped row is checked.
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        ((RadioButton) parent.getChildAt(i).findViewById(R.id.single_select_item_radiobutton)).setChecked(false);
                    }
                    ((RadioButton) view.findViewById(R.id.single_select_item_radiobutton)).setChecked(true);
                    // In normal mode the tapped position goes out to the select handler after 200
                    // ms, and the message what is the position. In incoming-call mode, or with no
                    // handler set, the position is stored in tempPosition instead.
                    if (mSelectHandler != null && isIncomingcall == false) {
                        mSelectHandler.sendEmptyMessageDelayed(position, 200);
                    } else {
                        tempPosition = position;
                    }
                }
            });

            // Incoming-call mode shows the repeat option block, the OK button and the divider.
            // Otherwise all three are hidden further down.
            if (isIncomingcall) {
                ((LinearLayout) findViewById(R.id.incomingcall_setting)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.btn_ok)).setVisibility(View.VISIBLE);
                findViewById(R.id.divider).setVisibility(View.VISIBLE);

                // Each radio button gets its own freshly loaded drawable instance.
                Drawable dw;
                dw = mContext.getResources().getDrawable(R.drawable.manager_radio_btn_los);
                dw.clearColorFilter();
                ((RadioButton) findViewById(R.id.single_select_item_radiobutton1)).setButtonDrawable(dw);
                Drawable dw2 = mContext.getResources().getDrawable(R.drawable.manager_radio_btn_los);
                dw.clearColorFilter();
                ((RadioButton) findViewById(R.id.single_select_item_radiobutton2)).setButtonDrawable(dw2);
                // The pair acts as a two-way choice: button 2 is checked when the shared repeat
                // flag is set, button 1 otherwise.
                if (VoiceNotificationListAdapter.IsIncomingCallRepeat) {
                    ((RadioButton) findViewById(R.id.single_select_item_radiobutton1)).setChecked(false);
                    ((RadioButton) findViewById(R.id.single_select_item_radiobutton2)).setChecked(true);
                } else {
                    ((RadioButton) findViewById(R.id.single_select_item_radiobutton1)).setChecked(true);
                    ((RadioButton) findViewById(R.id.single_select_item_radiobutton2)).setChecked(false);
                }

                ((LinearLayout) findViewById(R.id.incomingcall_setting_do_not_repeat_layout))
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((RadioButton) findViewById(R.id.single_select_item_radiobutton1)).setChecked(false);
                                ((RadioButton) findViewById(R.id.single_select_item_radiobutton2)).setChecked(false);
                                ((RadioButton) findViewById(R.id.single_select_item_radiobutton1)).setChecked(true);
                            }
                        });

                ((LinearLayout) findViewById(R.id.incomingcall_setting_repeat_once_layout))
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((RadioButton) findViewById(R.id.single_select_item_radiobutton1)).setChecked(false);
                                ((RadioButton) findViewById(R.id.single_select_item_radiobutton2)).setChecked(false);
                                ((RadioButton) findViewById(R.id.single_select_item_radiobutton2)).setChecked(true);
                            }
                        });

                ((TextView) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {

                    // OK copies the choice back into the shared static flag on the adapter class,
                    // so it outlasts this dialog. Button 1 checked means false and anything else
                    // means true.
                    public void onClick(View v) {
                        if (((RadioButton) findViewById(R.id.single_select_item_radiobutton1)).isChecked()) {
                            VoiceNotificationListAdapter.IsIncomingCallRepeat = false;
                        } else {
                            VoiceNotificationListAdapter.IsIncomingCallRepeat = true;
                        }
                        if (mSelectHandler != null) {
                            mSelectHandler.sendEmptyMessageDelayed(tempPosition, 200);
                        }
                        // Unlike the other categories, this OK path dismisses the dialog itself,
                        // after queuing the delayed position message.
                        dismiss();
                    }
                });
            } else {
                ((LinearLayout) findViewById(R.id.incomingcall_setting)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.btn_ok)).setVisibility(View.GONE);
                findViewById(R.id.divider).setVisibility(View.GONE);
            }
        }
            break;

        // Single-button notice. OK sends message 0 and leaves dismissing to the handler.
        case 8: {
            setContentView(R.layout.dialog_ok);

            ((TextView) findViewById(R.id.textView1)).setText(mTitle);
            ((TextView) findViewById(R.id.textView2)).setText(mMessage);

            ((TextView) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mOkHandler != null) {
                        mOkHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
            break;

        // Notice with a checkbox whose row toggles it.
        case 9: {

            setContentView(R.layout.dialog_checkbox);
            SLog.d(TAG, " CheckBoxDialog");

            ((TextView) findViewById(R.id.textView1)).setText(mTitle);
            ((TextView) findViewById(R.id.textView2)).setText(mMessage);
            final CheckBox checkBoxOk = (CheckBox) findViewById(R.id.show_again_CheckBox);
            LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.show_again_check_Linear);
            mLinearLayout.setClickable(true);
            // Starts the shared static flag from the box's inflated state.
            mIsChecked = checkBoxOk.isChecked();

            // The box itself ignores taps, so every toggle goes through the row listener, which
            // keeps mIsChecked and the visible box in step.
            checkBoxOk.setClickable(false);

            mLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mIsChecked) {
                        checkBoxOk.setChecked(false);
                    } else {
                        checkBoxOk.setChecked(true);
                    }
                    // Flips the flag to match the box that was just set.
                    mIsChecked = (mIsChecked) ? false : true;
                }
            });

            ((TextView) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mOkHandler != null) {
                        // Sends 0 to the checkbox handler when the box is checked and 1 when it is
                        // not, then sends 0 to the OK handler. Both happen only when an OK handler
                        // is set.
                        if (mIsChecked) {
                            mShowCheckBoxOkHandler.sendEmptyMessage(0);
                        } else {
                            mShowCheckBoxOkHandler.sendEmptyMessage(1);
                        }
                        mOkHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
            break;

        // Progress notice that shows only the message. The spinner is tinted the same way as in
        // categories 1 and 2.
        case 10: {
            setContentView(R.layout.notification_progress_dialog_layout);
            ((TextView) findViewById(R.id.GearLimitNotificationDesc)).setText(mMessage);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.connect_progressbar);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#f9a825"), PorterDuff.Mode.SRC_IN);
            }
        }
            break;

        // Category 11 builds the same single-button dialog as category 8.
        case 11: {
            setContentView(R.layout.dialog_ok);

            ((TextView) findViewById(R.id.textView1)).setText(mTitle);
            ((TextView) findViewById(R.id.textView2)).setText(mMessage);

            ((TextView) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mOkHandler != null) {
                        mOkHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
            break;

        // Same layout as category 3, but the OK button gets a different label and sends message 1
        // instead of 0.
        case 12: {
            setContentView(R.layout.dialog_ok_cancel_popup);

            ((TextView) findViewById(R.id.textView1)).setText(mTitle);
            ((TextView) findViewById(R.id.textView2)).setText(mMessage);
            ((TextView) findViewById(R.id.btn_ok)).setText(getContext().getResources().getString(R.string.settings_rest_gear));

            ((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mCancelHandler != null) {
                        mCancelHandler.sendEmptyMessage(0);
                    }
                }
            });

            ((TextView) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mOkHandler != null) {
                        mOkHandler.sendEmptyMessage(1);
                    }
                }
            });
        }
            break;

        // Message dialog with an image. The message text scrolls inside its view, and
        // mMessageImage must name a drawable resource before showing.
        case 13: {
            setContentView(R.layout.dialog_change_main_device);

            ((TextView) findViewById(R.id.textView1)).setText(mTitle);
            ((TextView) findViewById(R.id.textView2)).setText(mMessage);
            ((TextView) findViewById(R.id.textView2)).setMovementMethod(new ScrollingMovementMethod());
            ((ImageView) findViewById(R.id.imageView1)).setImageResource(mMessageImage);

            // With mPosition 0 only OK is visible. The cancel listener is still attached, but the
            // button cannot be tapped while hidden.
            if (mPosition == 0) {
                ((TextView) findViewById(R.id.btn_cancel)).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.btn_cancel)).setVisibility(View.VISIBLE);
            }

            ((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mCancelHandler != null) {
                        mCancelHandler.sendEmptyMessage(0);
                    }
                }
            });

            ((TextView) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mOkHandler != null) {
                        mOkHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
            break;

        // Here the message goes into textView1, and the layout has no separate title.
        case 14: {
            setContentView(R.layout.dialog_cancel_turn_off_popup);

            ((TextView) findViewById(R.id.textView1)).setText(mMessage);
            ((TextView) findViewById(R.id.btn_ok)).setText(getContext().getResources().getString(R.string.turn_off));

            ((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mCancelHandler != null) {
                        mCancelHandler.sendEmptyMessage(0);
                    }
                }
            });

            ((TextView) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mOkHandler != null) {
                        mOkHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
            break;

        // Cancel and enable buttons. The enable tap goes to its own handler, with message 0.
        case 15: {
            setContentView(R.layout.dialog_enable);

            ((TextView) findViewById(R.id.textView1)).setText(mTitle);
            ((TextView) findViewById(R.id.textView1)).setSelected(true);
            ((TextView) findViewById(R.id.textView2)).setText(mMessage);

            ((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mCancelHandler != null) {
                        mCancelHandler.sendEmptyMessage(0);
                    }
                }
            });

            ((TextView) findViewById(R.id.btn_enable)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mEnableHandler != null) {
                        mEnableHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
            break;

        // Unknown categories close the dialog and return early, which skips the width adjustment
        // below.
        default:
            dismiss();
            return;
        }
        // The width comes from calcPopupWidth and the height wraps the content.
        getWindow().setLayout(calcPopupWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Rounds to the nearest pixel for positive inputs. For example, at density 2.625, 10 dp gives
     * 26.25 + 0.5 = 26.75, which is truncated to 26.
     */
    public int convertDipToPixels(float dips) {
        int pixels = (int) (mContext.getResources().getDisplayMetrics().density * dips + 0.5f);
        return pixels;
    }

    /**
     * Reads the current display size in pixels and bases the width on the screen's short side.
     */
    private int calcPopupWidth() {
        Point windowSize = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(windowSize);
        // Non-tablets: 95% of the width in portrait (height in landscape), capped at 570dp
        int nWidth = 0;
        if (Utilities.isTablet() == false) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                nWidth = (int) (windowSize.x * 0.95d);
            } else {
                nWidth = (int) (windowSize.y * 0.95d);
            }
        }
        // Example: a portrait width of 1600 px at density 1.5 gives 1520, and the cap is 570 × 1.5
        // + 0.5 truncated to 855, so 855 is used. A 1080 px width at density 3 gives 1026, which
        // stays under the 1710 cap.
        if (nWidth > convertDipToPixels(570)) {
            nWidth = convertDipToPixels(570);
        }

        return nWidth;
    }

    /**
     * Like the other setters, this only takes effect if called before onCreate runs.
     */
    public void setTitleText(String title) {
        this.mTitle = title;
    }

    /**
     * The id is resolved through the stored context, so it must be called before dismiss clears
     * mContext.
     */
    public void setTitleText(int id) {
        this.mTitle = mContext.getResources().getString(id);
    }

    public void setMessageText(String message) {
        this.mMessage = message;
    }

    public void setMessageImage(int id) {
        this.mMessageImage = id;
    }

    /**
     * For the rename dialog, this returns the edited name after OK has been pressed. Before that
     * it returns the text that was set.
     */
    public String getMessageText() {
        return mMessage;
    }

    public void setOkHandler(Handler ok) {
        this.mOkHandler = ok;
    }

    public void setCancelHandler(Handler cancel) {
        this.mCancelHandler = cancel;
    }

    /**
     * The list dialog sends positions here, as the message what-value.
     */
    public void setSingleSelectHandler(Handler handler) {
        this.mSelectHandler = handler;
    }

    public void setShowCheckBoxOkHandler(Handler checkOk) {
        this.mShowCheckBoxOkHandler = checkOk;
    }

    public void setEnableHandler(Handler checkEnable) {
        this.mEnableHandler = checkEnable;
    }

    /**
     * Gives incoming-call mode a position to send if OK is pressed before any row is tapped.
     */
    public void setIncomingcallPosition(int position) {
        tempPosition = position;
    }

    public void setIsIncomingdall(boolean isIncomingcall) {
        this.isIncomingcall = isIncomingcall;
    }

    /**
     * Looks up the list in the category 5 layout, so that layout has to be in place already. The
     * row at index selectNum starts checked and is scrolled to the top.
     */
    public void setListAdapter(String[] items, final int selectNum) {
        if (mListView == null) {
            mListView = (ListView) findViewById(R.id.listview_single_select);
        }

        mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_single_select, R.id.single_select_item_title, items) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // Every row, new or recycled, is restyled, and its checked state is set only from
                // selectNum. A check made later by a tap is not kept when the row is rebound.
                View v = super.getView(position, convertView, parent);
                Drawable dw;
                dw = CustomDialog.this.mContext.getResources().getDrawable(R.drawable.manager_radio_btn_los);
                dw.clearColorFilter();
                ((RadioButton) v.findViewById(R.id.single_select_item_radiobutton)).setButtonDrawable(dw);

                areAllItemsEnabled();

                // A selectNum outside the item range leaves every row unchecked.
                if (position == selectNum) {
                    ((RadioButton) v.findViewById(R.id.single_select_item_radiobutton)).setChecked(true);
                } else {
                    ((RadioButton) v.findViewById(R.id.single_select_item_radiobutton)).setChecked(false);
                }

                ((TextView) v.findViewById(R.id.single_select_item_title)).setTextColor(Color.BLACK);

                ((RadioButton) v.findViewById(R.id.single_select_item_radiobutton)).setEnabled(true);

                return v;
            }
        });

        // More than nine items fixes the list at 435 dp, about nine rows, so it scrolls instead of
        // growing. At density 3 that is 1305 px.
        if (items.length > 9) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            // the listview size is 9 items
            params.height = (int) (435 * mContext.getResources().getDisplayMetrics().density + 0.5f);
            mListView.setLayoutParams(params);
            mListView.requestLayout();
        }

        // Scrolls the preselected row to the top edge of the list.
        mListView.setSelectionFromTop(selectNum, 0);
    }

    /**
     * Drops the context and the OK, cancel and checkbox handlers before closing, so taps, back
     * presses or home key events that arrive later find null and send nothing.
     */
    @Override
    public void dismiss() {
        mContext = null;
        mOkHandler = null;
        mCancelHandler = null;
        mShowCheckBoxOkHandler = null;
        super.dismiss();
    }

    /**
     * Only the home key gets special handling. Every event, home included, is still passed on to
     * the default dispatch at the end.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_HOME: {
            Log.d(TAG, "dispatchKeyEvent :: KEYCODE_HOME");
            // The home path runs once per press, on key down, and only while the context is still
            // set, that is before dismiss.
            if (event.getAction() == KeyEvent.ACTION_DOWN && mContext != null) {
                Intent intent = new Intent();
                intent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                mContext.sendBroadcast(intent);

                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                mContext.startActivity(i);

                // Dismissing clears mContext, so the broadcast and the launcher start have to come
                // before this call.
                this.dismiss();

                // Finishes all activities through the main activity's shared instance, then that
                // activity itself.
                TriathlonMainFragmentActivity.getInstance().finishAllActivity();
                TriathlonMainFragmentActivity.getInstance().finish();
            } else {
                SLog.d(TAG, "event.getAction():" + event.getAction() + "_mContext:" + mContext);
            }
            break;
        }
        default:
            break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Overrides back without calling the default, so back never closes the dialog by itself. It
     * only sends -1 to the cancel handler, if one is set.
     */
    @Override
    public void onBackPressed() {
        if (mCancelHandler != null) {
            mCancelHandler.sendEmptyMessage(-1);
        }
    }
}

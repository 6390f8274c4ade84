/*
 * Builds a framed input row in code, placing optional side views around one EditText according to
 * the type given to the constructor. The four-argument constructor does all the building; the
 * others pass nulls to it, and the imeOptions one sets the keyboard action afterwards. A text
 * watcher and a focus listener keep an optional clear button in step with the field. For type 2
 * rows, startTiming runs a CountDownTimer that locks the get-code button, and an optional
 * OnTimeFinishListener decides when it unlocks.
 */
package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.Text;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;

/**
 * One framed input row of the SDK's pages. The type picks what sits beside the text field:
 * 0 plain text, 1 phone number (after the "+86" area code), 2 verification code (with a get-code
 * button that counts down once a code is sent), 3 text after a label, 4 password.
 * The row gives itself LinearLayout.LayoutParams (full width, 78 design px high), which callers
 * adjust before adding it to their column.
 */
public class InputLayout extends LinearLayout {

    /**
     * Type 0, and any value not listed here, takes the plain text branches in the constructor.
     */
    private static final int TYPE_PHONE = 1;
    private static final int TYPE_CAPTCHA = 2;
    private static final int TYPE_LABEL = 3;
    private static final int TYPE_PASSWORD = 4;

    /** How long the get-code button waits before another code may be asked for. */
    private static final long CODE_INTERVAL_MS = 60_000;
    /**
     * Colour of the get-code text once it can be tapped, used when startTiming is given 0.
     */
    private static final int DEFAULT_SHOW_COLOR = 0xFF00C3FF;
    private static final int DEFAULT_TIME_COLOR = 0xFF999999;

    private final EditText editText;
    private final ImageView clearView;
    /**
     * The thin divider, set only for phone and captcha rows and null otherwise;
     * setIntervalViewColor checks for that.
     */
    private View intervalView;
    private TextView tvCode;

    /**
     * Turns true only once setClearImage has run; until then the clear button stays hidden
     * whatever the field holds.
     */
    private boolean clearEnabled;
    private boolean onTime;
    private CountDownTimer timer;
    private OnTimeFinishListener timeFinishListener;

    public InputLayout(Context context, int type) {
        this(context, type, null);
    }

    public InputLayout(Context context, int type, String hint) {
        // The null resolves to the String label overload, since it cannot be an int.
        this(context, type, hint, null);
    }

    /**
     * @param imeOptions the keyboard action of the field (EditorInfo, e.g. IME_ACTION_DONE), which
     *                   the listener of setFinishInputListener receives
     */
    public InputLayout(Context context, int type, String hint, int imeOptions) {
        // Delegates with a null label, which only the label type would show, then sets the
        // keyboard action on the field the delegate built.
        this(context, type, hint, null);
        editText.setImeOptions(imeOptions);
    }

    /**
     * @param label the text left of the field (type 3)
     */
    public InputLayout(Context context, int type, String hint, String label) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(getPx(24), 0, getPx(24), 0);
        // Math.max keeps the 1 design-px border at least one real pixel wide on small screens,
        // where scaling could round it to 0.
        setBackgroundDrawable(new RoundCorner(context, 0xFFFFFFFF, getPx(4), Math.max(1, getPx(1)), 0xFFDDDDDD));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getPx(78)));

        if (type == TYPE_LABEL) {
            TextView labelView = createSideText(label, 0xFF333333);
            ((LayoutParams) labelView.getLayoutParams()).rightMargin = getPx(20);
            addView(labelView);
        } else if (type == TYPE_PHONE) {
            addView(createSideText("+86", 0xFF333333));
            addView(intervalView = createIntervalView());
        }

        editText = new EditText(context);
        editText.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        editText.setBackgroundDrawable(null);
        editText.setPadding(0, 0, 0, 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setSingleLine(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        editText.setTextColor(0xFF333333);
        editText.setHintTextColor(DEFAULT_TIME_COLOR);
        editText.setHint(hint);
        // Only the input type differs by row type: phone rows get the phone keypad and captcha
        // rows digits only.
        if (type == TYPE_PHONE) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (type == TYPE_CAPTCHA) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (type == TYPE_PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        addView(editText);

        // Shown once setClearImage gave it an image, while the focused field holds text.
        clearView = new ImageView(context);
        clearView.setLayoutParams(new LayoutParams(getPx(28), getPx(28)));
        clearView.setVisibility(GONE);
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the text watcher, which then hides this button again.
                editText.setText("");
            }
        });
        addView(clearView);
        // Updates on each change, so the button appears with the first character and goes with the
        // last.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearView();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A focus listener set later through getInput replaces this one, after which the clear
        // button no longer follows focus.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearView();
            }
        });

        // Captcha rows put the divider and the get-code button after the field and its clear
        // button, so they sit at the right end.
        if (type == TYPE_CAPTCHA) {
            addView(intervalView = createIntervalView());
            tvCode = createSideText(BaseInfo.Companion.getInstance().getString("input_get_code"), DEFAULT_SHOW_COLOR);
            tvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_24()));
            tvCode.setClickable(true);
            addView(tvCode);
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    /** The text of the field, as getText. */
    public String getContent() {
        return getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public EditText getInput() {
        return editText;
    }

    /** The text field, as getInput. */
    public EditText getEditText() {
        return editText;
    }

    /** The get-code button of a type 2 row; null for the other types. */
    public TextView getTvCode() {
        return tvCode;
    }

    /** Whether the get-code button is counting down. */
    public boolean isOnTime() {
        return onTime;
    }

    /**
     * Replaces any earlier editor action listener; the listener receives the imeOptions action
     * when the keyboard's action key is pressed.
     */
    public void setFinishInputListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setInputListener(TextWatcher watcher) {
        // Adds to the watchers rather than replacing them, so the clear-button watcher keeps
        // working.
        editText.addTextChangedListener(watcher);
    }

    public void setCodeClickListener(OnClickListener listener) {
        // Rows of other types have no button, so the call does nothing for them.
        if (tvCode != null) {
            tvCode.setOnClickListener(listener);
        }
    }

    /** Told when a countdown ends; it then decides whether the get-code button works again. */
    public void setTimeFinishListener(OnTimeFinishListener listener) {
        timeFinishListener = listener;
    }

    /**
     * Starts the get-code button's countdown: it shows the seconds left in timeColor and does not
     * respond. At the end it offers to get a new code in showColor, and responds again unless a
     * time-finish listener is set, which decides that (for instance only while the phone number
     * is complete). A colour of 0 (a game that sets none) means the default.
     */
    public void startTiming(int timeColor, final int showColor) {
        // Rows that are not captcha rows have no button to time, so the call is ignored.
        if (tvCode == null) {
            return;
        }
        // Cancelling the earlier timer first keeps a restarted countdown from being overwritten by
        // the old timer's ticks or its finish.
        if (timer != null) {
            timer.cancel();
        }
        onTime = true;
        tvCode.setClickable(false);
        tvCode.setTextColor(timeColor != 0 ? timeColor : DEFAULT_TIME_COLOR);
        // Shows the full 60s at once instead of waiting for the first tick.
        tvCode.setText(CODE_INTERVAL_MS / 1000 + "s");
        timer = new CountDownTimer(CODE_INTERVAL_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59001 ms left shows 60s and 1 ms left still shows 1s rather than
                // 0s.
                tvCode.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                onTime = false;
                tvCode.setText(BaseInfo.Companion.getInstance().getString("input_re_get_code"));
                tvCode.setTextColor(showColor != 0 ? showColor : DEFAULT_SHOW_COLOR);
                // With a listener set, the button stays unclickable here, and the listener must
                // turn it on, for example through setClickable.
                tvCode.setClickable(timeFinishListener == null);
                if (timeFinishListener != null) {
                    // Called after the button's text and colour are reset, so the listener sees
                    // the row in its finished state.
                    timeFinishListener.onFinish();
                }
            }
        };
        timer.start();
    }

    public void setMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setInputHint(String hint) {
        editText.setHint(hint);
    }

    public void setHintColor(int color) {
        editText.setHintTextColor(color);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    /** @param px the size in pixels */
    public void setTextSize(int px) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** Colours the text cursor (Android 10 and later; older ones keep theirs). */
    public void setCursorColor(int color) {
        // setTextCursorDrawable exists only from API 29, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            // The cursor's width comes from this size and is at least one pixel; the field sets
            // its height from the text line.
            cursor.setSize(Math.max(1, getPx(2)), 0);
            editText.setTextCursorDrawable(cursor);
        }
    }

    /** Colours the divider beside the area code or the get-code button. */
    public void setIntervalViewColor(int color) {
        // Only phone and captcha rows have a divider; other rows ignore the colour.
        if (intervalView != null) {
            intervalView.setBackgroundColor(color);
        }
    }

    /** Gives the row a clear button with the image at this asset path. */
    public void setClearImage(String path) {
        clearView.setImageDrawable(DrawableUtils.getDrawable(getContext(), path, getPx(28), getPx(28)));
        clearEnabled = true;
        // Checked at once, so a focused field that already holds text shows the button right away.
        updateClearView();
    }

    /**
     * The row's clickable state is its get-code button's: a caller that sets a click listener on
     * the button (which makes it clickable) sets the state it read before back here, so that a
     * running countdown keeps the button off.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (tvCode != null) {
            tvCode.setClickable(clickable);
        }
    }

    private void updateClearView() {
        // All three must hold: an image was set, the field has focus, and it is not empty.
        // TextUtils.isEmpty also treats null as empty.
        boolean show = clearEnabled && editText.hasFocus() && !TextUtils.isEmpty(editText.getText());
        clearView.setVisibility(show ? VISIBLE : GONE);
    }

    private TextView createSideText(String text, int color) {
        TextView view = new TextView(getContext());
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    private View createIntervalView() {
        View view = new View(getContext());
        LayoutParams params = new LayoutParams(Math.max(1, getPx(1)), getPx(30));
        params.leftMargin = getPx(20);
        params.rightMargin = getPx(20);
        view.setLayoutParams(params);
        view.setBackgroundColor(0xFFDDDDDD);
        return view;
    }

    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    /**
     * Called once per finished countdown; a countdown replaced by a new startTiming never calls
     * it.
     */
    public interface OnTimeFinishListener {
        void onFinish();
    }
}

/*
 * Builds a confirm dialog in code: a centred box of fixed design width holds the message, then a
 * row with cancel on the left and ensure on the right. Every size goes through getPx, so it scales
 * from design pixels to the screen. The layout is built in the constructor but only set as content
 * in onCreate. The caller wires the ensure action with setEnsureListener.
 */
package com.landaRen.sdk.platform.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StatusBarUtils;

/**
 * Asks the user to confirm before a flow goes on: the content, a cancel button that only closes
 * the dialog, and an ensure button labelled tips ("ensure" when tips is empty) whose click goes to
 * the ensure listener.
 */
public class EnsureTipsDialog extends AlertDialog {

    private final RelativeLayout mLayout;
    private final MainStyleButton btEnsure;

    public EnsureTipsDialog(Context context, String content, String tips) {
        super(context);
        mLayout = new RelativeLayout(getContext());

        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(getPx(30), getPx(50), getPx(30), getPx(40));
        // A 560 design-px box with 30 px padding on each side leaves 500 px for content, which
        // holds the two 230 px buttons with a 40 px gap between them.
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(getPx(560), RelativeLayout.LayoutParams.WRAP_CONTENT);
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        box.setLayoutParams(boxParams);
        // The nine-patch frame comes from the SDK assets; when it can't be loaded, the box falls
        // back to a plain white rounded rectangle with a 4 design-px corner.
        Drawable frame = DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/bg_two.9.png"));
        box.setBackgroundDrawable(frame != null ? frame : new RoundCorner(0xFFFFFFFF, getPx(4)));

        TextView tvContent = new TextView(getContext());
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setTextColor(0xFF333333);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        tvContent.setText(content);
        box.addView(tvContent);

        RelativeLayout buttons = new RelativeLayout(getContext());
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = getPx(40);
        buttons.setLayoutParams(buttonsParams);

        TextView btCancel = new TextView(getContext());
        btCancel.setLayoutParams(new RelativeLayout.LayoutParams(getPx(230), getPx(70)));
        btCancel.setGravity(Gravity.CENTER);
        btCancel.setTextColor(0xFF00C3FF);
        btCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        btCancel.setText(BaseInfo.Companion.getInstance().getString("cancel"));
        // The cancel button swaps between the normal and pressed frame images as it is pressed.
        btCancel.setBackgroundDrawable(DrawableUtils.newSelector(
                DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/btn_frame.9.png")),
                DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/btn_frame_pressed.9.png"))));
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; nothing else is told of it, so a caller that must react
                // to cancel has to watch the dialog's dismiss.
                dismiss();
            }
        });
        buttons.addView(btCancel);

        btEnsure = new MainStyleButton(getContext());
        RelativeLayout.LayoutParams ensureParams = new RelativeLayout.LayoutParams(getPx(230), getPx(70));
        // Only the ensure button is aligned right; cancel keeps the RelativeLayout's default
        // top-left spot, so the two sit at opposite ends.
        ensureParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btEnsure.setLayoutParams(ensureParams);
        // A null or empty tips falls back to the shared ensure string.
        btEnsure.setText(TextUtils.isEmpty(tips) ? BaseInfo.Companion.getInstance().getString("ensure") : tips);
        buttons.addView(btEnsure);

        box.addView(buttons);
        mLayout.addView(box);
    }

    /** The ensure button's action; it does not close the dialog by itself. */
    public void setEnsureListener(View.OnClickListener listener) {
        // Replaces any earlier listener; to close the dialog on ensure, the listener itself must
        // call dismiss.
        btEnsure.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The box draws its own frame on a transparent, content-sized window.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Keeps the keyboard from popping up when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        StatusBarUtils.setTransparent(getWindow());
        // The view tree built in the constructor is attached only here, when the dialog is first
        // created.
        setContentView(mLayout);
    }

    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}

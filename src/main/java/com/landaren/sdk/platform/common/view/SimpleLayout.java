/*
 * Builds the common dialog frame for SDK screens: a centred vertical panel with a nine-patch
 * background, an optional header, and a scroll view holding content supplied by a subclass. The
 * header can hold a back button, a logo or text title, an environment label in dev builds, and a
 * close button. Every constructor funnels into one of three init overloads, which fill in defaults
 * and end in the fifteen-argument version that does the work. Because init runs inside the
 * constructor, subclass overrides of getElementsManager and both getContentView methods run before
 * the subclass's own fields are initialised; only data set before init, such as mElement, is
 * visible to them. Protected helpers let subclasses filter input and read element settings.
 */
package com.landaRen.sdk.platform.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvinor.support.base.H;
import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.IElementsManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class SimpleLayout extends RelativeLayout {
    /**
     * Extra touch margin in design pixels; createBackOrClose adds four times this value (60) to
     * each button's size.
     */
    protected static final int EXT_AREA = 15;
    /**
     * ID_CLOSE marks the close container. Views with ID_PASSWORD are skipped when a custom font is
     * applied. ID_TITLE_SCENE marks the title so the environment label can sit to its right.
     */
    protected static final int ID_CLOSE = 10;
    protected static final int ID_PASSWORD = 20;
    protected static final int ID_TITLE_SCENE = 30;
    /**
     * Filled from getElementsManager() at the start of init. The element helpers below call
     * getElementsManager() again rather than reading this field.
     */
    protected IElementsManager elementsManager;
    protected RelativeLayout mIvBack;
    private RelativeLayout mIvClose;
    /**
     * Panel width, taken from ScreenUtils in init and used for the panel and for the optional
     * bottom wrapper.
     */
    private int mLayoutWidth;
    protected LinearLayout parent;

    /**
     * Only the ComboElement constructor sets this, and it does so before init, so content
     * overrides can already read it.
     */
    protected ComboElement mElement;

    public SimpleLayout(Context context) {
        super(context);
        // Defaults: title bar on, no title text, back button on, screen-sized height, default
        // header height and title size, no bottom wrapper, default close icon and size, close
        // allowed.
        init(true, null, true, -1, -1, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, String name) {
        super(context);
        init(true, name, true, -1, -1, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, String name, boolean isback) {
        super(context);
        init(true, name, isback, -1, -1, 0, 0, null, 0, 0, true);
    }

    /**
     * A layout height of -2 makes the panel wrap its content instead of taking the screen height.
     */
    public SimpleLayout(Context context, String name, int titleSize, String closeIcon, int closeWidth,
                        int closeHeight, boolean allowClose) {
        super(context);
        init(true, name, true, -2, -1, titleSize, 0, closeIcon, closeWidth
                , closeHeight, allowClose);
    }

    public SimpleLayout(Context context, String name, int titleSize, boolean fakeBold, int titleColor,
                        String closeIcon, int closeWidth, int closeHeight,
                        boolean allowClose) {
        super(context);
        init(true, name, true, true, -2, -1, titleSize,
                fakeBold, titleColor, 0, closeIcon, closeWidth, closeHeight, allowClose);
    }

    public SimpleLayout(Context context, String name, int titleSize, String closeIcon, int closeWidth,
                        int closeHeight, Object... response) {
        // The varargs constructors pass response on to getContentView(Object...); this one also
        // disallows the close button.
        super(context);
        init(true, name, true, -2, -1, titleSize, 0, closeIcon, closeWidth
                , closeHeight, false, response);
    }

    public SimpleLayout(Context context, String name, int titleSize, boolean fakeBold, int titleColor,
                        String closeIcon, int closeWidth, int closeHeight, Object... response) {
        super(context);
        init(true, name, true, true, -2, -1, titleSize,
                fakeBold, titleColor, 0, closeIcon, closeWidth, closeHeight, false, response);
    }

    public SimpleLayout(Context context, String name, int titleSize, boolean fakeBold, int titleColor,
                        String closeIcon, int closeWidth, int closeHeight,
                        boolean allowClose, Object... response) {
        super(context);
        init(true, name, true, true, -2, -1, titleSize,
                fakeBold, titleColor, 0, closeIcon, closeWidth, closeHeight, allowClose, response);
    }

    public SimpleLayout(Context context, boolean isback, int layoutHeight) {
        super(context);
        init(true, null, isback, layoutHeight, -1, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, boolean isback, int layoutHeight, ComboElement element) {
        super(context);
        mElement = element;
        init(true, null, isback, layoutHeight, -1, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, boolean isback) {
        super(context);
        init(true, null, isback, -1, -1, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, boolean isback, int layoutHeight, int bottomHeight, Object... response) {
        super(context);
        init(true, null, isback, layoutHeight, -1, 0, bottomHeight, null, 0, 0, true, response);
    }

    public SimpleLayout(Context context, boolean isback, Object... response) {
        super(context);
        init(true, null, isback, -1, -1, 0, 0, null, 0, 0, true, response);
    }

    public SimpleLayout(Context context, boolean isShowTitle, boolean isShowBack) {
        super(context);
        init(isShowTitle, null, isShowBack, -1, -1, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, boolean isShowTitle, boolean isShowBack, boolean isShowClose,int layoutHeightValue,Object... response) {
        // The only constructor that can hide the close button through showCloseButton; the
        // constructors that use the shorter init always request it.
        super(context);
        init(isShowTitle, null, isShowBack, isShowClose, layoutHeightValue, -1, 0, 0,  null, 0, 0, true, response);
    }

    public SimpleLayout(Context context, boolean isShowTitle, boolean isShowBack, Object... response) {
        super(context);
        init(isShowTitle, null, isShowBack, -1, -1, 0, 0, null, 0, 0, true, response);
    }

    public SimpleLayout(Context context, boolean isShowTitle, boolean isShowBack,
                        int layoutHeightValue, Object... response) {
        super(context);
        init(isShowTitle, null, isShowBack, layoutHeightValue, -1, 0, 0, null, 0, 0,
                true, response);
    }

    public SimpleLayout(Context context, boolean isShowTitle, boolean isShowBack,
                        int layoutHeightValue, int headerHeightValue, Object... response) {
        super(context);
        init(isShowTitle, null, isShowBack, layoutHeightValue, headerHeightValue, 0, 0, null, 0, 0,
                true, response);
    }

    public void setBackOnClickListener(OnClickListener listener) {
        // Replaces the default back behaviour; does nothing when no back button was built.
        if (mIvBack != null) {
            mIvBack.setOnClickListener(listener);
        }
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        if (mIvClose != null) {
            mIvClose.setOnClickListener(listener);
        }
    }

    protected void setBgHeight(int layoutHeight) {
        // Resizes the first child, which is the panel itself or, when a bottom height was given,
        // the wrapper around it.
        getChildAt(0).getLayoutParams().height = layoutHeight;
        getChildAt(0).requestLayout();
    }


    private RelativeLayout createBackOrClose(boolean isClose, String closeIcon, int closeWidth, int closeHeight) {
        // Each button container is the icon size plus 60 design pixels, which widens the tap area;
        // the default close icon of 24 gives an 84-by-84 container with the 24-by-24 icon centred.
        // A non-zero closeWidth or closeHeight replaces the default, and a non-empty closeIcon
        // replaces the default image. The back button is always built with defaults.
        final int defaultBackIcon = 28;
        final int defaultCloseIcon = 24;

        int width = isClose ? defaultCloseIcon : defaultBackIcon;
        int height = isClose ? defaultCloseIcon : defaultBackIcon;
        if (closeWidth != 0) {
            width = closeWidth;
        }
        if (closeHeight != 0) {
            height = closeHeight;
        }
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setBackgroundColor(0xffffff);
        LayoutParams lp = new LayoutParams(getPx(width + EXT_AREA * 4), getPx(height + EXT_AREA * 4));
        // Only the close container is pinned right and given an id; the back container has no
        // rule, so it sits at the top-left.
        if (isClose) {
            lp.addRule(ALIGN_PARENT_RIGHT);
            layout.setId(ID_CLOSE);
        }
        layout.setLayoutParams(lp);
        ImageView iv = new ImageView(getContext());

        LayoutParams params = new LayoutParams(getPx(width), getPx(height));

        String defaultBackIconFile = Icon.getIconPath("sdk/image/mdk/normal/back.png");
        String backName = isClose ? Icon.getIconPath("sdk/image/mdk/normal/close.png") : defaultBackIconFile;
        if (!TextUtils.isEmpty(closeIcon)) {
            backName = closeIcon;
        }

        params.addRule(CENTER_IN_PARENT);
        iv.setImageDrawable(DrawableUtils.getDrawable(getContext(),
                backName, getPx(width), getPx(height)));
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setLayoutParams(params);
        layout.addView(iv);
        return layout;
    }

    private TextView createSceneView(boolean hasTitle) {
        // Shows one of two fixed labels, the second when H.INSTANCE.getEnv() returns "1" and the
        // first otherwise. The label is anchored to the bottom of the header, to the right of the
        // title when there is one, otherwise centred.
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.LTGRAY);
        String env = "国内-测试";
        String rawEnv = H.INSTANCE.getEnv();
        if (rawEnv.equals("1")) {
            env = "国内-沙箱";
        }
        tv.setText(env);
        LayoutParams layoutparams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutparams);
        if (hasTitle) {
            layoutparams.addRule(RIGHT_OF, ID_TITLE_SCENE);
        } else {
            layoutparams.addRule(CENTER_IN_PARENT);
        }
        layoutparams.addRule(ALIGN_PARENT_BOTTOM);
        return tv;
    }

    private void init(boolean showTitleBar, String title, boolean showBackButton, int layoutHeightValue,
                      int headerHeightValue, int titleSize, int bottomHeightValue,
                      String closeIcon, int closeWidth, int closeHeight, boolean allowClose, Object... response) {
        // Fills in showCloseButton as true and forwards.
        init(showTitleBar, title, showBackButton, true, layoutHeightValue, headerHeightValue,
                titleSize, false, -1, bottomHeightValue, closeIcon, closeWidth, closeHeight, allowClose, response);
    }


    private void init(boolean showTitleBar, String title, boolean showBackButton, boolean showCloseButton, int layoutHeightValue,
                      int headerHeightValue, int titleSize, int bottomHeightValue,
                      String closeIcon, int closeWidth, int closeHeight, boolean allowClose, Object... response) {
        // Fills in the title style defaults: no fake bold, and titleColor -1, which keeps the
        // default colour.
        init(showTitleBar, title, showBackButton, showCloseButton, layoutHeightValue, headerHeightValue, titleSize,
                false, -1, bottomHeightValue, closeIcon, closeWidth, closeHeight, allowClose, response);
    }

    private void init(boolean showTitleBar, String title, boolean showBackButton, boolean showCloseButton, int layoutHeightValue,
                      int headerHeightValue, int titleSize, boolean fakeBold, int titleColor, int bottomHeightValue,
                      String closeIcon, int closeWidth, int closeHeight, boolean allowClose, Object... response) {
        // Called first so the manager is already set when the getContentView overrides run later
        // in this method.
        elementsManager = getElementsManager();
        mLayoutWidth = ScreenUtils.getLayoutWidth(getContext());
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        parent = new LinearLayout(getContext());
        parent.setOrientation(LinearLayout.VERTICAL);
        // -2 stays as WRAP_CONTENT, -1 becomes the screen layout height from ScreenUtils, and any
        // other value is used as pixels.
        RelativeLayout.LayoutParams params = new LayoutParams(mLayoutWidth, layoutHeightValue == -2 ? -2
                : layoutHeightValue == -1 ? ScreenUtils.getLayoutHeight(getContext()) : layoutHeightValue);
        params.addRule(CENTER_IN_PARENT);
        parent.setLayoutParams(params);
        Drawable d = DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/bg.9.png"));

        parent.setBackgroundDrawable(d);
        // Because the shorter init overloads pass showCloseButton as true, their callers always
        // get a header, even when allowClose later leaves out the close button.
        if (showCloseButton || showBackButton || !TextUtils.isEmpty(title)) {
            //标题栏
            RelativeLayout header = new RelativeLayout(getContext());
            // -1 selects the default header height of 92 design pixels.
            if (headerHeightValue == -1) {
                headerHeightValue = getPx(92);
            }
            RelativeLayout.LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeightValue);
            headerParams.leftMargin = getPx(0);
            headerParams.rightMargin = getPx(0);
            headerParams.topMargin = getPx(0);
            header.setLayoutParams(headerParams);

            //返回按钮
            if (showBackButton) {
                header.addView(mIvBack = createBackOrClose(false, null, 0, 0));
                mIvBack.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The back button acts only when hosted in an Activity, and then asks
                        // SdkActivity to handle back.
                        if (getContext() instanceof Activity) {
                            ((SdkActivity) getContext()).onCodeBackPressed();
                        }

                    }
                });
            }

            //标题
            if (showTitleBar) {
                // With no title text the logo image is used instead; both the logo and the text
                // title carry ID_TITLE_SCENE.
                if (TextUtils.isEmpty(title)) {
                    ImageView titleImg = createTitleView();

                    header.addView(titleImg);
                } else {
                    header.addView(createTitleView(title, titleSize, fakeBold, titleColor));
                }
            }
            // The environment label is added only when H.INSTANCE.isDev() is true.
            if (H.INSTANCE.isDev()) {
                TextView tvScene = createSceneView(showTitleBar);
                header.addView(tvScene);
            }
            //关闭按钮
            if (allowClose && showCloseButton) {
                // The close button needs both allowClose and showCloseButton. Otherwise mIvClose
                // stays null and setCloseOnClickListener does nothing.
                header.addView(mIvClose = createBackOrClose(true, closeIcon, closeWidth, closeHeight));
                mIvClose.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Close finishes the hosting activity.
                        if (getContext() instanceof Activity) {
                            ((SdkActivity) getContext()).finish();
                        }

                    }
                });
            }
            parent.addView(header);
        }
        //中间显示内容，优先使用getContentView()，为空时使用getContentView(Object... response)
        ScrollView sv = new ScrollView(getContext());
        sv.setVerticalScrollBarEnabled(false);


        sv.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        sv.addView(linearLayout);
        // The response variant is asked only when the no-argument version returns null, and it
        // receives the constructor's varargs (empty when none were passed).
        View content = getContentView();
        if (content != null) {
            linearLayout.addView(content);
        } else {
            linearLayout.addView(getContentView(response));
        }
        parent.addView(sv);
        // A non-zero bottomHeightValue wraps the panel in a vertical container of that height and
        // the panel width; that container becomes this view's first child.
        if (bottomHeightValue != 0) {
            LinearLayout bottomContainer = new LinearLayout(getContext());
            bottomContainer.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams bottomContainerParams = new LayoutParams(mLayoutWidth, bottomHeightValue);
            bottomContainerParams.addRule(CENTER_IN_PARENT);
            bottomContainer.setLayoutParams(bottomContainerParams);
            bottomContainer.addView(parent);
            this.addView(bottomContainer);
        } else {
            this.addView(parent);
        }


        //add font code
        if(!TextUtils.isEmpty(MDKConfig.getInstance().getFontsPath())) {
            // Views with ID_PASSWORD keep their existing font.
            List<Integer> ignoreIds = new ArrayList<>();
            ignoreIds.add(ID_PASSWORD);
            // Font failures are logged at debug level, and the layout keeps its default font.
            try {
                Tools.applyFont(this, MDKConfig.getInstance().getFontsPath(),
                        Tools.createTypeface(getContext(), MDKConfig.getInstance().getFontsPath()),
                        ignoreIds);
            }catch (Exception e){
                LogUtils.d(e.getMessage());
            }
        }
    }

    /**
     * Listener only: the text is reported but not filtered.
     */
    protected void setInputFilter(InputLayout inputLayout, InputListener listener) {
        setInputFilter(inputLayout, null, listener);
    }

    /**
     * Filter only, with no listener.
     */
    protected void setInputFilter(final InputLayout inputLayout, final String regEx) {
        setInputFilter(inputLayout, regEx, null);
    }


    /**
     * The listener hears every change first, including empty text. With a non-empty regEx, the
     * text then goes through Tools.stringFilter; if that changes it, the input is rewritten and
     * the cursor moved to the end. The rewrite fires this watcher again with the filtered text, so
     * the listener is notified a second time, and the cycle stops once filtering leaves the text
     * unchanged.
     */
    protected void setInputFilter(final InputLayout inputLayout, final String regEx,
                                  final InputListener listener) {
        inputLayout.setInputListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                if (TextUtils.isEmpty(regEx)) {
                    return;
                }
                String last = Tools.stringFilter(s.toString(), regEx);
                if (!s.toString().equals(last)) {
                    inputLayout.setText(last);
                    inputLayout.getInput().setSelection(last.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The text starts dark grey. A titleColor other than -1 applies that colour, and a non-empty
     * titleTextColor from the "all" game resource then overrides it; with -1 the config is not
     * read. A titleSize of 0 uses the shared SIZE_38 text size.
     */
    private TextView createTitleView(String title, int titleSize, boolean fakeBold, int titleColor) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(0xff333333);
        tv.setId(ID_TITLE_SCENE);

        if (titleColor != -1) {
            tv.setTextColor(titleColor);
            String colorInConfigHex = MDKConfig.getInstance().getCurrentGameResource(
                    "all").get("titleTextColor");
            if (!TextUtils.isEmpty(colorInConfigHex)) {
                tv.setTextColor((int) StringUtils.str2Hex(colorInConfigHex));
            }
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(titleSize == 0 ? Text.INSTANCE.getSIZE_38() : titleSize));
        LayoutParams layoutparams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutparams.addRule(CENTER_IN_PARENT);
        layoutparams.topMargin = getPx(30);
        tv.setText(title);
        tv.setLayoutParams(layoutparams);

        if (fakeBold) {
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return tv;
    }

    private ImageView createTitleView() {
        // Logo used when no title text is given: 176 by 62 design pixels, centred horizontally, 30
        // down from the top.
        ImageView imageview = new ImageView(getContext());
        imageview.setId(ID_TITLE_SCENE);
        LayoutParams styledParam = new LayoutParams(getPx(176), getPx(62));
        imageview.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/logo.png")));
        styledParam.topMargin = getPx(30);
        styledParam.addRule(CENTER_HORIZONTAL);
        imageview.setLayoutParams(styledParam);
        return imageview;
    }

    protected int getPx(int designPx) {
        // Converts design pixels to real pixels for this context; every size in this class goes
        // through it.
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    protected View getContentView() {
        // Subclass hook; returning null defers to getContentView(Object...).
        return null;
    }

    //子类重写，返回布局中可以支持的控件
    protected IElementsManager getElementsManager() {
        return null;
    }

    protected View getContentView(Object... response) {
        // Fallback content hook; one of the two content methods has to return a view to fill the
        // scroll area.
        return null;
    }

    protected boolean getVisible(String key) {
        // These helpers look up the element by key in the manager returned by
        // getElementsManager(), so they need a subclass that overrides it with a manager holding
        // that key.
        ComboElement element = getElementsManager().getElement(key);
        return element.getVisible();
    }

    protected String getText(String key) {
        ComboElement element = getElementsManager().getElement(key);
        return element.getText();
    }

    protected String getHintText(String key) {
        ComboElement element = getElementsManager().getElement(key);
        return element.getHintText();
    }

    protected Function2<JSONObject, INormalCallback, Unit> getInvocation(String key) {
        // Returns the element's invocation, a function taking a JSON object and a callback.
        ComboElement element = getElementsManager().getElement(key);
        return element.getInvocation();
    }

    /**
     * Receives the full text from setInputFilter on every change, before any filtering.
     */
    public static interface InputListener {
        public abstract void onTextChanged(String str);
    }
}

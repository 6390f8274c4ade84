/*
 * Builds a real-name verification form inside the SimpleLayout frame: a notice text, a name field,
 * an ID-number field and a confirm button, stacked vertically. Confirming sends a JSON object with
 * keys "name" and "identity", holding the two field texts, to the invocation for
 * "Login.RealName.ConfirmButton". It can be triggered by the button, or by finishing input in the
 * ID field when it holds 15 or 18 characters. Back and close clicks send an empty JSON object to
 * their own invocations. Colors can be overridden from MDKConfig game resources.
 */
package com.landaRen.sdk.platform.module.realname.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaRen.sdk.platform.common.view.SimpleLayout;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import java.util.Map;

import org.json.JSONObject;

public class RealNameLayout extends SimpleLayout implements View.OnClickListener {


    /**
     * View id given to the confirm button so that onClick can tell it apart from the inherited
     * ID_CLOSE of the close button.
     */
    private static final int ID_FINISH = 1;

    private InputLayout mIlAccount;
    private InputLayout mIlNumber;

    private String mToken;
    private String mUid;

    private RealNameLayout.ActionListener mListener;

    public RealNameLayout(Context context) {
        super(context, MDKTools.getString("title_realname"), 0, true, 0xFF333332, Icon.getIconPath("sdk/image/mdk/normal/question.png"), 28, 28, true);
    }

    /**
     * Uses the same frame arguments as the no-title constructor; only the title text differs.
     */
    public RealNameLayout(Context context, String title) {
        super(context, title, 0, true, 0xFF333332, Icon.getIconPath("sdk/image/mdk/normal/question.png"), 28, 28, true);
    }


    public void setActionListener(RealNameLayout.ActionListener listener) {
        this.mListener = listener;
    }

    public void setUserInfo(String uid, String token) {
        this.mUid = uid;
        this.mToken = token;
    }

    @Override
    protected View getContentView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.rightMargin = getPx(40);
        layoutParams.leftMargin = getPx(40);
        layoutParams.bottomMargin = getPx(40);
        layout.setLayoutParams(layoutParams);

        TextView tvNotice = new TextView(getContext());
        LinearLayout.LayoutParams tvNoticeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_22()));
        tvNotice.setText(getText("Login.RealName.Notice"));
        tvNotice.setTextColor(0xFF666666);
        tvNotice.setLayoutParams(tvNoticeLayoutParams);
        layout.addView(tvNotice);
        // The map is used without a null check. A "noticeColor" entry overrides the default gray
        // set just above.
        Map<String, String> gameResource = MDKConfig.getInstance().getCurrentGameResource("all");
        if (gameResource.containsKey("noticeColor")) {
            tvNotice.setTextColor((int) StringUtils.str2Hex(gameResource.get("noticeColor")));
        }

        String name = getText("Login.RealName.NameTip");
        String hint = getHintText("Login.RealName.NameInput");
        mIlAccount = new InputLayout(getContext(), 3, hint, name.replace("\\u3000", "   "));
        LinearLayout.LayoutParams rlAccountParam = (LinearLayout.LayoutParams) mIlAccount.getLayoutParams();
        rlAccountParam.topMargin = getPx(20);
        // Names longer than 30 characters are cut off at input.
        mIlAccount.setMaxLength(30 );
        layout.addView(mIlAccount);
        setInputGameRes(mIlAccount);


        String number = getText("Login.RealName.IDTip");
        hint = getHintText("Login.RealName.IDInput");
        mIlNumber = new InputLayout(getContext(), 3, hint, number);
        LinearLayout.LayoutParams rlNumberParam = (LinearLayout.LayoutParams) mIlNumber.getLayoutParams();
        rlNumberParam.topMargin = getPx(20);
        mIlNumber.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // 18 is the longer of the two ID lengths that the editor action below accepts.
        mIlNumber.setMaxLength(18);
        mIlNumber.setFinishInputListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the length is checked, not the content. For example, 17 characters sends
                // nothing, while 15 or 18 characters sends the same payload as the confirm button.
                // Returning false leaves the editor action unconsumed.
                if (mIlNumber.getText().length() == 18 || mIlNumber.getText().length() == 15) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", mIlAccount.getText());
                        jsonObject.put("identity", mIlNumber.getText());
                        getInvocation("Login.RealName.ConfirmButton").invoke(jsonObject, null);
                    } catch (Exception e) {
                        ComboLog.e("RealName confirm", e);
                    }
                }
                return false;
            }
        });
        layout.addView(mIlNumber);
        setInputGameRes(mIlNumber);


        MainStyleButton btConfirm = new MainStyleButton(getContext());
        LinearLayout.LayoutParams btConfirmEnsureParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78));
        btConfirmEnsureParams.topMargin = ScreenUtils.getDesignPx(getContext(), 40);
        btConfirm.setLayoutParams(btConfirmEnsureParams);
        btConfirm.setText(getText("Login.RealName.ConfirmButton"));

        layout.addView(btConfirm);
        btConfirm.setId(ID_FINISH);
        btConfirm.setOnClickListener(this);
        // The close button shares this listener. onClick sends its id, ID_CLOSE, to the help
        // invocation.
        setCloseOnClickListener(this);

        // The back button sends an empty JSON object and a null callback to the
        // "Login.RealName.BackButton" invocation.
        setBackOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                    getInvocation("Login.RealName.BackButton").invoke(new JSONObject(), null);


            }
        });


        return layout;
    }

    /**
     * Reads color overrides from the game resources keyed by the runtime class name, so a subclass
     * would look up its own name. If there is no entry, both default colors stay. An empty
     * "inputHintColor" or "inputTextColor" leaves that single color unchanged.
     */
    private void setInputGameRes(InputLayout inputLayout) {
        Map<String, String> inputColors = (Map<String, String>) MDKConfig.getInstance().getGameResource().get(getClass().getName());
        if (inputColors != null) {
            String hintColor = inputColors.get("inputHintColor");
            if (!TextUtils.isEmpty(hintColor)) {
                inputLayout.setHintColor((int) StringUtils.str2Hex(hintColor));
            }
            String textColor = inputColors.get("inputTextColor");
            if (!TextUtils.isEmpty(textColor)) {
                inputLayout.setTextColor((int) StringUtils.str2Hex(textColor));
            }
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            // The close button's id fires the help invocation, not a close.
            case ID_CLOSE:
                getInvocation("Login.RealName.HelpButton").invoke(new JSONObject(), null);
                break;
            case ID_FINISH:
                // Sends the same payload as the ID field's editor action, but without the 15/18
                // length check, so even empty fields are sent.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", mIlAccount.getText());
                    jsonObject.put("identity", mIlNumber.getText());
                    getInvocation("Login.RealName.ConfirmButton").invoke(jsonObject, null);
                } catch (Exception e) {
                    ComboLog.e("RealName confirm", e);
                }
                break;
        }
    }


    public interface ActionListener {

        void onVerify(String name, String number);

        void onBack();

        void onHelp();
    }


    @Override
    protected IElementsManager getElementsManager() {
        // Supplies the elements for the "Login.RealName" interface; every element id used above
        // starts with that prefix.
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.RealName").elementsManager();
    }
}

/*
 * Holds one saved login account as a database row and feeds the login and account-switch screens.
 * Annotations map each stored field to a column, and some fields are marked @AESFiled. The ext
 * column holds a JSON object string: setNewAccount, addExt and isNewAccount parse and rewrite it,
 * and isNewAccount with isClear writes the result back through DBManager, keyed by loginAccount.
 * The display helpers build an icon path, a tip name and a relative last-login notice from type,
 * the contact fields and loginTime. getColumn lists each column name with a value-type code.
 */
package com.landaRen.sdk.platform.entity;

import android.text.TextUtils;

import com.torvinor.support.base.annotations.AESFiled;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.IgnoreField;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.annotation.Unique;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.Tools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "mihoyoSdkAccount")
public class Account implements Serializable {
    private static final long serialVersionUID = -2367285786215758432L;
    @Id
    @Unique
    @Column(column = "id")
    private int id;
    /**
     * Value-type codes used only by getColumn. They reuse the same integers as the login-type
     * codes below, so a number only has meaning next to the map or field it came from.
     */
    public static final int TYPE_INT = 0;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_LONG = 2;

    /**
     * Login-type codes kept in the type column and compared in getType, getIcon, getAccountNameNew
     * and getTipsAccount.
     */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_ACCOUNT = 2;
    public static final int TYPE_GUEST = 3;
    public static final int TYPE_TAPTAP = 4;
    /**
     * A value-type code for getColumn that sits among the login types; its value equals
     * TYPE_GUEST.
     */
    public static final int TYPE_BOOLEAN = 3;

    @Column(column = "login_account")
    private String loginAccount;// 登录时的用户名

    @Column(column = "type")
    private int type;// 登陆类型

    /**
     * Starts as an empty string, so a new Account has a non-null uid until setUid is called.
     */
    @Column(column = "uid")
    private String uid = "";
    @AESFiled
    @Column(column = "name")
    private String name;
    @AESFiled
    @Column(column = "nick_name")
    private String nickName;
    @AESFiled
    @Column(column = "email")
    private String email;
    @AESFiled
    @Column(column = "mobile")
    private String mobile;
    @Column(column = "is_email_verify")
    private String emailVerify;
    @AESFiled
    @Column(column = "real_name")
    private String realName;
    @AESFiled
    @Column(column = "identity_card")
    private String identityCard;
    @AESFiled
    @Column(column = "token")
    private String token;

    /**
     * Stored flag read and written only through isAes and setAes. This class never encrypts or
     * decrypts a field itself.
     */
    @Column(column = "is_aes")
    private boolean isAes;

    @Column(column = "login_time")
    private long loginTime;

    /**
     * Starts as an empty JSON object, so the ext helpers parse "{}" instead of taking their
     * empty-string branches. LoginEntity.toAccount(null) overwrites it with null.
     */
    @Column(column = "ext")
    private String ext = "{}";

    @AESFiled
    @IgnoreField
    public String deviceGrantTicket;
    @AESFiled
    @IgnoreField
    public String reactivateTicket;

    /**
     * Key inside the ext JSON. setNewAccount sets it to true, and isNewAccount reads it and can
     * remove it.
     */
    private static final String NEW_ACCOUNT_KEY = "is_new_account";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Builds a JSON string holding only uid and token, through GsonUtils. Every other field is
     * left out.
     */
    public String getJsonUid() {
        Map<Object, Object> map = new HashMap<>();

        map.put("uid", uid);
        map.put("token", this.token);
        return GsonUtils.toString(map);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns "" for both null and empty, so callers can show or concatenate the value without a
     * null check. The other getNotNull* getters follow the same rule.
     */
    public String getNotNullName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getNotNullEmail() {
        return TextUtils.isEmpty(email) ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNotNullMobile() {
        return TextUtils.isEmpty(mobile) ? "" : mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmailVerify() {
        return emailVerify;
    }

    /**
     * Unlike its siblings, this getter falls back to "0" rather than "". That matches the "0"
     * default in LoginEntity.emailVerify.
     */
    public String getNotNullEmailVerify() {
        return TextUtils.isEmpty(emailVerify) ? "0" : emailVerify;
    }

    public void setEmailVerify(String emailVerify) {
        this.emailVerify = emailVerify;
    }

    public String getRealName() {
        return realName;
    }

    public String getNotNullRealName() {
        return TextUtils.isEmpty(realName) ? "" : realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getNotNullIdentityCard() {
        return TextUtils.isEmpty(identityCard) ? "" : identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    /**
     * Always the stored type. The phone re-check in getType(boolean) runs only when true is
     * passed.
     */
    public int getType() {
        return getType(false);
    }

    public boolean isAes() {
        return this.isAes;
    }

    public void setAes(boolean aes) {
        this.isAes = aes;
    }

    /**
     * With changeToPhone, returns TYPE_PHONE when loginAccount passes Tools.isPhone and mobile
     * shares its first three and last four characters. Only the prefix and suffix are compared:
     * login 13812345678 and mobile "138****5678" match on "138" and "5678". In every other case
     * the stored type is returned.
     */
    public int getType(boolean changeToPhone) {
        if (changeToPhone) {
            if (Tools.isPhone(getLoginAccount())) {
                if (!TextUtils.isEmpty(getMobile())) {
                    // substring(7, 11) needs at least 11 characters. It is reached only after
                    // Tools.isPhone has accepted loginAccount.
                    if (getMobile().startsWith(getLoginAccount().substring(0, 3)) && getMobile().endsWith(getLoginAccount().substring(7, 11))) {
                        return TYPE_PHONE;
                    }
                }
            }
        }
        return type;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Sets is_new_account to true inside ext and keeps the other keys. An empty ext starts from a
     * fresh object.
     */
    public void setNewAccount() {
        JSONObject jsonObject;
        try {
            if (TextUtils.isEmpty(ext)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(ext);
            }
            jsonObject.put(NEW_ACCOUNT_KEY, true);
            ext = jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());

            // Reached when ext is not valid JSON. The old content is dropped, and ext becomes an
            // object holding only the flag.
            JSONObject newAccount = new JSONObject();
            try {
                newAccount.put(NEW_ACCOUNT_KEY, true);
            } catch (JSONException ex) {
                LogUtils.d(ex.getMessage());
            }
            ext = newAccount.toString();
        }
    }

    /**
     * Merges the JSON object exts into ext. Same-named keys are overwritten: ext {"a":1,"b":2}
     * plus exts {"b":3} gives {"a":1,"b":3}. An empty exts does nothing. An empty ext takes exts
     * as-is without parsing it. If either string fails to parse, ext is left unchanged.
     */
    public void addExt(String exts) {
        if (TextUtils.isEmpty(exts)) {
            return;
        }
        if (TextUtils.isEmpty(ext)) {
            ext = exts;
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(exts);
            JSONObject extObj = new JSONObject(ext);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                extObj.putOpt(next, jsonObject.get(next));
            }
            ext = extObj.toString();
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
        }
    }

    /**
     * Returns the is_new_account flag, or false when ext is empty, unparsable or lacks the key.
     * With isClear, the key is removed and the new JSON is saved through DBManager for
     * loginAccount. The in-memory ext field is not reassigned, so a later call on this same object
     * still sees the flag.
     */
    public boolean isNewAccount(boolean isClear) {
        if (TextUtils.isEmpty(ext)) return false;
        try {
            JSONObject jsonObject = new JSONObject(ext);
            boolean result = jsonObject.optBoolean(NEW_ACCOUNT_KEY);
            if (isClear) {
                jsonObject.remove(NEW_ACCOUNT_KEY);
                DBManager.getInstance().updataExtByUsername(loginAccount, jsonObject.toString());
            }

            return result;
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
        }
        return false;
    }

    /**
     * Prefers email, then mobile; returns "" when both are empty.
     */
    public String getAccountName() {
        if (!TextUtils.isEmpty(email)) {
            return email;
        } else if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        }
        return "";
    }

    /**
     * Guests are shown by uid, and every other type by the name typed at login.
     */
    public String getAccountNameNew() {
        if (type == TYPE_GUEST) {
            return uid;
        }
        return loginAccount;
    }

    // 账号icon
    public String getIcon() {
        // Chooses an icon path only from type and the contact fields. An unknown type, and a
        // TYPE_ACCOUNT with none of the checked fields set, both fall through to the phone icon at
        // the end.
        if (type == TYPE_TAPTAP) {
            return Icon.getIconPath("sdk/image/mdk/normal/tap_tap.png");
        } else if (type == TYPE_PHONE) {
            return Icon.getIconPath("sdk/image/mdk/normal/select_phone.png");
        } else if (type == TYPE_ACCOUNT) {
            // Same priority as getTipsAccount: email when the login name contains '@', then
            // mobile, then name (guest image), then email alone.
            if (loginAccount.contains("@") && !TextUtils.isEmpty(email)) {
                return Icon.getIconPath("sdk/image/mdk/normal/select_email.png");
            } else if (!TextUtils.isEmpty(mobile)) {
                return Icon.getIconPath("sdk/image/mdk/normal/select_phone.png");
            } else if (!TextUtils.isEmpty(name)) {
                return Icon.getIconPath("sdk/image/mdk/normal/guest.png");
            } else if (!TextUtils.isEmpty(email)) {
                return Icon.getIconPath("sdk/image/mdk/normal/select_email.png");
            }
        } else if (type == TYPE_GUEST) {
            return Icon.getIconPath("sdk/image/mdk/normal/select_guest.png");
        }
        return Icon.getIconPath("sdk/image/mdk/normal/select_phone.png");
    }

    // 登录提示信息
    public String getLoginNotice() {
        // Turns the time since loginTime into a localized relative string. The buckets are: just
        // now, minutes, hours, days (under a week), six-months-or-more, and otherwise the
        // month-day of login.
        String notice = "";
        long now = System.currentTimeMillis();
        long duration = now - loginTime;
        // A loginTime equal to now or in the future counts as "just now".
        if (duration <= 0) {
            notice = MDKTools.getString("last_login_just_now");
        } else if (duration < 60 * 60 * 1000) {
            // Whole minutes, truncated. 30 minutes is 1,800,000 ms / 60,000 = 30, so the text
            // shows "30". Anything under 5 minutes still says "just now".
            long result = duration / (60 * 1000);
            if (result < 5) {
                notice = MDKTools.getString("last_login_just_now");
            } else {
                notice = String.format(MDKTools.getString("last_login_minute_number"), "" + result);
            }
        } else if (duration < 24 * 60 * 60 * 1000) {
            // Whole hours, truncated: 5.5 hours gives 5.
            long result = duration / (60 * 60 * 1000);
            notice = String.format(MDKTools.getString("last_login_hour_number"), "" + result);
        } else if (duration < 7 * 24 * 60 * 60 * 1000) {
            // Whole days, truncated, for 1 to 6 days.
            long result = duration / (24 * 60 * 60 * 1000);
            notice = String.format(MDKTools.getString("last_login_day_number"), "" + result);
        }
        // 大于一周
        else {
            // Beyond a week, both times are cut down to year and month in the default time zone by
            // formatting and re-parsing. Only the month gap then decides the branch.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            Calendar calendarLoginTime = Calendar.getInstance();
            Calendar calenderNow = Calendar.getInstance();
            try {
                calendarLoginTime.setTime(sdf.parse(sdf.format(loginTime)));
                calenderNow.setTime(sdf.parse(sdf.format(System.currentTimeMillis())));

                // 小于6个月
                int yearMinus = calenderNow.get(Calendar.YEAR) - calendarLoginTime.get(Calendar.YEAR);
                // Two or more calendar years apart always counts as six months or more, whatever
                // the months.
                if (yearMinus > 1) {
                    return String.format(MDKTools.getString("last_login_month_number"));
                } else {
                    int nownMonth;
                    int loginMonth;
                    // Across one year boundary, 12 is added to the current month. Login in
                    // September (MONTH 8) and now in February (MONTH 1) gives 13 - 8 = 5, which is
                    // under 6, so the month-day text is used.
                    if (yearMinus == 1) {
                        nownMonth = calenderNow.get(Calendar.MONTH) + 12;
                        loginMonth = calendarLoginTime.get(Calendar.MONTH);
                    } else {
                        nownMonth = calenderNow.get(Calendar.MONTH);
                        loginMonth = calendarLoginTime.get(Calendar.MONTH);
                    }
                    if (nownMonth - loginMonth >= 6) {
                        return String.format(MDKTools.getString("last_login_month_number"));
                    }
                }
            } catch (ParseException e) {
                // If parsing fails, the six-month check is skipped and the month-day text below is
                // used.
                e.printStackTrace();
            }
            // Shows the login's month and day, for gaps longer than a week but under six calendar
            // months.
            sdf = new SimpleDateFormat("MM-dd");
            notice = String.format(MDKTools.getString("last_login_time"), sdf.format(loginTime));
        }
        return notice;
    }

    /**
     * @return 获取登录账号的提示名字, 用于用户切换界面显示。账号登录时：以邮箱登录且有email则为email，其次mobile，其次name，其次email，最后登录用户名
     */
    public String getTipsAccount() {
        // Uses the non-guest-account wording for guests.
        return getTipsAccount(false);
    }

    /**
     * @return 获取登录账号的提示名字, 用于用户切换界面显示。账号登录时：以邮箱登录且有email则为email，其次mobile，其次name，其次email，最后登录用户名
     */
    public String getTipsAccount(boolean isAccount) {
        // Checks TapTap, phone and guest before the empty-loginAccount check, so those types never
        // return "" from that check.
        if (type == TYPE_TAPTAP) {
            // Cuts nicknames longer than 6 characters: "abcdefgh" becomes "abcdef...".
            if (nickName.length() <= 6) {
                return nickName;
            }
            return (nickName.substring(0, 6) + "...");
        } else if (type == TYPE_PHONE) {
            return mobile;
        } else if (type == TYPE_GUEST) {
            // Guests get one of two localized strings, depending on whether the caller wants the
            // account wording.
            if (isAccount) {
                return MDKTools.getString("guest_account");
            }
            return MDKTools.getString("guest_login_tips");
        } else if (TextUtils.isEmpty(loginAccount)) {
            return "";
        } else if (type == TYPE_ACCOUNT) {
            if (loginAccount.contains("@") && !TextUtils.isEmpty(email)) {
                return email;
            } else if (!TextUtils.isEmpty(mobile)) {
                return mobile;
            } else if (!TextUtils.isEmpty(name)) {
                return name;
            } else if (!TextUtils.isEmpty(email)) {
                return email;
            }
        }
        // The final fallback for other types, and for a TYPE_ACCOUNT with no email, mobile or
        // name.
        return loginAccount;
    }


    @Override
    public String toString() {
        // Leaves out ext, nickName, isAes and the two tickets.
        return "Account{" +
                "id=" + id +
                ", loginAccount='" + loginAccount + '\'' +
                ", type=" + type +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", emailVerify='" + emailVerify + '\'' +
                ", realName='" + realName + '\'' +
                ", identityCard='" + identityCard + '\'' +
                ", token='" + token + '\'' +
                ", loginTime=" + loginTime +
                '}';
    }


    public static Map<String, Integer> getColumn() {
        Map<String, Integer> map = new HashMap<>();

        map.put("id", TYPE_INT);
        map.put("login_account", TYPE_STRING);
        map.put("type", TYPE_INT);
        map.put("uid", TYPE_STRING);
        map.put("name", TYPE_STRING);
        map.put("email", TYPE_STRING);
        map.put("mobile", TYPE_STRING);
        map.put("is_email_verify", TYPE_STRING);
        map.put("real_name", TYPE_STRING);
        map.put("identity_card", TYPE_STRING);
        map.put("token", TYPE_STRING);
        map.put("login_time", TYPE_LONG);
        map.put("ext", TYPE_STRING);
        map.put("nick_name", TYPE_STRING);
        map.put("is_aes", TYPE_BOOLEAN);

        return map;
    }
}

/*
 * Stand-in for the SDK's account, pay and config server: its account paths (mdk/shield/api/* and
 * mdk/device/api/*): login, registration, guests, TapTap, action tickets, codes, man-machine checks,
 * reactivation and device grants.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import standin.SdkServer.Call;
import standin.SdkServer.Refusal;
import standin.SdkServer.Route;
import standin.Store.Account;
import standin.Store.Ticket;

import static standin.SdkServer.BAD_REQUEST;
import static standin.SdkServer.map;

final class ShieldApi {

    private static final String SHIELD = "mdk/shield/api/";
    private static final String DEVICE = "mdk/device/api/";
    private static final List<String> TICKET_ACTIONS = Arrays.asList("bind_mobile", "bind_third",
            "bind_realname", "modify_realname", "bind_realperson", "verify_realperson");

    private final Store store;

    private ShieldApi(Store store) {
        this.store = store;
    }

    static void register(Map<String, Route> routes, Store store) {
        ShieldApi api = new ShieldApi(store);
        routes.put(SHIELD + "verify", api::verify);
        routes.put(SHIELD + "login", api::login);
        routes.put(SHIELD + "loginCaptcha", api::loginCaptcha);
        routes.put(SHIELD + "phoneLogin", api::phoneLogin);
        routes.put(SHIELD + "guestLogin", api::guestLogin);
        routes.put(SHIELD + "guestBind", api::guestBind);
        routes.put(SHIELD + "guestDelete", api::guestDelete);
        routes.put(SHIELD + "taptapVerify", api::taptapVerify);
        routes.put(SHIELD + "taptapBind", api::taptapBind);
        routes.put(SHIELD + "createTicket", api::createTicket);
        routes.put(SHIELD + "mobileCaptcha", api::mobileCaptcha);
        routes.put(SHIELD + "bindMobile", api::bindMobile);
        routes.put(SHIELD + "emailCaptchaByActionTicket", api::emailCaptchaByTicket);
        routes.put(SHIELD + "verifyEmailCaptcha", call -> api.verifyCaptcha(call, true));
        routes.put(SHIELD + "verifyMobileCaptcha", call -> api.verifyCaptcha(call, false));
        routes.put(SHIELD + "checkAccount", api::checkAccount);
        routes.put(SHIELD + "createMMT", api::createMmt);
        routes.put(SHIELD + "emailCaptcha", api::emailCaptcha);
        routes.put(SHIELD + "registerEmail", api::registerEmail);
        routes.put(SHIELD + "reactivateAccount", api::reactivate);
        routes.put(DEVICE + "preGrant", api::preGrant);
        routes.put(DEVICE + "preGrantByTicket", api::preGrantByTicket);
        routes.put(DEVICE + "grant", api::grant);
    }

    // ---- login ----

    /** {uid, token}: the account as it is now, or -210. */
    private Object verify(Call call) {
        Account account = store.signedIn(call.text("uid"), call.text("token"));
        return login(call, account, call.text("token"));
    }

    /** {account, password, is_crypto}, guarded by the man-machine check. */
    private Object login(Call call) {
        checkMmt(call);
        String login = call.need("account");
        Account account = store.byLogin(login);
        if (account == null) {
            if (login.contains("@")) {
                throw new Refusal(-102, "该邮箱尚未注册");
            }
            if (Store.isMobile(login)) {
                throw new Refusal(-101, "该手机号尚未注册");
            }
            throw new Refusal(SdkServer.WRONG_PASSWORD, "账号或密码错误");
        }
        String password = call.text("password");
        String cipher = call.flag("is_crypto") || password == null ? password : Store.encrypt(password);
        if (cipher == null || cipher.isEmpty() || !cipher.equals(account.password)) {
            throw new Refusal(SdkServer.WRONG_PASSWORD, "账号或密码错误");
        }
        return login(call, account, null);
    }

    /** {mobile, area}: sends a login code; action "Login" for a known number, "Regist" for a new one. */
    private Object loginCaptcha(Call call) {
        checkMmt(call);
        String mobile = mobile(call.text("mobile"));
        store.sendCode("login:" + mobile, mobile);
        return map("action", store.byLogin(mobile) == null ? "Regist" : "Login");
    }

    /** {mobile, captcha, action, area}: logs in, or registers the number when action is "Regist". */
    private Object phoneLogin(Call call) {
        String mobile = mobile(call.text("mobile"));
        store.checkCode("login:" + mobile, call.text("captcha"), mobile);
        Account account = store.byLogin(mobile);
        if (account == null) {
            if (!"Regist".equals(call.text("action"))) {
                throw new Refusal(-101, "该手机号尚未注册");
            }
            account = store.newAccount();
            account.mobile = mobile;
        }
        return login(call, account, null);
    }

    /**
     * The login reply (PhoneLoginEntity): a dormant account gets a reactivation ticket, an account
     * on a device it has not granted a device-grant ticket, any other a token (token, when given,
     * is the one the client already holds).
     */
    private Map<String, Object> login(Call call, Account account, String token) {
        boolean grant = !account.dormant && account.deviceGrantRequired && !account.grantedDevices.contains(call.device());
        Map<String, Object> json = map("uid", account.uid, "name", account.name,
                "email", maskEmail(account.email), "mobile", maskMobile(account.mobile),
                "safe_mobile", maskMobile(account.safeMobile), "is_email_verify", account.emailVerified ? "1" : "0",
                "realname", maskName(account), "identity_card", maskIdentity(account), "token", "");
        if (account.dormant) {
            json.put("reactivate_ticket", store.issueTicket(account.uid, "reactivate").id);
        } else if (grant) {
            json.put("device_grant_ticket", store.issueTicket(account.uid, "device_grant").id);
        } else {
            json.put("token", token != null ? token : store.issueToken(account));
        }
        return map("account", json,
                "reactivate_required", account.dormant,
                "device_grant_required", grant,
                "safe_moblie_required", !account.dormant && account.safeMobileRequired,
                "realname_operation", account.dormant ? "None" : account.realNameOperation());
    }

    /** {action_ticket}: ends the dormancy the login's reactivation ticket was given for. */
    private Object reactivate(Call call) {
        Ticket ticket = store.ticket(call.text("action_ticket"), "reactivate");
        Account account = store.accounts.get(ticket.uid);
        account.dormant = false;
        ticket.used = true;
        return login(call, account, null);
    }

    // ---- guests ----

    /** Signed {client, device} (+ g_version): the device's guest, or a new one unless the quota is full. */
    private Object guestLogin(Call call) {
        SdkServer.checkSign(call.params, call.text("sign"), "g_version");
        String device = call.need("device");
        for (Map.Entry<Long, String> guest : store.guests.entrySet()) {
            if (guest.getValue().equals(device)) {
                return map("guest_id", guest.getKey(), "newly", false);
            }
        }
        if (store.guestQuotaFull) {
            throw new Refusal(-106, "本设备游客体验次数已满，请使用手机号登录");
        }
        long id = Long.parseLong(store.digits(10));
        store.guests.put(id, device);
        return map("guest_id", id, "newly", true);
    }

    /** Signed {guest_id, device, aid, region, token}: the guest of the device moves into account aid. */
    private Object guestBind(Call call) {
        SdkServer.checkSign(call.params, call.text("sign"));
        long guest = guest(call);
        Account account = store.signedIn(call.text("aid"), call.text("token"));
        if (account.boundGuest != null) {
            throw new Refusal(-105, "该账号已绑定过游客账号");
        }
        account.boundGuest = guest;
        store.guests.remove(guest);
        return map();
    }

    /** Signed {device, guest_id}: deletes the guest of the device. */
    private Object guestDelete(Call call) {
        SdkServer.checkSign(call.params, call.text("sign"));
        store.guests.remove(guest(call));
        return map();
    }

    /** The guest_id of the call, which must be a guest of its device. */
    private long guest(Call call) {
        try {
            long id = Long.parseLong(call.need("guest_id"));
            if (call.need("device").equals(store.guests.get(id))) {
                return id;
            }
        } catch (NumberFormatException e) {
            // not a guest id
        }
        throw new Refusal(BAD_REQUEST, "游客账号不存在");
    }

    // ---- TapTap ----

    /** {thirdparty, no_regist, access_token}: logs the TapTap user in; an unknown one is registered unless no_regist (-104). */
    private Object taptapVerify(Call call) {
        String kid = tapKid(call);
        Account account = store.byKid(kid);
        if (account == null) {
            if (call.flag("no_regist")) {
                throw new Refusal(-104, "该 TapTap 账号尚未绑定");
            }
            account = store.newAccount();
            account.tapKid = kid;
        }
        return login(call, account, null);
    }

    /** Signed {action_ticket (bind_third), thirdparty, access_token}: binds the TapTap user to the ticket's account. */
    private Object taptapBind(Call call) {
        SdkServer.checkSign(call.params, call.text("sign"));
        Ticket ticket = store.ticket(call.text("action_ticket"), "bind_third");
        Account account = store.accounts.get(ticket.uid);
        String kid = tapKid(call);
        Account owner = store.byKid(kid);
        if ((owner != null && owner != account) || (account.tapKid != null && !account.tapKid.equals(kid))) {
            throw new Refusal(-105, "该账号已绑定其他 TapTap 账号");
        }
        account.tapKid = kid;
        ticket.used = true;
        return map();
    }

    /** The kid of access_token, the Base64 of the JSON {mac_key, kid, client_id}. */
    private static String tapKid(Call call) {
        if (!"tp".equals(call.text("thirdparty"))) {
            throw new Refusal(BAD_REQUEST, "不支持的第三方账号");
        }
        try {
            String json = new String(Base64.getDecoder().decode(call.need("access_token")), StandardCharsets.UTF_8);
            JsonObject token = JsonParser.parseString(json).getAsJsonObject();
            String kid = Call.text(token, "kid");
            String macKey = Call.text(token, "mac_key");
            if (kid != null && !kid.isEmpty() && macKey != null && !macKey.isEmpty()) {
                return kid;
            }
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
            // not a TapTap token
        }
        throw new Refusal(BAD_REQUEST, "TapTap 授权无效");
    }

    // ---- action tickets and their codes ----

    /** {action_type, account_id, game_token}: a ticket for one action of the account. */
    private Object createTicket(Call call) {
        String action = call.need("action_type");
        if (!TICKET_ACTIONS.contains(action)) {
            throw new Refusal(BAD_REQUEST, "不支持的操作 " + action);
        }
        Account account = store.signedIn(call.text("account_id"), call.text("game_token"));
        return map("ticket", store.issueTicket(account.uid, action).id);
    }

    /** {action_type, action_ticket, mobile, safe_mobile}: an SMS code to mobile, or to the account's phone when empty. */
    private Object mobileCaptcha(Call call) {
        checkMmt(call);
        Ticket ticket = store.ticket(call.text("action_ticket"), call.need("action_type"));
        Account account = store.accounts.get(ticket.uid);
        String mobile = call.text("mobile");
        if (mobile == null || mobile.isEmpty()) {
            mobile = account.mobile.isEmpty() ? account.safeMobile : account.mobile;
            if (mobile.isEmpty()) {
                throw new Refusal(BAD_REQUEST, "账号未绑定手机号");
            }
        }
        ticket.safeMobile = call.flag("safe_mobile");
        store.sendCode("ticket:" + ticket.id, mobile(mobile));
        return map();
    }

    /** {area_code, captcha, mobile, ticket, uid}: binds the phone the ticket's code went to. */
    private Object bindMobile(Call call) {
        Ticket ticket = store.ticket(call.text("ticket"), "bind_mobile");
        if (!ticket.uid.equals(call.text("uid"))) {
            throw new Refusal(BAD_REQUEST, "账号与凭证不符");
        }
        String mobile = mobile(call.text("mobile"));
        store.checkCode("ticket:" + ticket.id, call.text("captcha"), mobile);
        Account account = store.accounts.get(ticket.uid);
        if (ticket.safeMobile) {
            account.safeMobile = mobile;
        } else {
            Account owner = store.byLogin(mobile);
            if (owner != null && owner != account) {
                throw new Refusal(-105, "该手机号已绑定其他账号");
            }
            account.mobile = mobile;
        }
        account.safeMobileRequired = false;
        ticket.used = true;
        return map();
    }

    /** {action_ticket, action_type}: a code to the e-mail address of the ticket's account. */
    private Object emailCaptchaByTicket(Call call) {
        checkMmt(call);
        Ticket ticket = store.ticket(call.text("action_ticket"), call.need("action_type"));
        Account account = store.accounts.get(ticket.uid);
        if (account.email.isEmpty()) {
            throw new Refusal(BAD_REQUEST, "账号未绑定邮箱");
        }
        store.sendCode("ticket:" + ticket.id, account.email);
        return map();
    }

    /** {action_ticket, action_type, captcha}: the ticket's code is right, so the ticket counts as verified. */
    private Object verifyCaptcha(Call call, boolean email) {
        Ticket ticket = store.ticket(call.text("action_ticket"), call.need("action_type"));
        Account account = store.accounts.get(ticket.uid);
        store.checkCode("ticket:" + ticket.id, call.text("captcha"), email ? account.email : null);
        ticket.verified = true;
        return map();
    }

    // ---- e-mail registration and man-machine checks ----

    /** {account, device, mmt}: whether the account exists, or that a man-machine check must come first. */
    private Object checkAccount(Call call) {
        if (store.mmtRequired && !passMmt(call)) {
            return map("exist", false, "mmt_required", true);
        }
        return map("exist", store.byLogin(call.need("account")) != null, "mmt_required", false);
    }

    /** {scene_type, now, mmt_type}: issues a challenge, or none (no mmt_data) while checks are off. */
    private Object createMmt(Call call) {
        if (!store.mmtRequired) {
            return map();
        }
        String key = store.hex(8);
        String challenge = store.hex(16);
        store.mmtKeys.add(key);
        store.mmtChallenges.add(challenge);
        return map("mmt_data", map("gt", "stand-in", "challenge", challenge, "mmt_key", key,
                "new_captcha", "1", "success", 1));
    }

    /** {action_type "regist", email, mmt}: a registration code to a new e-mail address (-103 when taken). */
    private Object emailCaptcha(Call call) {
        if (store.mmtRequired && !passMmt(call)) {
            throw new Refusal(SdkServer.MMT_REQUIRED, "请先完成人机验证");
        }
        String email = email(call.text("email"));
        if (store.byLogin(email) != null) {
            throw new Refusal(-103, "该邮箱已注册");
        }
        store.sendCode("regist:" + email, email);
        return map();
    }

    /** {email, password, is_crypto, captcha, ...}: registers the e-mail address its code went to (no code while codes are off). */
    private Object registerEmail(Call call) {
        String email = email(call.text("email"));
        if (store.byLogin(email) != null) {
            throw new Refusal(-103, "该邮箱已注册");
        }
        String password = call.text("password");
        if (password == null || password.isEmpty()) {
            throw new Refusal(BAD_REQUEST, "密码格式错误");
        }
        if (!store.emailCaptchaOff) {
            store.checkCode("regist:" + email, call.text("captcha"), email);
        }
        Account account = store.newAccount();
        account.email = email;
        account.emailVerified = true;
        account.password = call.flag("is_crypto") ? password : Store.encrypt(password);
        return login(call, account, null);
    }

    /** The mmt of the body: {key, geetest_challenge, ...}. */
    private boolean passMmt(Call call) {
        JsonObject mmt = call.params.has("mmt") && call.params.get("mmt").isJsonObject()
                ? call.params.getAsJsonObject("mmt") : new JsonObject();
        return store.passMmt(Call.text(mmt, "key"), Call.text(mmt, "geetest_challenge"));
    }

    /**
     * A call guarded by the man-machine check needs, while the check is on, a passed challenge in
     * its x-rpc-mmt header: the JSON GeeManager gives ({geetest_challenge, ...}, maybe mmt_key),
     * or the bare challenge.
     */
    private void checkMmt(Call call) {
        if (!store.mmtRequired) {
            return;
        }
        String header = call.header("x-rpc-mmt");
        String key = null;
        String challenge = header;
        if (header != null && header.trim().startsWith("{")) {
            try {
                JsonObject result = JsonParser.parseString(header).getAsJsonObject();
                key = Call.text(result, "mmt_key");
                challenge = Call.text(result, "geetest_challenge");
            } catch (JsonParseException | IllegalStateException e) {
                challenge = null;
            }
        }
        if (!store.passMmt(key, challenge)) {
            throw new Refusal(SdkServer.MMT_REQUIRED, "请先完成人机验证");
        }
    }

    // ---- device grants ----

    /** {device, account_uid, game_token, way}: a grant code for the device, to the phone way names. */
    private Object preGrant(Call call) {
        checkMmt(call);
        Account account = store.signedIn(call.text("account_uid"), call.text("game_token"));
        return preGrant(call, account);
    }

    /** {action_ticket (the login's device_grant_ticket), device, way}: as preGrant. */
    private Object preGrantByTicket(Call call) {
        checkMmt(call);
        Ticket ticket = store.ticket(call.text("action_ticket"), "device_grant");
        return preGrant(call, store.accounts.get(ticket.uid));
    }

    private Object preGrant(Call call, Account account) {
        String way = call.text("way");
        String mobile = "Way_BindMobile".equals(way) ? account.mobile : "Way_SafeMobile".equals(way) ? account.safeMobile : "";
        if (mobile.isEmpty()) {
            throw new Refusal(BAD_REQUEST, "账号未绑定该手机号");
        }
        Ticket grant = store.issueTicket(account.uid, "grant");
        grant.device = call.device();
        store.sendCode("ticket:" + grant.id, mobile);
        return map("ticket", grant.id);
    }

    /** {ticket, code}: grants the device of the pre-grant and gives a new token. */
    private Object grant(Call call) {
        Ticket grant = store.ticket(call.text("ticket"), "grant");
        store.checkCode("ticket:" + grant.id, call.text("code"), null);
        Account account = store.accounts.get(grant.uid);
        account.grantedDevices.add(grant.device);
        grant.used = true;
        return map("login_ticket", store.hex(16), "game_token", store.issueToken(account));
    }

    // ---- texts ----

    private static String mobile(String mobile) {
        if (!Store.isMobile(mobile)) {
            throw new Refusal(BAD_REQUEST, "手机号格式错误");
        }
        return mobile;
    }

    private static String email(String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal(BAD_REQUEST, "邮箱格式错误");
        }
        return email;
    }

    /** "13812345678" -> "138****5678". */
    static String maskMobile(String mobile) {
        return mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** "player@example.com" -> "pl****@example.com". */
    static String maskEmail(String email) {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, Math.min(2, at)) + "****" + email.substring(at);
    }

    /** The first character and stars; stars alone when the server holds only cipher text. */
    static String maskName(Account account) {
        if (account.realName == null) {
            return "";
        }
        return account.identityCipher ? "**" : account.realName.charAt(0) + stars(account.realName.length() - 1);
    }

    /** The first and last characters and stars between; 18 stars for cipher text. */
    static String maskIdentity(Account account) {
        String id = account.identityCard;
        if (id == null) {
            return "";
        }
        return account.identityCipher || id.length() < 2 ? stars(18) : id.charAt(0) + stars(id.length() - 2) + id.charAt(id.length() - 1);
    }

    private static String stars(int count) {
        char[] stars = new char[Math.max(0, count)];
        Arrays.fill(stars, '*');
        return new String(stars);
    }
}

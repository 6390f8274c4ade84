/*
 * Stand-in for the SDK's account, pay and config server: its config and combo paths (loadConfig,
 * the combo login, the user agreement, push aliases) and the report upload.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import standin.SdkServer.Call;
import standin.SdkServer.Raw;
import standin.SdkServer.Refusal;
import standin.SdkServer.Route;
import standin.Store.Account;

import static standin.SdkServer.BAD_REQUEST;
import static standin.SdkServer.map;

final class ComboApi {

    private static final String PUSH = "combo/push/api/";

    private final Store store;

    private ComboApi(Store store) {
        this.store = store;
    }

    static void register(Map<String, Route> routes, Store store) {
        ComboApi api = new ComboApi(store);
        routes.put("mdk/shield/api/loadConfig", api::loadConfig);
        routes.put("combo/granter/login/v2/login", api::comboLogin);
        routes.put("combo/granter/api/getProtocol", ComboApi::protocol);
        routes.put(PUSH + "reportAlias", call -> api.alias(call, true));
        routes.put(PUSH + "deleteAlias", call -> api.alias(call, false));
        routes.put("sdk/dataUpload", api::upload);
    }

    /** GET {game_key, client}: the game's config (InitConfig); disable_mmt and enable_email_captcha follow the test's settings. */
    private Object loadConfig(Call call) {
        if (store.loadConfigFails) {
            throw new Refusal(BAD_REQUEST, "服务暂不可用", 503);
        }
        return map("id", 1, "game_key", call.text("game_key"), "client", call.text("client"),
                "identity", "I_IDENTITY", "scene", "S_NORMAL", "guest", true,
                "disable_mmt", !store.mmtRequired, "enable_email_captcha", !store.emailCaptchaOff, "ignore_versions", "",
                "thirdparty", Arrays.asList("tp"), "thirdparty_ignore", Collections.emptyMap());
    }

    /**
     * Signed {app_id, channel_id, device, data ({uid, token, guest})}: checks the SDK login and
     * gives the combo login (LoginVerifyEntity); the heartbeat runs for minors.
     */
    private Object comboLogin(Call call) {
        SdkServer.checkSign(call.params, call.text("sign"));
        JsonObject data;
        try {
            data = JsonParser.parseString(call.need("data")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Refusal(BAD_REQUEST, "登录数据格式错误");
        }
        String uid = Call.text(data, "uid");
        boolean guest = "true".equals(Call.text(data, "guest"));
        boolean minor = false;
        if (guest) {
            try {
                if (!store.guests.containsKey(Long.parseLong(uid))) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                throw new Refusal(BAD_REQUEST, "游客账号不存在");
            }
        } else {
            Account account = store.signedIn(uid, Call.text(data, "token"));
            int age = account.age(store.now());
            minor = age >= 0 && age < 18;
        }
        return map("combo_id", store.digits(9), "open_id", uid, "combo_token", store.hex(16),
                "data", "{\"guest\":" + guest + "}", "heartbeat", minor);
    }

    /** GET {app_id, language, major, minimum}: the agreement 1.0 when the caller holds another version. */
    private static Object protocol(Call call) {
        if ("1".equals(call.text("major")) && "0".equals(call.text("minimum"))) {
            return map("modified", false);
        }
        return map("modified", true, "protocol", map("major", 1, "minimum", 0, "language", call.text("language"),
                "user_proto", "<p>用户协议 1.0</p>", "priv_proto", "<p>隐私政策 1.0</p>"));
    }

    /**
     * Signed {app_id, channel_id, device, registration_id, alias, role_id}: binds the alias (or
     * "role_" + role_id when none is given) to the registration id, or unbinds it.
     */
    private Object alias(Call call, boolean report) {
        SdkServer.checkSign(call.params, call.text("sign"));
        String registration = call.need("registration_id");
        String alias = call.text("alias");
        if (report) {
            if (alias == null) {
                alias = "role_" + call.need("role_id");
            }
            store.aliases.put(registration, alias);
            return map("alias", alias);
        }
        if (!store.aliases.containsKey(registration) || (alias != null && !alias.equals(store.aliases.get(registration)))) {
            throw new Refusal(BAD_REQUEST, "别名未绑定");
        }
        store.aliases.remove(registration);
        return map();
    }

    /**
     * POST of reports (a JSON object or array): kept when its CONTENT-MD5, if any, matches; {"code": 0}.
     * HTTP 503 while the test has uploads fail.
     */
    private Object upload(Call call) {
        if (store.uploadFails) {
            store.uploadsRefused++;
            throw new Refusal(BAD_REQUEST, "服务暂不可用", 503);
        }
        String md5 = call.header("CONTENT-MD5");
        if (md5 != null && !md5.equalsIgnoreCase(md5(call.body))) {
            return new Raw("{\"code\":1,\"message\":\"CONTENT-MD5 does not match\"}");
        }
        store.report(call.body);
        return new Raw("{\"code\":0,\"message\":\"OK\"}");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

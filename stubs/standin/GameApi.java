/*
 * Stand-in for the SDK's account, pay and config server: its real-name paths (bindRealName,
 * modifyRealName, the face checks of mdk/realperson/api/*) and its pay paths
 * (mdk/luckycat/luckycat/*: pay ways, orders and their state).
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

import standin.SdkServer.Call;
import standin.SdkServer.Refusal;
import standin.SdkServer.Route;
import standin.Store.Account;
import standin.Store.Order;
import standin.Store.Ticket;

import static standin.SdkServer.BAD_REQUEST;
import static standin.SdkServer.map;

final class GameApi {

    private static final String PAY = "mdk/luckycat/luckycat/";
    private static final String PERSON = "mdk/realperson/api/";

    private final Store store;
    private final String baseUrl;

    private GameApi(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    static void register(Map<String, Route> routes, Store store, String baseUrl) {
        GameApi api = new GameApi(store, baseUrl);
        routes.put("mdk/shield/api/bindRealName", api::bindRealName);
        routes.put("mdk/shield/api/modifyRealName", api::modifyRealName);
        routes.put(PERSON + "bindRealPerson", call -> api.startFaceCheck(call, "bind_realperson"));
        routes.put(PERSON + "verifyRealPerson", call -> api.startFaceCheck(call, "verify_realperson"));
        routes.put(PERSON + "confirmRealPerson", api::confirmFaceCheck);
        routes.put(PAY + "listPayPlat", api::listPayPlat);
        routes.put(PAY + "createOrder", api::createOrder);
        routes.put(PAY + "checkOrder", api::checkOrder);
    }

    // ---- real name ----

    /** {ticket (bind_realname), realname, identity, is_crypto}: the account's real name (BindRealNameEntity). */
    private Object bindRealName(Call call) {
        Ticket ticket = store.ticket(call.text("ticket"), "bind_realname");
        Account account = store.accounts.get(ticket.uid);
        if (account.hasIdentity()) {
            throw new Refusal(BAD_REQUEST, "该账号已完成实名认证");
        }
        if (store.identityRefused) {
            return map("status", 0);
        }
        setRealName(call, account, "realname", "identity");
        ticket.used = true;
        return map("status", 1, "realname_operation", account.realNameOperation(),
                "realname", ShieldApi.maskName(account), "identity_card", ShieldApi.maskIdentity(account));
    }

    /**
     * {action_ticket (modify_realname), realname, identity_card, is_crypto}: a new real name. An
     * account with a phone or a verified e-mail must first pass a code check on the ticket.
     */
    private Object modifyRealName(Call call) {
        Ticket ticket = store.ticket(call.text("action_ticket"), "modify_realname");
        Account account = store.accounts.get(ticket.uid);
        if ((!account.mobile.isEmpty() || (account.emailVerified && !account.email.isEmpty())) && !ticket.verified) {
            throw new Refusal(BAD_REQUEST, "请先完成安全验证");
        }
        if (store.identityRefused) {
            throw new Refusal(BAD_REQUEST, "姓名与身份证号不一致");
        }
        setRealName(call, account, "realname", "identity_card");
        account.modifyRealNameRequired = false;
        ticket.used = true;
        return map("realname_operation", account.realNameOperation(),
                "realname", ShieldApi.maskName(account), "identity_card", ShieldApi.maskIdentity(account));
    }

    /** Stores the name and identity number of the call: plain, or the cipher text the server cannot read. */
    private static void setRealName(Call call, Account account, String nameField, String identityField) {
        String name = call.need(nameField);
        String identity = call.need(identityField);
        boolean crypto = call.flag("is_crypto");
        if (!crypto && (name.length() < 2 || !identity.matches("\\d{15}|\\d{17}[\\dxX]"))) {
            throw new Refusal(BAD_REQUEST, "姓名或身份证号格式错误");
        }
        account.realName = name;
        account.identityCard = identity;
        account.identityCipher = crypto;
    }

    /** {ticket} (bind_realperson / verify_realperson): starts a face check, giving its token. */
    private Object startFaceCheck(Call call, String action) {
        Ticket ticket = store.ticket(call.text("ticket"), action);
        ticket.faceToken = store.hex(16);
        return map("token", ticket.faceToken);
    }

    /** {ticket, action_type}: the face check of the ticket is done, so the account needs none. */
    private Object confirmFaceCheck(Call call) {
        String action = call.text("action_type");
        Ticket ticket = store.ticket(call.text("ticket"), action == null ? "bind_realperson" : action);
        if (ticket.faceToken == null) {
            throw new Refusal(BAD_REQUEST, "尚未进行人脸验证");
        }
        Account account = store.accounts.get(ticket.uid);
        account.faceRequired = false;
        account.faceBound = true;
        ticket.used = true;
        return map();
    }

    // ---- pay ----

    /** {game, who, country, currency, client_type}: the pay ways (Alipay with Huabei, WeChat). */
    private Object listPayPlat(Call call) {
        payer(call.object("who"));
        Map<String, Object> event = map("checked", "false", "content", "", "key", "");
        return map("pay_plats", Arrays.asList(
                map("name", "alipay", "event", event, "pay_type", Arrays.asList(map("name", "pcredit"))),
                map("name", "weixin", "event", event, "pay_type", Arrays.asList())));
    }

    /**
     * {who, order, sign, do_not_notice_again}: a new unpaid order. The order map is signed; a
     * minor's order over the single-payment limit is refused (-303).
     */
    private Object createOrder(Call call) {
        Account account = payer(call.object("who"));
        JsonObject order = call.object("order");
        SdkServer.checkSign(order, call.text("sign"));
        String plat = Call.text(order, "pay_plat");
        if (!account.uid.equals(Call.text(order, "account")) || !Arrays.asList("alipay", "weixin").contains(plat)) {
            throw new Refusal(BAD_REQUEST, "订单参数错误");
        }
        int amount;
        try {
            amount = Integer.parseInt(Call.text(order, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new Refusal(BAD_REQUEST, "订单金额错误");
        }
        int age = account.age(store.now());
        if (age >= 0 && (age < 8 || (age < 16 && amount > 5000) || (age < 18 && amount > 10000))) {
            throw new Refusal(-303, age < 8 ? "根据防沉迷规定，未满8周岁的用户无法充值"
                    : "根据防沉迷规定，未成年用户单次充值金额超出限制");
        }
        String title = Call.text(order, "goods_title");
        Order created = new Order(Store.today(store.now()) + store.digits(10), account.uid, amount,
                title == null ? "" : title, store.now());
        store.orders.put(created.orderNo, created);
        boolean notice = store.payNoticeAmount > 0 && amount >= store.payNoticeAmount && !call.flag("do_not_notice_again");
        String encoded = plat.equals("weixin") ? baseUrl + "pay/weixin?order_no=" + created.orderNo
                : "out_trade_no=" + created.orderNo + "&total_amount=" + Store.yuan(amount) + "&subject=" + created.title;
        return map("order_no", created.orderNo, "currency", "CNY", "amount", String.valueOf(amount),
                "foreign_serial", store.hex(8), "encode_order", encoded,
                "notice_amount", notice ? Store.yuan(store.payNoticeAmount) : "0",
                "display_dont_show_again", true);
    }

    /** {order_no, who, game, uid, region}: the order's state; an unpaid order times out (901). */
    private Object checkOrder(Call call) {
        Account account = payer(call.object("who"));
        Order order = store.orders.get(call.text("order_no"));
        if (order == null || !order.uid.equals(account.uid)) {
            throw new Refusal(BAD_REQUEST, "订单不存在");
        }
        if (order.status == 1 && store.now() > order.created + Store.ORDER_TTL) {
            order.status = 901;
        }
        return map("goods_num", 1, "status", order.status, "amount", String.valueOf(order.amount),
                "goods_title", order.title);
    }

    /** The account of who {account, token}; -301 when the token is not valid. */
    private Account payer(JsonObject who) {
        Account account = store.byToken(Call.text(who, "account"), Call.text(who, "token"));
        if (account == null) {
            throw new Refusal(-301, "登录已失效，请重新登录");
        }
        return account;
    }
}

package com.landaRen.sdk.platform.common.http;

import okhttp3.RequestBody;
import rx.Observable;
import com.landaRen.sdk.platform.common.mvp.BaseMvpModel;
import com.landaRen.sdk.platform.entity.BindRealNameEntity;
import com.landaRen.sdk.platform.entity.CheckAccountEntity;
import com.landaRen.sdk.platform.entity.CreateMMTEntity;
import com.landaRen.sdk.platform.entity.CreateOrderEntity;
import com.landaRen.sdk.platform.entity.GrantEntity;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.MMTEntity;
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.entity.PreGrantEntity;
import com.landaRen.sdk.platform.entity.TicketEntity;

/**
 * HTTP 请求相关联接口
 * <p>
 * 每个类或接口代表一类（相关）的请求
 */
public class ApiContract {

    public interface AutoLogin extends BaseMvpModel {

        Observable<PhoneLoginEntity> verifyToken(String userId, String token);
    }

    /**
     * This differs from BasePhoneLogin only in that sendCapcha also takes a region. The two are
     * separate types, so a model implements one signature or the other.
     */
    public interface BasePhoneLoginWithManMachineVerify extends BaseMvpModel {

        /**
         * 通过手机验证码登录
         *
         * @param mobile  手机号
         * @param captcha 验证码
         * @param region  地区区号
         * @return Observable<PhoneLoginEntity>
         */
        Observable<PhoneLoginEntity> phoneLogin(String mobile, String captcha, String region);

        /**
         * 发送手机验证码
         *
         * @param mobile 手机号
         * @param region 地区区号
         * @return Observable<LoginOrRegistCaptchaResp>
         */
        Observable<LoginOrRegistCaptchaResp> sendCapcha(String mobile, String region);
    }

    public interface BasePhoneLogin extends BaseMvpModel{

        /**
         * 通过手机验证码登录
         *
         * @param mobile  手机号
         * @param captcha 验证码
         * @param region  地区区号
         * @return Observable<PhoneLoginEntity>
         */
        Observable<PhoneLoginEntity> phoneLogin(String mobile, String captcha, String region);

        /**
         * 发送手机验证码
         *
         * @param mobile 手机号
         * @return Observable<LoginOrRegistCaptchaResp>
         */
        Observable<LoginOrRegistCaptchaResp> sendCapcha(String mobile);
    }

    public interface GuestLogin extends BaseMvpModel {

        /**
         * 游客登陆
         *
         * @return Observable<GuestLoginEntity>
         */
        Observable<GuestLoginEntity> guestLogin(RequestBody body);
    }

    /**
     * A model for this interface must implement phone captcha login (mobile-only sendCapcha) and
     * guest login together.
     */
    public interface PhoneLogin extends BasePhoneLogin ,GuestLogin{
    }

    public interface AccountLogin extends BaseMvpModel {
        /**
         * 通过账号密码登录
         *
         * @param account  账号
         * @param password 密码
         * @return Observable<PhoneLoginEntity>
         */
        Observable<PhoneLoginEntity> login(String account, String password, String extra);
    }

    /**
     * This has the same shape as AccountLogin, but the third argument is named data instead of
     * extra. The separate type keeps the two flows from sharing a model by accident.
     */
    public interface AccountLoginWithManMachineVerify extends BaseMvpModel {
        /**
         * 通过账号密码登录
         *
         * @param account  账号
         * @param password 密码
         * @return Observable<PhoneLoginEntity>
         */
        Observable<PhoneLoginEntity> login(String account, String password, String data);
    }

    public interface CreateTicket extends BaseMvpModel {
        Observable<TicketEntity> createTicket(String uid, String accountId);
    }

    /**
     * Extending CreateTicket means any real-name model must also provide createTicket.
     */
    public interface RealName extends CreateTicket {
        Observable<BindRealNameEntity> bindIdentityCard(String idCard, String name, String accountId);
    }


    public interface SendCaptcha extends BaseMvpModel {
        Observable<Object> sendCaptcha(String mobile, String region, String action, boolean isBindMobile);
    }

    public interface SendCaptchaWithManMachineVerify extends BaseMvpModel {
        /**
         * This is the same call as SendCaptcha with a trailing data string.
         */
        Observable<Object> sendCaptcha(String mobile, String region, String action, boolean isBindMobile, String data);
    }

    public interface VerifyEmail extends BaseMvpModel {
        Observable<Object> verifyEmail(String email, String captcha, String action);
    }

    public interface BindMobile extends BaseMvpModel {
        Observable<Object> bindMobile(String mobile, String captcha, String region, String action);
    }

    public interface BindEmail extends BaseMvpModel {
        /**
         * 发送邮箱验证码的验证方式？
         * @param email 账号
         * @param action "4" : 填写邮箱, * "5" : 填写验证码，
         * @param mmtEntity 人机验证数据
         * @return Observable<CheckAccountEntity>
         */
        Observable<CheckAccountEntity> checkAccount(String email, String action, MMTEntity mmtEntity);
    }

    public interface EmailCaptcha extends BaseMvpModel {
        /**
         * 发送邮箱验证码
         *
         * @param actionType 验证码用途，如 "regist"
         * @param email      邮箱
         * @param entity     人机验证数据，可为 null
         * @return Observable<Object>
         */
        Observable<Object> sendEmailCaptcha(String actionType, String email, MMTEntity entity);
    }

    public interface CreateMMT extends BaseMvpModel {
        Observable<CreateMMTEntity> createMMT(String action);
    }

    public interface EmailRegister extends BaseMvpModel {
        Observable<PhoneLoginEntity> register(String email, String password, String password_confirm, String captcha, String action, String data, String register_source);
    }

    public interface Grant extends BaseMvpModel {
        /**
         * 静默授权 获取 v2 token
         *
         * @param uid     uid
         * @param ssToken ssToken
         * @return Observable<PreGrantEntity>
         */
        Observable<PreGrantEntity> preGrant(String uid, String ssToken, String channel, String logInfo);

        /**
         * 取授权 获取 loginticket
         *
         * @param uid    uid
         * @param ticket v2 token
         * @return Observable<Object>
         */
        Observable<Object> grant(String uid, String ticket);
    }

    /**
     * This differs from Grant in that grant emits a typed GrantEntity rather than Object. It also
     * has an extra preGrant overload that carries a trailing data string.
     */
    public interface GrantWithManMachineVerify extends BaseMvpModel {
        /**
         * 静默授权 获取 v2 token
         *
         * @param uid     uid
         * @param ssToken ssToken
         * @return Observable<PreGrantEntity>
         */
        Observable<PreGrantEntity> preGrant(String uid, String ssToken, String channel, String logInfo, String data);

        /**
         * This overload omits the data string. Implementations must provide both overloads.
         */
        Observable<PreGrantEntity> preGrant(String uid, String ssToken, String channel, String logInfo);

        /**
         * 取授权 获取 loginticket
         *
         * @param uid    uid
         * @param ticket v2 token
         * @return Observable<GrantEntity>
         */
        Observable<GrantEntity> grant(String uid, String ticket);
    }

    /**
     * The caller builds the whole request body, including which step of the binding flow it is.
     */
    public interface PhoneBinding extends BaseMvpModel {

        /**
         *
         * @param body    区分口子（输入手机 ， 输入验证码 ， 成功输入手机验证码）
         * @return Observable<Object>
         */
        Observable<Object> bind(RequestBody body);
    }

    /**
     * Arguments are positional and the order differs from the doc list above: cp_ext_info and
     * product_detail_data come before cp_order_id, then sign and timestamp. Price is a String
     * while amount is an int, so swapping same-typed arguments still compiles.
     */
    public interface Pay extends BaseMvpModel {


        /**
         * 创建联运平台订单
         *
         * @param product_id          产品 ID
         * @param product_name        计费点描述
         * @param product_desc        计费点描述
         * @param price               价格
         * @param currency            货币单位
         * @param game_role_id        游戏角色 ID
         * @param serverId            区服 ID
         * @param cp_order_id         游戏客户单号
         * @param cp_ext_info         CP 额外参数
         * @return Observable<CreateOrderEntity>
         */
        Observable<CreateOrderEntity> createOrder(String product_id, String product_name, String product_desc, String price, String currency, String game_role_id, int amount, String serverId, String cp_ext_info, String product_detail_data, String cp_order_id, String sign, String timestamp);

        /**
         * 查询订单状态
         *
         * @return Observable
         */
        Observable<PayCheckOrderEntity> checkOrder(String orderId);
    }

    public interface TapTapVerify extends BaseMvpModel{
        /**
         * This emits the same PhoneLoginEntity as the phone and account logins.
         */
        Observable<PhoneLoginEntity> taptapVerify(String code, String kid);
    }

    // 第三方账号绑定
    public interface ThirdPartyBind extends BaseMvpModel {
        /**
         * This emits Object, so callers get no typed result from the response.
         */
        Observable<Object> thirdPartyBind(String uid, String thirdPartyID, String thirdPartyToken);
    }


}

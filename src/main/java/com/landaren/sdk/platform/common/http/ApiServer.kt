package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.entity.BindRealNameEntity
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.ConfirmRealPersonRequest
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.EmailCaptchaRequest
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.ModifyRealNameRequest
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.entity.RealPersonRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.sdk.platform.entity.VerifyMobileCaptchaRequest
import com.landaRen.support.http.BaseResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/**
 * The account, real-name and pay server (MdkDomain.baseSdkLogin / baseSdkGame), for
 * HttpUtils.create(ApiServer::class.java, base). Every call POSTs a JSON body and gets the reply
 * envelope (retcode, message, data) back. Each carries the "mdk" header, for which the interceptor
 * InitManager installs adds the x-rpc-* device and game headers; `x-rpc-mmt` carries the result of
 * a passed man-machine check (ManMachineVerify) and is left out when there is none. A body built
 * by HttpCompleteUtils also holds game_key, and a signed one sign.
 */
interface ApiServer {

    /** Checks a stored account's uid and token ({uid, token}); the account as it is now. */
    @Headers("mdk: true")
    @POST("mdk/shield/api/verify")
    fun autoLogin(@Body body: RequestBody): Observable<BaseResponse<PhoneLoginEntity>>

    /** Logs in with account and RSA-encrypted password ({account, password, is_crypto}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/login")
    fun login(@Body body: RequestBody, @Header("x-rpc-mmt") verifyHeader: String?): Observable<BaseResponse<PhoneLoginEntity>>

    /** Sends a login SMS code ({mobile, area}); says whether it logs in or registers the number. */
    @Headers("mdk: true")
    @POST("mdk/shield/api/loginCaptcha")
    fun sendLoginCaptcha(@Body body: RequestBody, @Header("x-rpc-mmt") verifyHeader: String?): Observable<BaseResponse<LoginOrRegistCaptchaResp>>

    /** Logs in, or registers, with a login SMS code ({mobile, captcha, action, area}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/phoneLogin")
    fun phoneLogin(@Body body: RequestBody): Observable<BaseResponse<PhoneLoginEntity>>

    /** Logs in as the guest of a device (signed {client, device, g_version}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/guestLogin")
    fun guestLogin(@Body body: RequestBody?): Observable<BaseResponse<GuestLoginEntity>>

    /** Moves a guest to a real account (signed {guest_id, device, aid, region, token}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/guestBind")
    fun guestBind(@Body body: RequestBody?): Observable<BaseResponse<Any>>

    /** Deletes the guest account of a device (signed {device, guest_id}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/guestDelete")
    fun guestDelete(@Body body: RequestBody): Observable<BaseResponse<Any>>

    /** Logs in with a TapTap token ({thirdparty, no_regist, access_token}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/taptapVerify")
    fun taptapVerify(@Body body: RequestBody): Observable<BaseResponse<PhoneLoginEntity>>

    /** Binds a TapTap token to the ticket's account (signed {action_ticket, thirdparty, access_token}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/taptapBind")
    fun taptapBind(@Body body: RequestBody): Observable<BaseResponse<Any>>

    /** Gives an action ticket for an account action ({action_type, account_id, game_token}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/createTicket")
    fun createTicket(@Body body: RequestBody): Observable<BaseResponse<TicketEntity>>

    /** Sends an SMS code for the ticket's action ({action_type, action_ticket, mobile, safe_mobile}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/mobileCaptcha")
    fun sendCaptcha(@Body body: RequestBody, @Header("x-rpc-mmt") verifyHeader: String?): Observable<BaseResponse<Any>>

    /** Binds a phone to an account with its SMS code ({area_code, captcha, mobile, ticket, uid}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/bindMobile")
    fun bindMobile(@Body body: RequestBody): Observable<BaseResponse<Any>>

    /** Sends a code to the e-mail of the ticket's account ({action_ticket, action_type}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/emailCaptchaByActionTicket")
    fun emailCaptchaByTicket(@Body body: EmailCaptchaRequest, @Header("x-rpc-mmt") verifyHeader: String?): Observable<BaseResponse<Any>>

    /** Checks the e-mail code sent for the ticket ({action_ticket, action_type, captcha}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/verifyEmailCaptcha")
    fun verifyEmailCaptcha(@Body body: VerifyEmailCaptchaRequest): Observable<BaseResponse<Any>>

    /** Checks the SMS code sent for the ticket ({action_ticket, action_type, captcha}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/verifyMobileCaptcha")
    fun verifyMobileCaptcha(@Body body: VerifyMobileCaptchaRequest): Observable<BaseResponse<Any>>

    /** Checks whether an account exists ({account, device, mmt}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/checkAccount")
    fun checkAccount(@Body body: RequestBody): Observable<BaseResponse<CheckAccountEntity>>

    /** Starts a man-machine check ({scene_type, now, mmt_type}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/createMMT")
    fun createMMT(@Body body: RequestBody): Observable<BaseResponse<CreateMMTEntity>>

    /** Sends a registration code to an e-mail ({action_type, email, mmt}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/emailCaptcha")
    fun emailCaptcha(@Body body: RequestBody): Observable<BaseResponse<Any>>

    /** Registers an e-mail account ({email, password, is_crypto, regist_url, captcha, mmt_key, geetest_*}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/registerEmail")
    fun registerEmail(@Body body: RequestBody): Observable<BaseResponse<PhoneLoginEntity>>

    /** Reactivates a dormant account ({action_ticket}), replying in the language lang. */
    @Headers("mdk: true")
    @POST("mdk/shield/api/reactivateAccount")
    fun reactivateAccount(@Query("lang") lang: String, @Body body: RequestBody): Observable<BaseResponse<PhoneLoginEntity>>

    /** Binds a real name to the ticket's account ({ticket, realname, identity, is_crypto}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/bindRealName")
    fun bindRealName(@Body body: RequestBody): Observable<BaseResponse<BindRealNameEntity>>

    /** Changes the real name of the ticket's account ({action_ticket, realname, identity_card, is_crypto}). */
    @Headers("mdk: true")
    @POST("mdk/shield/api/modifyRealName")
    fun modifyRealName(@Body body: ModifyRealNameRequest): Observable<BaseResponse<ModifyRealNameEntity>>

    /** Asks for a code to the account's phone before a new device may log in ({device, account_uid, game_token, way}). */
    @Headers("mdk: true")
    @POST("mdk/device/api/preGrant")
    fun preGrant(@Body body: RequestBody, @Header("x-rpc-mmt") verifyHeader: String?): Observable<BaseResponse<PreGrantEntity>>

    /** preGrant for the account of an action ticket ({action_ticket, device, way}). */
    @Headers("mdk: true")
    @POST("mdk/device/api/preGrantByTicket")
    fun preGrantByTicket(@Body body: RequestBody, @Header("x-rpc-mmt") verifyHeader: String?): Observable<BaseResponse<PreGrantEntity>>

    /** Trades the pre-grant ticket and its code for a new game token ({ticket, code}). */
    @Headers("mdk: true")
    @POST("mdk/device/api/grant")
    fun grant(@Body body: RequestBody): Observable<BaseResponse<GrantEntity>>

    /** Starts face verification to bind a real person to the ticket's account ({ticket}). */
    @Headers("mdk: true")
    @POST("mdk/realperson/api/bindRealPerson")
    fun bindRealPerson(@Query("game_biz") gameBiz: String, @Body body: RealPersonRequest): Observable<BaseResponse<RealPersonEntity>>

    /** Starts face verification of the ticket's account's real person ({ticket}). */
    @Headers("mdk: true")
    @POST("mdk/realperson/api/verifyRealPerson")
    fun verifyRealPerson(@Query("game_biz") gameBiz: String, @Body body: RealPersonRequest): Observable<BaseResponse<RealPersonEntity>>

    /** Asks for the result of a face verification ({ticket, action_type}). */
    @Headers("mdk: true")
    @POST("mdk/realperson/api/confirmRealPerson")
    fun confirmRealPerson(@Query("game_biz") gameBiz: String, @Body body: ConfirmRealPersonRequest): Observable<BaseResponse<Any>>

    /** Creates a pay order (signed order, with who and do_not_notice_again). */
    @Headers("mdk: true")
    @POST("mdk/luckycat/luckycat/createOrder")
    fun createOrder(@Body body: RequestBody): Observable<BaseResponse<CreateOrderEntity>>

    /** The state of a pay order ({order_no, who, game, uid, region}). */
    @Headers("mdk: true")
    @POST("mdk/luckycat/luckycat/checkOrder")
    fun checkOrder(@Body body: RequestBody): Observable<BaseResponse<PayCheckOrderEntity>>
}

/*
 * Stand-in for the SDK's account, pay and config server: its in-memory store (accounts, guests,
 * tickets, codes, man-machine checks, orders), and the calls with which a test sets what the real
 * server would decide (a dormant account, a full guest quota, a spending reminder, ...).
 */
package standin;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import standin.SdkServer.Refusal;

/**
 * The server's data. The public methods are for a test's own calls only; the server's routes use
 * the package-private rest. Every method runs under the store's lock.
 */
public final class Store {

    static final long CODE_TTL = 5 * 60 * 1000L;
    static final long TICKET_TTL = 30 * 60 * 1000L;
    static final long ORDER_TTL = 15 * 60 * 1000L;

    /** The public key the SDK encrypts passwords and real names with (raw RSA, Base64). */
    private static final String RSA_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs"
            + "9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+QCgGs52bFoYMtyi+xEQIDAQAB";

    private final SecureRandom random = new SecureRandom();
    private long clockOffset;

    final Map<String, Account> accounts = new HashMap<>();
    final Map<Long, String> guests = new HashMap<>();
    final Map<String, Ticket> tickets = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    final Set<String> mmtKeys = new HashSet<>();
    final Set<String> mmtChallenges = new HashSet<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> aliases = new HashMap<>();
    private final List<String> reports = new ArrayList<>();

    boolean guestQuotaFull;
    boolean loadConfigFails;
    boolean uploadFails;
    int uploadsRefused;
    boolean mmtRequired;
    boolean emailCaptchaOff;
    boolean identityRefused;
    int payNoticeAmount;

    /** One account. Texts are "" when unset; the identity is kept plain when known, else as cipher text. */
    static final class Account {
        final String uid;
        String name = "";
        String mobile = "";
        String safeMobile = "";
        String email = "";
        boolean emailVerified;
        String password = "";
        String tapKid;
        Long boundGuest;
        String realName;
        String identityCard;
        boolean identityCipher;
        final Set<String> tokens = new HashSet<>();
        final Set<String> grantedDevices = new HashSet<>();
        boolean dormant;
        boolean safeMobileRequired;
        boolean realNameRequired;
        boolean modifyRealNameRequired;
        boolean faceRequired;
        boolean faceBound;
        boolean deviceGrantRequired;

        Account(String uid) {
            this.uid = uid;
        }

        boolean hasIdentity() {
            return identityCard != null;
        }

        /** The real-name step the server asks for at login, "None" when there is none. */
        String realNameOperation() {
            if (realNameRequired && !hasIdentity()) {
                return "BindRealname";
            }
            if (modifyRealNameRequired) {
                return "ModifyRealname";
            }
            if (faceRequired) {
                return faceBound ? "VerifyRealperson" : "BindRealperson";
            }
            return "None";
        }

        /** Age from a plain 18-digit identity number; -1 when it is unknown. */
        int age(long now) {
            if (identityCipher || identityCard == null || !identityCard.matches("\\d{17}[\\dxX]")) {
                return -1;
            }
            try {
                Calendar birth = Calendar.getInstance();
                birth.setTime(new SimpleDateFormat("yyyyMMdd").parse(identityCard.substring(6, 14)));
                Calendar today = Calendar.getInstance();
                today.setTimeInMillis(now);
                int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                return today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
            } catch (java.text.ParseException e) {
                return -1;
            }
        }
    }

    /** An action ticket (or a device pre-grant, action "grant"): one account's leave for one action. */
    static final class Ticket {
        final String id;
        final String uid;
        final String action;
        final long expires;
        boolean verified;
        boolean used;
        boolean safeMobile;
        String device;
        String faceToken;

        Ticket(String id, String uid, String action, long expires) {
            this.id = id;
            this.uid = uid;
            this.action = action;
            this.expires = expires;
        }
    }

    /** A code sent by SMS or e-mail. */
    static final class Code {
        final String target;
        final String code;
        final long expires;

        Code(String target, String code, long expires) {
            this.target = target;
            this.code = code;
            this.expires = expires;
        }
    }

    /** A pay order; status 1 while unpaid, 900 paid, 901 timed out. */
    static final class Order {
        final String orderNo;
        final String uid;
        final int amount;
        final String title;
        final long created;
        int status = 1;

        Order(String orderNo, String uid, int amount, String title, long created) {
            this.orderNo = orderNo;
            this.uid = uid;
            this.amount = amount;
            this.title = title;
            this.created = created;
        }
    }

    // ---- for a test's own calls ----

    /**
     * Registers an account: login is a phone number (11 digits), an e-mail address (verified) or a
     * user name; the password is stored as the SDK sends it (RSA cipher text). Returns the uid.
     */
    public synchronized String addAccount(String login, String password) {
        Account account = newAccount();
        if (isMobile(login)) {
            account.mobile = login;
        } else if (login.contains("@")) {
            account.email = login;
            account.emailVerified = true;
        } else {
            account.name = login;
        }
        account.password = encrypt(password);
        return account.uid;
    }

    /** Gives an account a real name; an 18-digit identity number also gives its age. */
    public synchronized void setRealName(String uid, String realName, String identityCard) {
        Account account = account(uid);
        account.realName = realName;
        account.identityCard = identityCard;
        account.identityCipher = false;
    }

    /** Binds the TapTap user kid to an account. */
    public synchronized void bindTapTap(String uid, String kid) {
        account(uid).tapKid = kid;
    }

    /** The account must be reactivated before it logs in again. */
    public synchronized void setDormant(String uid) {
        account(uid).dormant = true;
    }

    /** Every token the account holds stops being valid (-210), as when it signed in elsewhere. */
    public synchronized void expireTokens(String uid) {
        account(uid).tokens.clear();
    }

    /** The account must bind a safe phone at its next login (when it has no phone). */
    public synchronized void requireSafeMobile(String uid) {
        account(uid).safeMobileRequired = true;
    }

    /** The account must bind a real name before it plays. */
    public synchronized void requireRealName(String uid) {
        account(uid).realNameRequired = true;
    }

    /** The account must change its real name. */
    public synchronized void requireModifyRealName(String uid) {
        account(uid).modifyRealNameRequired = true;
    }

    /** The account must pass a face check (bind one, or verify the one bound). */
    public synchronized void requireFaceCheck(String uid) {
        account(uid).faceRequired = true;
    }

    /** A device must be granted, by a code to the account's phone, before the account logs in on it. */
    public synchronized void requireDeviceGrant(String uid) {
        account(uid).deviceGrantRequired = true;
    }

    /** The devices (x-rpc-device_id) the account has granted. */
    public synchronized Set<String> grantedDevices(String uid) {
        return new HashSet<>(account(uid).grantedDevices);
    }

    /** A device without a guest gets none (-106). */
    public synchronized void setGuestQuotaFull(boolean full) {
        guestQuotaFull = full;
    }

    /** Orders of at least this amount (in fen) come with a spending reminder; 0 turns it off. */
    public synchronized void setPayNoticeAmount(int fen) {
        payNoticeAmount = fen;
    }

    /** loadConfig answers HTTP 503. */
    public synchronized void setLoadConfigFails(boolean fails) {
        loadConfigFails = fails;
    }

    /**
     * Calls that can be guarded by a man-machine check need one passed (a challenge from createMMT);
     * loadConfig then says disable_mmt false.
     */
    public synchronized void setManMachineCheck(boolean required) {
        mmtRequired = required;
    }

    /** loadConfig says enable_email_captcha false: an e-mail address registers without a code. */
    public synchronized void setEmailCaptchaOff(boolean off) {
        emailCaptchaOff = off;
    }

    /** The identity check turns every name and number down: bindRealName answers status 0, modifyRealName refuses. */
    public synchronized void setIdentityRefused(boolean refused) {
        identityRefused = refused;
    }

    /** The user pays the newest order; returns its order number (null when there is none). */
    public synchronized String markLastOrderPaid() {
        Order last = null;
        for (Order order : orders.values()) {
            last = order;
        }
        if (last == null) {
            return null;
        }
        last.status = 900;
        return last.orderNo;
    }

    /** Moves the server's clock on: codes, tickets and orders age by millis. */
    public synchronized void passTime(long millis) {
        clockOffset += millis;
    }

    /** The last code sent to a phone number or e-mail address, as its owner reads it; null when none. */
    public synchronized String lastCode(String to) {
        return lastCodes.get(to);
    }

    /** sdk/dataUpload answers HTTP 503 (each such answer is counted). */
    public synchronized void setUploadFails(boolean fails) {
        uploadFails = fails;
    }

    /** How many uploads were answered HTTP 503. */
    public synchronized int uploadsRefused() {
        return uploadsRefused;
    }

    /** The push alias bound to a registration id; null when none. */
    public synchronized String alias(String registrationId) {
        return aliases.get(registrationId);
    }

    /** The bodies uploaded to sdk/dataUpload, in order. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    // ---- for the routes ----

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    String digits(int count) {
        StringBuilder text = new StringBuilder();
        text.append(1 + random.nextInt(9));
        while (text.length() < count) {
            text.append(random.nextInt(10));
        }
        return text.toString();
    }

    String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, data));
    }

    static boolean isMobile(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    Account newAccount() {
        String uid;
        do {
            uid = digits(9);
        } while (accounts.containsKey(uid));
        Account account = new Account(uid);
        accounts.put(uid, account);
        return account;
    }

    private Account account(String uid) {
        Account account = accounts.get(uid);
        if (account == null) {
            throw new IllegalArgumentException("no account " + uid);
        }
        return account;
    }

    String issueToken(Account account) {
        String token = hex(16);
        account.tokens.add(token);
        return token;
    }

    /** The account of uid when token is one of its tokens, else null. */
    Account byToken(String uid, String token) {
        Account account = uid == null ? null : accounts.get(uid);
        return account != null && account.tokens.contains(token) ? account : null;
    }

    /** As byToken, but -210 when the token is not valid. */
    Account signedIn(String uid, String token) {
        Account account = byToken(uid, token);
        if (account == null) {
            throw new Refusal(-210, "登录已失效，请重新登录");
        }
        return account;
    }

    /** The account of a login name: its phone, e-mail address or user name. */
    Account byLogin(String login) {
        for (Account account : accounts.values()) {
            if (login.equals(account.mobile) || login.equalsIgnoreCase(account.email) || login.equals(account.name)) {
                return account;
            }
        }
        return null;
    }

    Account byKid(String kid) {
        for (Account account : accounts.values()) {
            if (kid.equals(account.tapKid)) {
                return account;
            }
        }
        return null;
    }

    Ticket issueTicket(String uid, String action) {
        Ticket ticket = new Ticket(hex(16), uid, action, now() + TICKET_TTL);
        tickets.put(ticket.id, ticket);
        return ticket;
    }

    /** A ticket that is still good for action; -276 for any other. */
    Ticket ticket(String id, String action) {
        Ticket ticket = id == null ? null : tickets.get(id);
        if (ticket == null || ticket.used || now() > ticket.expires
                || !action.equals(ticket.action)) {
            throw new Refusal(-276, "操作已过期，请重新验证");
        }
        return ticket;
    }

    /** Sends a new code to target (a phone number or an e-mail address), kept under key. */
    void sendCode(String key, String target) {
        String code = digits(6);
        codes.put(key, new Code(target, code, now() + CODE_TTL));
        lastCodes.put(target, code);
        System.out.println("[stand-in] " + (target.contains("@") ? "e-mail" : "SMS") + " code for " + target + ": " + code);
    }

    /** Takes the code kept under key when it matches, is fresh and (unless target is null) went to target. */
    void checkCode(String key, String code, String target) {
        Code sent = codes.get(key);
        if (sent == null || now() > sent.expires || !sent.code.equals(code)
                || (target != null && !target.equalsIgnoreCase(sent.target))) {
            throw new Refusal(SdkServer.WRONG_CODE, "验证码错误或已过期");
        }
        codes.remove(key);
    }

    /** Whether a man-machine result names a challenge or key that createMMT issued; it is then used up. */
    boolean passMmt(String key, String challenge) {
        if (key != null && mmtKeys.remove(key)) {
            return true;
        }
        return challenge != null && mmtChallenges.remove(challenge);
    }

    void report(String body) {
        reports.add(body);
    }

    /** The cipher text the SDK sends for text: raw RSA with its public key, Base64. */
    static String encrypt(String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(RSA_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    static String today(long now) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(now));
    }
}

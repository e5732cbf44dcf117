// Part of the stand-in server for the app's backend (stubs/server): the login and account module,
// the paths of the app's ILoginApi (com.alibaba.cloudmeeting.login) and the trusted-device
// removal done at logout. Sign-in stays plain: any mobile number is accepted, and the verify code
// the server "sends" (StubServer.lastCode) is the one it accepts. Passwords arrive encrypted with
// the app certificate's RSA public key (PKCS#1 v1.5, random padding) whose private key the
// project does not have: the server keeps them as they arrive and takes any well-formed
// ciphertext (whole 256-byte RSA blocks) as the password of an account that has one.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubserver.Store.Device;
import stubserver.Store.Tenant;
import stubserver.Store.User;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;
import stubserver.StubServer.Errors;

import static stubserver.StubServer.obj;

final class LoginApi {
    static final String ACCESS_CODE_KEY = "accessCode";
    // accountType: 1 mobile, 2 e-mail; verifyCodeBizType: 1 login, 2 register, 3 forgot / 4 change password.
    private static final int PHONE = 1, EMAIL = 2, BIZ_REGISTER = 2, BIZ_FORGET_PASSWD = 3, BIZ_MODIFY_PASSWD = 4;

    private final StubServer server;
    private final Store store;
    /** registerSession → mobile number waiting for a nickname. */
    private final Map<String, String> registerSessions = new ConcurrentHashMap<>();
    /** Access code of the H5 sign-in page → account; used once. */
    private final Map<String, String> accessCodes = new ConcurrentHashMap<>();
    /** UEM device id → OTP seed text. */
    private final Map<String, String> otpSeeds = new ConcurrentHashMap<>();

    LoginApi(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    void register() {
        server.api("/customer/user/send_verify_code", this::sendVerifyCode);
        server.api("/customer/user/check_verify_code", this::checkVerifyCode);
        server.api("/customer/user/reset_password", this::resetPassword);
        server.api("/customer/user/update_user_profile", this::updateUserProfile);
        server.api("/customer/user/mobile_register_login", this::mobileRegisterLogin);
        server.api("/customer/user/mobile_register", this::mobileRegister);
        server.api("/customer/user/email_register", this::emailRegister);
        server.api("/customer/user/password_login", this::passwordLogin);
        server.api("/device/deleteTrustDevice", this::deleteTrustDevice);
        server.api("/uem/otp/init", this::otpInit);
        server.api("/uem/instance/getByUniqueCode", this::apiGateInfo);
        server.api("/tenantInfo/getTenantUrlByCompanyCode", this::tenantLoginConfig);
        server.api("/tenantInfo/getDetailTenantInfoById", this::tenantDetail);
        server.api("/auth/login", this::authLogin);
        server.page("/h5/login", this::h5Login);
        server.page("/h5/login/callback", ex -> page(ex, 200, "Signed in", "You can go back to the app."));
        server.page("/h5/protocol", ex -> page(ex, 200, "User agreement", "The stand-in server keeps no data past its run."));
    }

    private JsonObject sendVerifyCode(Call c) throws ApiError {
        String account = c.require("account");
        User user = findUser(accountType(number(c, "accountType"), account), account);
        int biz = number(c, "verifyCodeBizType");
        if (biz == BIZ_REGISTER && user != null) throw new ApiError(Errors.ALREADY_REGISTERED, "Account already registered");
        if ((biz == BIZ_FORGET_PASSWD || biz == BIZ_MODIFY_PASSWD) && user == null) throw new ApiError(Errors.UNKNOWN_USER, "Account not registered");
        store.sendCode(account);
        return obj("data", true);
    }

    private JsonObject checkVerifyCode(Call c) throws ApiError {
        String account = c.require("account");
        accountType(number(c, "accountType"), account);
        verify(c, account);
        return obj("data", true);
    }

    private JsonObject resetPassword(Call c) throws ApiError {
        String account = c.require("account");
        User user = findUser(accountType(number(c, "accountType"), account), account);
        String password = password(c);
        if (user == null) throw new ApiError(Errors.UNKNOWN_USER, "Account not registered");
        verify(c, account);
        user.password = password;
        user.gmtModified = System.currentTimeMillis();
        store.useCode(account);
        return obj("data", true);
    }

    private JsonObject updateUserProfile(Call c) throws ApiError {
        User user = store.user(c.require("userId"));
        String nickname = c.require("nickname");
        if (user == null) throw new ApiError(Errors.UNKNOWN_USER, "No such user");
        if (c.device != null && c.device.user != user) throw new ApiError(Errors.BAD_VALUE, "Not your profile");
        user.nickName = nickname;
        user.gmtModified = System.currentTimeMillis();
        return obj("data", true);
    }

    private JsonObject deleteTrustDevice(Call c) throws ApiError {
        String account = c.require("account");
        String umid = c.require("deleteUmid");
        Device device = store.deviceByUmid(umid);
        if (device == null || !device.user.account.equals(account)) throw new ApiError(Errors.UNKNOWN_DEVICE, "No such trusted device");
        store.removeDevice(umid);
        return obj("umid", umid);
    }

    /** Known number: signs in. New number: asks for a nickname (isRegister, registerSession); then with both: registers and signs in. */
    private JsonObject mobileRegisterLogin(Call c) throws ApiError {
        String mobile = c.require("mobile");
        verify(c, mobile);
        Tenant tenant = tenant(c);
        User user = store.findUser(mobile, null, null, null);
        String session = c.field("registerSession");
        if (user == null && (session == null || session.isEmpty())) {
            session = Store.randomHex(16);
            registerSessions.put(session, mobile);
            return obj("isRegister", true, "registerSession", session);
        }
        if (user == null && !mobile.equals(registerSessions.get(session))) throw new ApiError(Errors.INVALID_SESSION, "Registration session is not valid");
        String nickname = user == null ? c.require("nickName") : null;
        PublicKey key = clientKey(c);
        if (user == null) {
            registerSessions.remove(session);
            user = newMobileUser(tenant, mobile, c.field("mobileArea"), nickname);
        }
        store.useCode(mobile);
        return loginData(user, c, key);
    }

    private JsonObject mobileRegister(Call c) throws ApiError {
        String mobile = c.require("mobile");
        String nickname = c.require("nickname");
        Tenant tenant = tenant(c);
        PublicKey key = clientKey(c);
        if (store.findUser(mobile, null, null, null) != null) throw new ApiError(Errors.ALREADY_REGISTERED, "Mobile number already registered");
        verify(c, mobile);
        User user = newMobileUser(tenant, mobile, c.field("mobileArea"), nickname);
        store.useCode(mobile);
        return loginData(user, c, key);
    }

    /** Registers an e-mail account (no device, no certificate: the app signs in afterwards with password_login). */
    private JsonObject emailRegister(Call c) throws ApiError {
        String email = c.require("email");
        accountType(EMAIL, email);
        String password = password(c);
        if (store.findUser(null, email, null, null) != null) throw new ApiError(Errors.ALREADY_REGISTERED, "E-mail already registered");
        verify(c, email);
        String nickname = c.field("nickname");
        User user = store.newUser(store.defaultTenant());
        user.email = email;
        user.userName = email;
        user.nickName = nickname == null || nickname.trim().isEmpty() ? email.substring(0, email.indexOf('@')) : nickname.trim();
        user.password = password;
        store.useCode(email);
        return obj("user", userInfo(user), "account", user.account, "tenantCode", user.tenant.code, "isRegister", false);
    }

    private JsonObject passwordLogin(Call c) throws ApiError {
        String account = c.require("account");
        String password = c.require("password");
        tenant(c);
        PublicKey key = clientKey(c);
        User user = store.findUser(account, account, null, null);
        if (user == null) throw new ApiError(Errors.UNKNOWN_USER, "Account not registered");
        // The ciphertext check sits beside equals because PKCS#1 v1.5 pads with random bytes, so
        // the same password encrypted twice gives two different ciphertexts. With no private key
        // here, the stub cannot decrypt and compare the password itself, as a server holding that
        // key could.
        if (user.password == null || !(password.equals(user.password) || isAppCertificateCiphertext(password))) {
            throw new ApiError(Errors.WRONG_PASSWORD, "Wrong account or password");
        }
        return loginData(user, c, key);
    }

    /** Sign-in with the access code the H5 sign-in page handed out (UEM / company flow). */
    private JsonObject authLogin(Call c) throws ApiError {
        String code = c.require("accessCode");
        PublicKey key = clientKey(c);
        User user = store.user(accessCodes.remove(code));
        if (user == null) throw new ApiError(Errors.INVALID_SESSION, "Access code is not valid or was used");
        String company = c.field("companyCode");
        if (company != null && !company.isEmpty() && !company.equalsIgnoreCase(user.tenant.code)) {
            throw new ApiError(Errors.UNKNOWN_TENANT, "Access code belongs to another company");
        }
        return loginData(user, c, key);
    }

    private JsonObject otpInit(Call c) throws ApiError {
        String deviceId = c.require("deviceId");
        String seed = Store.randomHex(20);
        otpSeeds.put(deviceId, seed);
        return obj("seed", Base64.getEncoder().encodeToString(seed.getBytes(StandardCharsets.UTF_8)), "serverTime", System.currentTimeMillis() / 1000);
    }

    /**
     * Hands out a new gateway app key and secret for the company (the gateway takes them from then
     * on), once otpCode is the device's soft-token code: the HOTP of the seed /uem/otp/init gave
     * it, counter serverTime/30 (now, one step either way). The secret goes AES/CBC/PKCS#7-encrypted
     * (zero IV) under the ASCII MD5 hex of the OTP code, as ApiGateConfigHelper decodes it.
     */
    private JsonObject apiGateInfo(Call c) throws ApiError {
        String uniqueCode = c.require("uniqueCode");
        String deviceId = c.require("deviceId");
        String otpCode = c.require("otpCode");
        String seed = otpSeeds.get(deviceId);
        if (seed == null) throw new ApiError(Errors.INVALID_SESSION, "No OTP seed for this device");
        long step = System.currentTimeMillis() / 1000 / 30;
        if (!otpCode.equals(hotp(seed, step - 1)) && !otpCode.equals(hotp(seed, step)) && !otpCode.equals(hotp(seed, step + 1))) {
            throw new ApiError(Errors.WRONG_CODE, "Wrong or expired OTP code");
        }
        Tenant tenant = store.tenantByCode(uniqueCode);
        if (tenant == null) tenant = store.tenantById(uniqueCode);
        if (tenant == null) throw new ApiError(Errors.UNKNOWN_TENANT, "Unknown company code");
        String appKey = Store.randomHex(16);
        String appSecret = Store.randomHex(16);
        server.gateway().addKey(appKey, appSecret);
        return obj("companyCode", tenant.code, "authDomain", "127.0.0.1:" + server.port(), "authAppKey", appKey,
                "authAppSecret", encryptSecret(appSecret, otpCode));
    }

    private JsonObject tenantLoginConfig(Call c) throws ApiError {
        Tenant t = store.tenantByCode(c.require("companyCode"));
        if (t == null) throw new ApiError(Errors.UNKNOWN_TENANT, "Unknown company code");
        String base = server.baseUrl();
        return obj("loginConfig", obj("redirectUrl", base + "h5/login/callback", "protocolUrl", base + "h5/protocol",
                "loginUrl", base + "h5/login?companyCode=" + t.code, "channelCode", t.channelCode, "accessCodeKey", ACCESS_CODE_KEY));
    }

    private JsonObject tenantDetail(Call c) throws ApiError {
        Tenant t = store.tenantById(c.require("tenantId"));
        if (t == null) throw new ApiError(Errors.UNKNOWN_TENANT, "Unknown tenant");
        return obj("tenant", obj("id", t.id, "type", 1, "isDeleted", 0, "name", t.name, "code", t.code, "channelCode", t.channelCode));
    }

    /** The company's sign-in page: a form for an account name; any name signs in and goes on to redirectUrl?accessCode=…. */
    private void h5Login(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.queryParams(ex.getRequestURI().getRawQuery());
        Tenant t = store.tenantByCode(q.containsKey("companyCode") ? q.get("companyCode") : "");
        String name = q.containsKey("account") ? q.get("account").trim() : "";
        if (t == null) {
            page(ex, 404, "Unknown company", "No company has this code.");
        } else if (name.isEmpty()) {
            page(ex, 200, "Sign in to " + t.name, "<form action=\"/h5/login\"><input type=\"hidden\" name=\"companyCode\" value=\""
                    + t.code + "\"><input name=\"account\"><button type=\"submit\">Sign in</button></form>");
        } else {
            User user = store.findUser(null, null, t, name);
            if (user == null) {
                user = store.newUser(t);
                user.userName = name;
                user.nickName = name;
            }
            String code = Store.randomHex(16);
            accessCodes.put(code, user.account);
            ex.getResponseHeaders().set("Location", server.baseUrl() + "h5/login/callback?" + ACCESS_CODE_KEY + "=" + code);
            StubServer.send(ex, 302, "text/html; charset=utf-8", "");
        }
    }

    /** LoginData: the user, the device (umid) and its certificate chain; remembers the "key" the app will send from now on. */
    private JsonObject loginData(User user, Call c, PublicKey key) throws ApiError {
        Device d = store.device(user, c.require("deviceToken"));
        long now = System.currentTimeMillis();
        d.mac = c.field("mac");
        d.deviceName = c.field("computerName");
        d.osType = c.field("osType");
        d.osVersion = c.field("osVersion");
        d.publicKey = key;
        d.certSerial = new BigInteger(63, Store.RANDOM).add(BigInteger.ONE);
        d.heartbeatTime = now;
        // As the app's NetworkSignaturer.getKey: SHA-256 hex of "tenantCode_account_umid".
        d.key = Certs.sha256Hex(user.tenant.code + "_" + user.account + "_" + d.umid);
        user.token = Store.randomHex(16);
        user.gmtLastLogin = now;
        return obj("user", userInfo(user), "account", user.account, "tenantCode", user.tenant.code,
                "clientCertChain", Certs.chain(key, user.account, d.certSerial), "isRegister", false, "umid", d.umid,
                "certSerialNo", d.certSerial.toString(16), "certIssueCN", Certs.ISSUER_CN);
    }

    /** ThanosUserInfo. */
    private static JsonObject userInfo(User u) {
        return obj("gmtCreate", u.gmtCreate, "gmtModified", u.gmtModified, "gmtLastLogin", u.gmtLastLogin, "isDeleted", 0,
                "companyId", u.tenant.id, "companyName", u.tenant.name, "accountType", u.email != null ? "2" : "1",
                "channelCode", u.tenant.channelCode, "channelUserId", u.account, "userName", u.userName, "nickName", u.nickName,
                "mobile", u.mobile, "mobileArea", u.mobileArea, "mobileAreaCode", u.mobileArea == null ? null : u.mobileArea.replace("+", ""),
                "email", u.email, "token", u.token);
    }

    private User newMobileUser(Tenant tenant, String mobile, String area, String nickname) {
        User user = store.newUser(tenant);
        user.mobile = mobile;
        user.mobileArea = area;
        user.userName = mobile;
        user.nickName = nickname;
        return user;
    }

    private User findUser(int type, String account) {
        return type == EMAIL ? store.findUser(null, account, null, null) : store.findUser(account, null, null, null);
    }

    private void verify(Call c, String to) throws ApiError {
        if (!store.codeMatches(to, c.require("verifyCode"))) throw new ApiError(Errors.WRONG_CODE, "Wrong or expired verify code");
    }

    /** The company named by companyCode; the app's own company (tenant 1) when none is named. */
    private Tenant tenant(Call c) throws ApiError {
        String code = c.field("companyCode");
        if (code == null || code.isEmpty()) return store.defaultTenant();
        Tenant t = store.tenantByCode(code);
        if (t == null) throw new ApiError(Errors.UNKNOWN_TENANT, "Unknown company code");
        return t;
    }

    private static PublicKey clientKey(Call c) throws ApiError {
        PublicKey key = Certs.parsePublicKey(c.require("clientPublicKey"));
        if (key == null) throw new ApiError(Errors.BAD_VALUE, "clientPublicKey is no RSA public key");
        return key;
    }

    private static String password(Call c) throws ApiError {
        String password = c.require("password");
        if (!isAppCertificateCiphertext(password)) throw new ApiError(Errors.BAD_VALUE, "Password is not encrypted with the app certificate");
        return password;
    }

    private static boolean isAppCertificateCiphertext(String text) {
        try {
            // Only the decoded length is tested, and nothing is decrypted: 256 or 512 bytes of any
            // content pass, while 255 bytes or an empty string do not. Malformed Base64 gives
            // false rather than an error.
            int n = Base64.getDecoder().decode(text).length;
            return n > 0 && n % 256 == 0;
        } catch (IllegalArgumentException e) { return false; }
    }

    private static int accountType(Call c, String account) throws ApiError { return accountType(number(c, "accountType"), account); }

    private static int accountType(int type, String account) throws ApiError {
        if (type == EMAIL && !account.matches("[^@\\s]+@[^@\\s]+")) throw new ApiError(Errors.BAD_VALUE, "Not an e-mail address");
        if (type == PHONE && !account.matches("[0-9]{3,20}")) throw new ApiError(Errors.BAD_VALUE, "Not a mobile number");
        if (type != PHONE && type != EMAIL) throw new ApiError(Errors.BAD_VALUE, "Unknown account type");
        return type;
    }

    private static int number(Call c, String name) throws ApiError {
        try {
            return Integer.parseInt(c.require(name));
        } catch (NumberFormatException e) { throw new ApiError(Errors.BAD_VALUE, "Not a number: " + name); }
    }

    /** HOTP (RFC 4226): HMAC-SHA1 keyed with the seed text's UTF-8 bytes over the 8-byte big-endian counter, 6 digits. */
    static String hotp(String seed, long counter) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format(Locale.ROOT, "%06d", bin % 1000000);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String encryptSecret(String secret, String otpCode) {
        try {
            byte[] key = Certs.hex(Certs.digest("MD5", otpCode)).getBytes(StandardCharsets.US_ASCII);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(secret.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static void page(HttpExchange ex, int status, String title, String bodyHtml) throws IOException {
        StubServer.send(ex, status, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + bodyHtml + "</body></html>");
    }
}

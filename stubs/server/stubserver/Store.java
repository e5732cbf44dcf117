// Part of the stand-in server for the app's backend (stubs/server): the in-memory state every
// module works on. Tenants (companies), users, signed-in devices (each with the public key the
// server certified), and the verify codes "sent" by SMS or e-mail.
package stubserver;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {
    static final long CODE_LIFETIME_MILLIS = 10 * 60 * 1000L;
    static final SecureRandom RANDOM = new SecureRandom();

    public static final class Tenant {
        public volatile String id, code, name, channelCode = "stub";
    }

    public static final class User {
        /** password: as it arrived (encrypted with the app certificate); token: of the last sign-in. */
        public volatile String account, mobile, mobileArea, email, userName, nickName, password, token;
        public volatile Tenant tenant;
        public volatile long gmtCreate = System.currentTimeMillis(), gmtModified = gmtCreate, gmtLastLogin;
    }

    public static final class Device {
        /** key: what the app sends as header "key" once signed in on this device. */
        public volatile String umid, deviceToken, mac, deviceName, osType, osVersion, key;
        public volatile User user;
        public volatile PublicKey publicKey;
        public volatile BigInteger certSerial;
        public volatile long createTime = System.currentTimeMillis(), heartbeatTime;
    }

    private final Map<String, Tenant> tenants = new ConcurrentHashMap<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** Phone number or address (lower case) → {code, time sent}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final AtomicLong nextAccount = new AtomicLong(100001);
    private final AtomicLong nextTenant = new AtomicLong(1);

    Store() {
        // Tenant "1": the company the app names by its SecurityGuard extra data "api_companycode".
        addTenant(Gateway.extraData("api_companycode"), "Stub Company");
    }

    public Tenant addTenant(String code, String name) {
        Tenant t = new Tenant();
        t.id = String.valueOf(nextTenant.getAndIncrement());
        t.code = code;
        t.name = name;
        tenants.put(t.id, t);
        return t;
    }

    public Tenant defaultTenant() { return tenants.get("1"); }
    public Tenant tenantById(String id) { return id == null ? null : tenants.get(id); }

    public Tenant tenantByCode(String code) {
        for (Tenant t : tenants.values()) {
            if (t.code.equalsIgnoreCase(code)) return t;
        }
        return null;
    }

    public User newUser(Tenant tenant) {
        User u = new User();
        u.account = String.valueOf(nextAccount.getAndIncrement());
        u.tenant = tenant;
        users.put(u.account, u);
        return u;
    }

    public User user(String account) { return account == null ? null : users.get(account); }

    /** By mobile number, e-mail address (any case), or user name within a tenant (tenant non-null). */
    public User findUser(String mobile, String email, Tenant tenant, String userName) {
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile) || email != null && email.equalsIgnoreCase(u.email)
                    || tenant == u.tenant && userName != null && userName.equals(u.userName)) return u;
        }
        return null;
    }

    /** The user's device with that device token, made on the first sign-in from it. */
    public Device device(User user, String deviceToken) {
        for (Device d : devices.values()) {
            if (d.user == user && d.deviceToken.equals(deviceToken)) return d;
        }
        Device d = new Device();
        d.umid = randomHex(8);
        d.user = user;
        d.deviceToken = deviceToken;
        devices.put(d.umid, d);
        return d;
    }

    public Device deviceByUmid(String umid) { return umid == null ? null : devices.get(umid); }

    public Device deviceByKey(String key) {
        for (Device d : devices.values()) {
            if (key.equals(d.key)) return d;
        }
        return null;
    }

    public boolean removeDevice(String umid) { return devices.remove(umid) != null; }

    /** "Sends" a new 6-digit code to a phone number or mailbox and returns it. */
    public String sendCode(String to) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        codes.put(to.toLowerCase(Locale.ROOT), new String[]{code, String.valueOf(System.currentTimeMillis())});
        return code;
    }

    public String lastCode(String to) {
        String[] sent = codes.get(to.toLowerCase(Locale.ROOT));
        return sent == null ? null : sent[0];
    }

    /** True when the code is the last one sent there and has not expired or been used. */
    public boolean codeMatches(String to, String code) {
        String[] sent = codes.get(to.toLowerCase(Locale.ROOT));
        return sent != null && sent[0].equals(code) && System.currentTimeMillis() - Long.parseLong(sent[1]) < CODE_LIFETIME_MILLIS;
    }

    public void useCode(String to) { codes.remove(to.toLowerCase(Locale.ROOT)); }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Certs.hex(b);
    }
}

/*
 * Stands in for the account server's account paths: email sign-up and login, logout, withdrawal,
 * password check / change / reset mail, adding an email to an account, the profile, friends, user
 * search, invited count and the customer-service page. Accounts and tokens are kept in memory.
 * Part of PlatformServer.
 */
package server;

import static server.PlatformServer.fail;
import static server.PlatformServer.json;
import static server.PlatformServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Each route resolves its caller from the second semicolon-separated field of the Authorization
 * header, looked up in tokens. That field is empty when the header is missing, so such a request
 * matches no token. Join and login hand out a fresh random access token for the Login; the refresh
 * token they return is stored nowhere. Withdrawing marks the account and drops every token of any
 * of its logins. New user keys are 100001 plus the number of accounts, so the first account gets
 * 100001.
 */
public final class AccountRoutes {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** One user account. */
    public static final class Account {
        public final String userKey, nickname;
        public volatile boolean withdrawn;
        /** Friends by user key, with their status (0 after /friends/add). */
        public final Map<String, Integer> friends = new ConcurrentHashMap<>();

        Account(String userKey, String nickname) {
            this.userKey = userKey;
            this.nickname = nickname;
        }
    }

    /** An email login of an account; an email added through /enroll stays uncertified (no certification mail here). */
    public static final class Login {
        public final Account account;
        public final String email;
        public final boolean certified;
        public volatile String password;

        Login(Account account, String email, String password, boolean certified) {
            this.account = account;
            this.email = email;
            this.password = password;
            this.certified = certified;
        }
    }

    /** Email logins by email; accounts by user key; the login of each access token. Empty after a reset. */
    public static final Map<String, Login> logins = new ConcurrentHashMap<>();
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public static final Map<String, Login> tokens = new ConcurrentHashMap<>();
    /** Temporary-password mails sent, by email. */
    public static final Map<String, Integer> mailsSent = new ConcurrentHashMap<>();

    private AccountRoutes() {
    }

    static void register(PlatformServer s) {
        s.onReset(() -> {
            logins.clear();
            accounts.clear();
            tokens.clear();
            mailsSent.clear();
        });
        s.route("/v2/account/join", req -> {
            String email = req.param("email");
            if (!EMAIL.matcher(email).matches()) return fail(-115, "INVALID_EMAIL");
            if (logins.containsKey(email)) return fail(-113, "DUPLICATE_EMAIL");
            if (!validPassword(req.param("password"))) return fail(-124, "INVALID_PASSWORD");
            Account account = new Account(String.valueOf(100001 + accounts.size()), email.substring(0, email.indexOf('@')));
            accounts.put(account.userKey, account);
            Login login = new Login(account, email, req.param("password"), true);
            logins.put(email, login);
            return issue(login);
        });
        s.route("/v2/account/login", req -> {
            Login login = logins.get(req.param("email"));
            if (login == null) return fail(-100, "EMAIL_NOT_FOUND");
            if (login.account.withdrawn) return fail(-127, "WITHDRAWN_ACCOUNT");
            if (!login.password.equals(req.param("password"))) return fail(-101, "WRONG_PASSWORD");
            return issue(login);
        });
        s.route("/v2/account/logout", req -> {
            Login login = tokens.remove(accessToken(req));
            return login == null ? fail(1005, "INVALID_TOKEN") : ok(json());
        });
        s.route("/v2/account/withdraw", req -> {
            Login login = login(req);
            if (login == null) return fail(1005, "INVALID_TOKEN");
            login.account.withdrawn = true;
            tokens.values().removeIf(l -> l.account == login.account);
            return ok(json());
        });
        s.route("/v2/account/password/check", req -> {
            Login login = login(req);
            if (login == null) return fail(1005, "INVALID_TOKEN");
            return login.password.equals(req.param("password")) ? ok(json()) : fail(-114, "WRONG_PASSWORD");
        });
        s.route("/v2/account/password/edit", req -> {
            Login login = login(req);
            if (login == null) return fail(1005, "INVALID_TOKEN");
            if (!validPassword(req.param("password"))) return fail(-124, "INVALID_PASSWORD");
            login.password = req.param("password");
            return ok(json());
        });
        s.route("/v2/account/password/find", req -> {
            String email = req.param("email");
            if (!EMAIL.matcher(email).matches()) return fail(-115, "INVALID_EMAIL");
            Login login = logins.get(email);
            if (login == null) return fail(-100, "EMAIL_NOT_FOUND");
            if (login.account.withdrawn) return fail(-127, "WITHDRAWN_ACCOUNT");
            if (!login.certified) return fail(-141, "EMAIL_NOT_CERTIFIED");
            mailsSent.merge(email, 1, Integer::sum);
            return ok(json());
        });
        s.route("/v2/account/enroll", req -> {
            Login login = login(req);
            if (login == null) return fail(1005, "INVALID_TOKEN");
            String email = req.param("email");
            if (!EMAIL.matcher(email).matches()) return fail(-115, "INVALID_EMAIL");
            if (logins.containsKey(email)) return fail(-137, "DUPLICATE_EMAIL");
            if (!validPassword(req.param("password"))) return fail(-124, "INVALID_PASSWORD");
            logins.put(email, new Login(login.account, email, req.param("password"), false));
            return ok(json());
        });
        s.route("/v2/account/profile", req -> {
            Login login = login(req);
            if (login == null) return fail(1005, "INVALID_TOKEN");
            return ok(profile(login.account));
        });
        s.route("/v2/account/friends", req -> {
            Login login = login(req);
            if (login == null) return fail(1005, "INVALID_TOKEN");
            JSONArray friends = new JSONArray();
            for (Map.Entry<String, Integer> friend : login.account.friends.entrySet()) {
                friends.put(user(accounts.get(friend.getKey())).put("status", friend.getValue()));
            }
            return ok(json("friends", friends));
        });
        s.route("/v2/account/friends/add", req -> {
            Login login = login(req);
            if (login == null) return fail(1005, "INVALID_TOKEN");
            Account friend = accounts.get(req.param("f_userkey"));
            if (friend == null || friend.withdrawn || friend == login.account) return fail(1007, "USER_NOT_FOUND");
            login.account.friends.putIfAbsent(friend.userKey, 0);
            return ok(json());
        });
        s.route("/v2/account/friends/status", req -> {
            Login login = login(req);
            if (login == null) return fail(1005, "INVALID_TOKEN");
            if (!login.account.friends.containsKey(req.param("f_userkey"))) return fail(1007, "USER_NOT_FOUND");
            login.account.friends.put(req.param("f_userkey"), req.params.optInt("f_status"));
            return ok(json());
        });
        s.route("/v2/account/users/search", req -> {
            if (login(req) == null) return fail(1005, "INVALID_TOKEN");
            JSONArray users = new JSONArray();
            for (Account account : accounts.values()) {
                if (!account.withdrawn && !req.param("nickname").isEmpty() && account.nickname.contains(req.param("nickname"))) users.put(user(account));
            }
            return ok(json("users", users));
        });
        // Invited: the other accounts that added this user as a friend.
        s.route("/v2/account/invited/count", req -> {
            Login login = login(req);
            if (login == null) return fail(1005, "INVALID_TOKEN");
            return ok(json("count", accounts.values().stream().filter(a -> a.friends.containsKey(login.account.userKey)).count()));
        });
        s.route("/v2/account/customer/url", req -> {
            Login login = login(req);
            return ok(json("url", "https://account.platform.example/customer?userkey=" + (login == null ? "" : login.account.userKey)
                    + "&character_id=" + req.param("character_id") + "&server_id=" + req.param("server_id")));
        });
    }

    private static JSONObject issue(Login login) throws Exception {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.put(access, login);
        return ok(json("userkey", login.account.userKey, "access_token", access, "refresh_token", refresh,
                "profile", profile(login.account)));
    }

    private static JSONObject profile(Account account) {
        JSONArray services = new JSONArray();
        for (Login login : logins.values()) {
            if (login.account == account) services.put(json("service_type", "joyple", "service_id", login.email, "is_connected", 1));
        }
        return json("user_info", user(account), "services", services);
    }

    private static JSONObject user(Account account) {
        return json("userkey", account.userKey);
    }

    private static boolean validPassword(String password) {
        return password.length() >= 6 && password.length() <= 20;
    }

    /** Authorization: client secret;access token;refresh token;... (Request.createAuthorizationHeaderValues) */
    private static String accessToken(PlatformServer.Request req) {
        return (String.valueOf(req.header("Authorization")) + ";;").split(";", -1)[1];
    }

    private static Login login(PlatformServer.Request req) {
        return tokens.get(accessToken(req));
    }
}

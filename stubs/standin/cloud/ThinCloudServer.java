// Stand-in for the ThinCloud cloud (accounts, sign-in, verification codes, user files, devices, device commands)
// and for the firmware file server (Env.FIRMWARE_URL): one HTTP server on 127.0.0.1 (OkHttp's MockWebServer with a
// Dispatcher) keeping its state in memory. Its REST paths are the stand-in SDK's APISpec. Errors are answered as
// {"error", "statusCode", "message"} with a message of the form "<Exception>: <text>".
//
// start() (idempotent, JVM-wide) returns the base URL and sets the system properties thincloud.url and
// firmware.url; lastCode(email) reads the last code mailed to an account; addFirmware(...) publishes a firmware
// file in a firmware list; addCommand(...) queues a voice-assistant command on a device, command(...) reads it back;
// requestCount() counts the requests had so far.
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class ThinCloudServer extends Dispatcher {
    /** Wrong passwords in a row after which sign-in is refused until the password is reset. */
    private static final int MAX_FAILED_SIGN_INS = 5;
    /** Codes mailed to one account (sign-up, resend, forgot password) before further requests are refused. */
    private static final int MAX_CODES = 5;

    private static ThinCloudServer instance;

    private final MockWebServer server = new MockWebServer();
    private final String baseUrl;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();          // access token -> userId (kept when the user is deleted: 404)
    private final Map<String, String> clients = new HashMap<>();         // clientId -> userId
    private final Map<String, String> lastCodes = new HashMap<>();       // email -> last code mailed
    private final Map<String, Map<String, String>> files = new HashMap<>(); // userId -> file name -> content
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();  // deviceId -> device
    private final Map<String, String> deviceOwners = new HashMap<>();       // deviceId -> userId
    private final Map<String, Map<String, JsonObject>> commands = new HashMap<>(); // deviceId -> commandId -> command
    private final Map<String, JsonObject> firmwareLists = new HashMap<>();
    private final Map<String, byte[]> firmwareFiles = new HashMap<>();

    private static final class Account {
        String userId;
        String email;
        String password;
        String name;
        JsonObject custom = new JsonObject();
        boolean confirmed;
        String code;
        int codesSent;
        int failedSignIns;
    }

    private ThinCloudServer() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        baseUrl = server.url("/").toString();
        for (String list : new String[]{"mesh.txt", "google.txt", "firmware.txt"}) {
            firmwareLists.put(list, new JsonObject());
        }
    }

    /** Starts the server once per JVM; returns its base URL and points thincloud.url and firmware.url at it. */
    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new ThinCloudServer();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the cloud stand-in", e);
            }
        }
        System.setProperty("thincloud.url", instance.baseUrl);
        System.setProperty("firmware.url", instance.baseUrl + "firmware/");
        return instance.baseUrl;
    }

    /** Base URL of the firmware lists and files. */
    public static String firmwareUrl() {
        return start() + "firmware/";
    }

    /** The last verification or password-reset code mailed to this e-mail address, or null. */
    public static String lastCode(String email) {
        start();
        synchronized (instance) {
            return instance.lastCodes.get(email.toLowerCase(Locale.ROOT));
        }
    }

    /** How many requests the cloud and the firmware server have had so far. */
    public static int requestCount() {
        start();
        return instance.server.getRequestCount();
    }

    /**
     * Publishes a firmware file and lists it in a firmware list ("mesh.txt", "google.txt" or "firmware.txt") as
     * {"model": {"fwFile": url, "version": version, "deviceTypeId": deviceTypeId}}; returns the file's URL.
     */
    public static String addFirmware(String list, String model, String version, String deviceTypeId, String fileName, byte[] data) {
        String url = firmwareUrl() + "files/" + fileName;
        synchronized (instance) {
            JsonObject entry = new JsonObject();
            entry.addProperty("fwFile", url);
            entry.addProperty("version", version);
            entry.addProperty("deviceTypeId", deviceTypeId);
            instance.firmwareLists.computeIfAbsent(list, k -> new JsonObject()).add(model, entry);
            instance.firmwareFiles.put(fileName, data);
        }
        return url;
    }

    /** Queues a command (as a voice assistant does) on a device, in state PENDING; returns its commandId. */
    public static String addCommand(String deviceId, String name, String requestJson) {
        start();
        synchronized (instance) {
            JsonObject command = new JsonObject();
            String commandId = UUID.randomUUID().toString();
            command.addProperty("commandId", commandId);
            command.addProperty("deviceId", deviceId);
            command.addProperty("name", name);
            command.addProperty("state", "PENDING");
            command.add("request", JsonParser.parseString(requestJson));
            instance.commands.computeIfAbsent(deviceId, k -> new LinkedHashMap<>()).put(commandId, command);
            return commandId;
        }
    }

    /** A device's command as the cloud holds it (state PENDING, ACK or COMPLETED, and the reply's response), or null. */
    public static String command(String deviceId, String commandId) {
        start();
        synchronized (instance) {
            JsonObject command = instance.commands.getOrDefault(deviceId, new HashMap<>()).get(commandId);
            return command == null ? null : command.toString();
        }
    }

    public static void main(String[] args) {
        System.out.println("ThinCloud stand-in at " + start() + ", firmware at " + firmwareUrl());
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        String query = "";
        int q = path.indexOf('?');
        if (q >= 0) {
            query = path.substring(q + 1);
            path = path.substring(0, q);
        }
        String[] p = path.substring(1).split("/");
        String method = request.getMethod();
        String body = request.getBody().readUtf8();
        try {
            if (p[0].equals("firmware")) {
                return firmware(p);
            }
            if (p.length < 2 || !p[0].equals("v1")) {
                return error(404, "NotFoundException", "No such resource");
            }
            JsonObject json = object(body);
            switch (method + " " + String.join("/", java.util.Arrays.copyOfRange(p, 1, Math.min(p.length, 4)))) {
                case "POST tokens": return signIn(json);
                case "POST users": return createUser(json);
                case "POST users/verification": return verify(json);
                case "POST users/verification/resend": return resendCode(json);
                case "POST users/password_reset": return forgotPassword(json);
                case "POST users/password_reset/verification": return resetPassword(json);
                default:
            }
            // everything else is on behalf of a signed-in user
            String userId = tokens.get(bearer(request.getHeader("Authorization")));
            if (userId == null) {
                return error(401, "NotAuthorizedException", "Invalid Access Token");
            }
            Account account = accountsById.get(userId);
            if (account == null) {
                return error(404, "UserNotFoundException", "User does not exist.");
            }
            switch (p[1]) {
                case "users": return users(method, p, body, json, account);
                case "devices": return devices(method, p, query, json, account);
                case "clients": return clients(method, p, account);
                default: return error(404, "NotFoundException", "No such resource");
            }
        } catch (RuntimeException e) {
            return error(400, "InvalidParameterException", String.valueOf(e.getMessage()));
        }
    }

    // --- accounts ---

    private MockResponse signIn(JsonObject json) {
        Account account = accountsByEmail.get(lower(str(json, "username")));
        if (account == null) {
            return error(401, "NotAuthorizedException", "Incorrect username or password.");
        }
        if (account.failedSignIns >= MAX_FAILED_SIGN_INS) {
            return error(401, "NotAuthorizedException", "Password attempts exceeded");
        }
        if (!account.password.equals(str(json, "password"))) {
            account.failedSignIns++;
            return error(401, "NotAuthorizedException", "Incorrect username or password.");
        }
        if (!account.confirmed) {
            return error(400, "UserNotConfirmedException", "User is not confirmed.");
        }
        account.failedSignIns = 0;
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.userId);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("refresh_token", UUID.randomUUID().toString());
        answer.addProperty("id_token", account.userId);
        answer.addProperty("token_type", "Bearer");
        // Tokens issued here stay valid for as long as the server runs, although expires_in
        // reports 3600 seconds; an OAuth bearer token lapses after that time. The refresh_token is
        // never stored, so no request to this server can use it.
        answer.addProperty("expires_in", 3600);
        return json(200, answer);
    }

    private MockResponse createUser(JsonObject json) {
        String email = lower(str(json, "email"));
        String password = str(json, "password");
        if (email.isEmpty() || password == null || password.isEmpty()) {
            return error(400, "InvalidParameterException", "email and password are required");
        }
        if (accountsByEmail.containsKey(email)) {
            return error(400, "UsernameExistsException", "An account with the given email already exists.");
        }
        Account account = new Account();
        account.userId = UUID.randomUUID().toString();
        account.email = email;
        account.password = password;
        accountsByEmail.put(email, account);
        accountsById.put(account.userId, account);
        mailCode(account);
        return json(201, user(account));
    }

    private MockResponse verify(JsonObject json) {
        Account account = accountsByEmail.get(lower(str(json, "username")));
        if (account == null) {
            return error(401, "UserNotFoundException", "Username/client id combination not found.");
        }
        if (account.confirmed) {
            return error(400, "NotAuthorizedException", "User cannot be confirmed. Current status is CONFIRMED");
        }
        if (account.code == null || !account.code.equals(str(json, "confirmationCode"))) {
            return error(400, "CodeMismatchException", "Invalid verification code provided, please try again.");
        }
        account.confirmed = true;
        account.code = null;
        account.codesSent = 0;
        return empty();
    }

    private MockResponse resendCode(JsonObject json) {
        Account account = accountsByEmail.get(lower(str(json, "username")));
        if (account == null) {
            return error(400, "UserNotFoundException", "Username/client id combination not found.");
        }
        if (account.confirmed) {
            return error(400, "InvalidParameterException", "User is already confirmed.");
        }
        return account.codesSent >= MAX_CODES ? limitExceeded() : mailCode(account);
    }

    private MockResponse forgotPassword(JsonObject json) {
        Account account = accountsByEmail.get(lower(str(json, "username")));
        if (account == null) {
            return error(400, "UserNotFoundException", "Username/client id combination not found.");
        }
        if (!account.confirmed) {
            return error(400, "InvalidParameterException",
                    "Cannot reset password for the user as there is no registered/verified email or phone_number");
        }
        return account.codesSent >= MAX_CODES ? limitExceeded() : mailCode(account);
    }

    private MockResponse resetPassword(JsonObject json) {
        Account account = accountsByEmail.get(lower(str(json, "username")));
        if (account == null) {
            return error(401, "UserNotFoundException", "Username/client id combination not found.");
        }
        if (account.code == null || !account.code.equals(str(json, "confirmationCode"))) {
            return error(400, "CodeMismatchException", "Invalid verification code provided, please try again.");
        }
        String password = str(json, "password");
        if (password == null || password.isEmpty()) {
            return error(400, "InvalidPasswordException", "Password does not conform to policy");
        }
        account.password = password;
        account.code = null;
        account.codesSent = 0;
        account.failedSignIns = 0;
        return empty();
    }

    private MockResponse mailCode(Account account) {
        account.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        account.codesSent++;
        lastCodes.put(account.email, account.code);
        System.out.println("ThinCloud stand-in: code for " + account.email + ": " + account.code);
        return empty();
    }

    private MockResponse limitExceeded() {
        return error(400, "LimitExceededException", "Attempt limit exceeded, please try after some time.");
    }

    private MockResponse users(String method, String[] p, String body, JsonObject json, Account account) {
        if (p.length == 3 && p[2].equals("@me") && method.equals("GET")) {
            return json(200, user(account));
        }
        if (p.length == 5 && p[2].equals("@me") && p[3].equals("files")) {
            Map<String, String> own = files.computeIfAbsent(account.userId, k -> new HashMap<>());
            if (method.equals("PUT")) {
                own.put(p[4], body);
                return empty();
            }
            String file = own.get(p[4]);
            return file == null ? error(404, "NotFoundException", "File not found")
                    : new MockResponse().setHeader("Content-Type", "application/json").setBody(file);
        }
        if (p.length != 3 || !(p[2].equals("@me") || p[2].equals(account.userId))) {
            return error(404, "UserNotFoundException", "User does not exist.");
        }
        if (method.equals("PUT")) {
            String email = lower(str(json, "email"));
            if (!email.isEmpty() && !email.equals(account.email)) {
                if (accountsByEmail.containsKey(email)) {
                    return error(400, "AliasExistsException", "An account with the given email already exists.");
                }
                accountsByEmail.remove(account.email);
                account.email = email;
                accountsByEmail.put(email, account);
            }
            if (json.has("name")) {
                account.name = str(json, "name");
            }
            if (json.has("custom")) {
                for (Map.Entry<String, JsonElement> field : json.getAsJsonObject("custom").entrySet()) {
                    account.custom.add(field.getKey(), field.getValue());
                }
            }
            return json(200, user(account));
        }
        if (method.equals("DELETE")) {
            accountsByEmail.remove(account.email);
            accountsById.remove(account.userId);
            files.remove(account.userId);
            clients.values().removeIf(account.userId::equals);
            deviceOwners.entrySet().removeIf(owner -> {
                if (!owner.getValue().equals(account.userId)) {
                    return false;
                }
                devices.remove(owner.getKey());
                commands.remove(owner.getKey());
                return true;
            });
            return empty();
        }
        return error(405, "InvalidParameterException", "Method not allowed");
    }

    private JsonObject user(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", account.userId);
        user.addProperty("email", account.email);
        if (account.name != null) {
            user.addProperty("name", account.name);
        }
        user.add("custom", account.custom.deepCopy());
        return user;
    }

    // --- devices and their commands ---

    private MockResponse devices(String method, String[] p, String query, JsonObject json, Account account) {
        if (p.length == 2) {
            if (method.equals("POST")) {
                JsonObject device = new JsonObject();
                String deviceId = UUID.randomUUID().toString();
                device.addProperty("deviceId", deviceId);
                device.addProperty("devicetypeId", str(json, "devicetypeId"));
                device.addProperty("physicalId", str(json, "physicalId"));
                device.add("custom", json.has("custom") ? json.getAsJsonObject("custom") : new JsonObject());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                device.addProperty("createdAt", format.format(new Date()));
                devices.put(deviceId, device);
                deviceOwners.put(deviceId, account.userId);
                return json(201, device);
            }
            JsonArray own = new JsonArray();
            for (Map.Entry<String, JsonObject> device : devices.entrySet()) {
                if (account.userId.equals(deviceOwners.get(device.getKey()))) {
                    own.add(device.getValue());
                }
            }
            return json(200, own);
        }
        String deviceId = p[2];
        JsonObject device = devices.get(deviceId);
        if (device == null || !account.userId.equals(deviceOwners.get(deviceId))) {
            return error(404, "NotFoundException", "Device not found");
        }
        if (p.length == 3) {
            switch (method) {
                case "GET":
                    return json(200, device);
                case "PUT":
                    if (json.has("custom")) {
                        for (Map.Entry<String, JsonElement> field : json.getAsJsonObject("custom").entrySet()) {
                            device.getAsJsonObject("custom").add(field.getKey(), field.getValue());
                        }
                    }
                    return json(200, device);
                case "DELETE":
                    devices.remove(deviceId);
                    deviceOwners.remove(deviceId);
                    commands.remove(deviceId);
                    return empty();
                default:
                    return error(405, "InvalidParameterException", "Method not allowed");
            }
        }
        Map<String, JsonObject> queued = commands.computeIfAbsent(deviceId, k -> new LinkedHashMap<>());
        if (p.length == 4 && p[3].equals("commands") && method.equals("GET")) {
            String state = query.startsWith("state=") ? query.substring(6) : null;
            JsonArray list = new JsonArray();
            for (JsonObject command : queued.values()) {
                if (state == null || command.get("state").getAsString().equalsIgnoreCase(state)) {
                    list.add(command);
                }
            }
            return json(200, list);
        }
        if (p.length == 5 && p[3].equals("commands") && method.equals("PUT")) {
            JsonObject command = queued.get(p[4]);
            if (command == null) {
                return error(404, "NotFoundException", "Command not found");
            }
            command.addProperty("state", str(json, "state").toUpperCase(Locale.ROOT));
            if (json.has("response")) {
                command.add("response", json.get("response"));
            }
            return empty();
        }
        return error(404, "NotFoundException", "No such resource");
    }

    private MockResponse clients(String method, String[] p, Account account) {
        if (p.length == 2 && method.equals("POST")) {
            String clientId = UUID.randomUUID().toString();
            clients.put(clientId, account.userId);
            JsonObject client = new JsonObject();
            client.addProperty("clientId", clientId);
            return json(201, client);
        }
        if (p.length == 3 && method.equals("DELETE") && account.userId.equals(clients.get(p[2]))) {
            clients.remove(p[2]);
            return empty();
        }
        return error(404, "NotFoundException", "Client not found");
    }

    // --- firmware ---

    private MockResponse firmware(String[] p) {
        if (p.length == 2 && firmwareLists.containsKey(p[1])) {
            return new MockResponse().setHeader("Content-Type", "text/plain").setBody(firmwareLists.get(p[1]).toString());
        }
        if (p.length == 3 && p[1].equals("files") && firmwareFiles.containsKey(p[2])) {
            return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                    .setBody(new Buffer().write(firmwareFiles.get(p[2])));
        }
        return error(404, "NotFoundException", "No such file");
    }

    // --- helpers ---

    private MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private static MockResponse empty() {
        return new MockResponse().setResponseCode(204);
    }

    private MockResponse error(int code, String exception, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("error", code == 401 ? "Unauthorized" : code == 404 ? "Not Found" : "Bad Request");
        body.addProperty("statusCode", code);
        body.addProperty("message", exception + ": " + text);
        return json(code, body);
    }

    private static JsonObject object(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    private static String bearer(String authorization) {
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
    }
}

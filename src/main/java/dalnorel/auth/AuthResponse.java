package dalnorel.auth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Giriş endpoint'inin (LauncherConfig.API_AUTH_URL) yanıtı. The JSON answer is read by hand, as
 * UpdateManager reads its own: a missing key leaves its default (null, 0 or false).
 */
public class AuthResponse {
    private final boolean success;
    private final String message;
    private final String token;
    private final int userId;
    private final String username;
    private final String email;
    private final String nickname;
    private final double credits;
    private final boolean admin;

    private AuthResponse(String json) {
        success = "true".equals(extractValue(json, "success"));
        message = extractValue(json, "message");
        token = extractValue(json, "token");
        userId = (int) parseNumber(extractValue(json, "user_id"));
        username = extractValue(json, "username");
        email = extractValue(json, "email");
        nickname = extractValue(json, "nickname");
        credits = parseNumber(extractValue(json, "credits"));
        admin = "true".equals(extractValue(json, "is_admin"));
    }

    public static AuthResponse fromJson(String json) {
        return new AuthResponse(json != null ? json : "");
    }

    /**
     * Returns a quoted value without its quotes and escapes, or a bare value (number, true, false)
     * as written; null when the key is missing or its value is null.
     */
    private static String extractValue(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(json);
        if (!m.find()) {
            return null;
        }
        if (m.group(1) == null) {
            return "null".equals(m.group(2)) ? null : m.group(2);
        }
        String value = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(m.group(1))
                .replaceAll(u -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(u.group(1), 16))));
        return value.replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
    }

    private static double parseNumber(String value) {
        try {
            return value != null ? Double.parseDouble(value) : 0;
        } catch (NumberFormatException e) {
            System.err.println("[LOGIN] Sayı okunamadı: " + value);
            return 0;
        }
    }

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public String getToken() { return token; }
    public int getUserId() { return userId; }
    public String getUsername() { return username; }
    public String getEmail() { return email; }
    public String getNickname() { return nickname; }
    public double getCredits() { return credits; }
    public boolean isAdmin() { return admin; }
}

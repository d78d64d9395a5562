/*
 * Lists the plain files in the mods folder, which sits under APPDATA or under user.home when
 * APPDATA is unset. Before a launch it posts their sorted names, together with the session token,
 * to the anti-cheat endpoint. The answer is matched with regular expressions: "allowed": true
 * anywhere in it permits the launch, and anything else refuses it and logs the blocked list if one
 * is present. The class keeps no state, so each call reads the folder and the token again.
 */
package dalnorel.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dalnorel.auth.SessionManager;
import dalnorel.config.LauncherConfig;

/**
 * Anti-cheat: the add-ons are the files in the game client's mods folder, and the server under
 * LauncherConfig.API_ANTICHEAT_URL judges them before every launch.
 */
public class AntiCheatManager {

    private AntiCheatManager() {
    }

    /**
     * Finds the mods folder and logs what it holds.
     */
    public static void initializeAntiCheat() {
        File modsDir = getModsDirectory();
        String[] mods = listMods(modsDir);
        System.out.println("[ANTICHEAT] Anti-cheat başlatıldı, mods klasörü: " + modsDir.getAbsolutePath());
        System.out.println("[ANTICHEAT] " + mods.length + " eklenti bulundu: " + String.join(", ", mods));
    }

    /**
     * Returns the server's verdict on the mods folder; true when the server can't be reached, as
     * the update check carries on offline.
     */
    public static boolean beforeLaunch() {
        String[] mods = listMods(getModsDirectory());
        System.out.println("[ANTICHEAT] Başlatma öncesi kontrol: " + mods.length + " eklenti gönderiliyor");
        String token = SessionManager.getAuthToken();
        // A null token is sent as an empty value, so the token field is always present in the
        // body.
        StringBuilder body = new StringBuilder("token=").append(encode(token != null ? token : ""));
        // Each name becomes its own repeated mods field; for example, a.jar and b c.jar give
        // token=T&mods=a.jar&mods=b+c.jar.
        for (String mod : mods) {
            body.append("&mods=").append(encode(mod));
        }

        String json;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(LauncherConfig.API_ANTICHEAT_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Error statuses are read too, so a refusal sent with a 4xx code still reaches the
            // checks below; a null error stream leaves json empty, which refuses the launch.
            try (InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                json = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : "";
            }
        } catch (IOException e) {
            // Only a failure to connect or read allows the launch; a server that answers without
            // "allowed": true blocks it.
            System.err.println("[ANTICHEAT] ⚠ Sunucuya bağlanılamadı, kontrol atlanıyor: " + e.getMessage());
            return true;
        }

        // Matches only the bare literal true, so a quoted "true" does not count as allowed.
        if (Pattern.compile("\"allowed\"\\s*:\\s*true").matcher(json).find()) {
            System.out.println("[ANTICHEAT] ✓ Eklentiler onaylandı");
            return true;
        }
        // Captures the raw text between the brackets, quotes included; when there is no blocked
        // list the whole answer is logged instead.
        Matcher blocked = Pattern.compile("\"blocked\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        System.err.println("[ANTICHEAT] ✗ Sunucu başlatmayı reddetti: "
                + (blocked.find() ? "reddedilen eklentiler " + blocked.group(1) : json));
        return false;
    }

    private static File getModsDirectory() {
        // APPDATA is used when it is set; otherwise user.home is.
        String userHome = System.getenv("APPDATA");
        if (userHome == null) {
            userHome = System.getProperty("user.home");
        }
        return new File(userHome, "DalnorelLauncher" + File.separator + "clients" + File.separator + "mods");
    }

    private static String[] listMods(File modsDir) {
        // Only regular files count, so subfolders are skipped. list returns null when the folder
        // is missing or can't be read, and that is treated as having no mods.
        String[] names = modsDir.list((dir, name) -> new File(dir, name).isFile());
        if (names == null) {
            return new String[0];
        }
        // Sorting makes the order sent independent of the file system's listing order.
        Arrays.sort(names);
        return names;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}

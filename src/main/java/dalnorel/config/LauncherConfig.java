package dalnorel.config;

public class LauncherConfig {

    public static final boolean USE_EMBEDDED_SERVER = false;
    /**
     * Every endpoint below is built from this base, so changing it moves all of them together.
     * The JVM system property "dalnorel.api" sets it, for example -Ddalnorel.api=https://localhost:8443.
     */
    public static final String API_BASE_URL = System.getProperty("dalnorel.api", "https://launcher.example");
    public static final String API_UPDATES_URL = API_BASE_URL + "/api/updates";

    // Anti-Cheat endpoint
    public static final String API_ANTICHEAT_URL = API_BASE_URL + "/api/anticheat/validate";

    // Authentication endpoint
    public static final String API_AUTH_URL = API_BASE_URL + "/api/auth/login.php";
    public static final String LOGIN_LOGO_URL = API_BASE_URL + "/api/logo.png";
}

/*
 * Holds the logged-in user's session in static fields shared by the whole program. setSession
 * fills them all in one step from an AuthResponse, and clear resets them to empty defaults. The
 * getters only read these fields.
 */
package dalnorel.auth;

public class SessionManager {
    private static String currentUser;
    private static String authToken;
    private static int userId;
    private static String email;
    private static String nickname;
    private static double credits;
    private static boolean admin;

    private SessionManager() {
    }

    /**
     * A null response clears the session, so no field from an earlier user is left behind.
     */
    public static void setSession(AuthResponse response) {
        if (response == null) {
            clear();
            return;
        }
        currentUser = response.getUsername();
        authToken = response.getToken();
        userId = response.getUserId();
        email = response.getEmail();
        nickname = response.getNickname();
        credits = response.getCredits();
        admin = response.isAdmin();
    }

    public static void clear() {
        currentUser = null;
        authToken = null;
        userId = 0;
        email = null;
        nickname = null;
        credits = 0.0;
        admin = false;
    }

    /**
     * Login state depends only on the username: an empty or null name counts as logged out, even
     * when a token is set.
     */
    public static boolean isLoggedIn() {
        return currentUser != null && !currentUser.isEmpty();
    }

    public static String getUser() {
        return currentUser;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static int getUserId() {
        return userId;
    }

    public static String getEmail() {
        return email;
    }

    public static String getNickname() {
        return nickname;
    }

    public static double getCredits() {
        return credits;
    }

    public static boolean isAdminUser() {
        return admin;
    }
}

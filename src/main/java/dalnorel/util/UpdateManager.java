/*
 * Checks a remote JSON manifest for newer launcher and client versions and, when one is found,
 * downloads the new jar and swaps it in. checkForUpdates drives the flow. loadCurrentVersions
 * refreshes the two static version strings from local properties files. fetchUpdateInfo performs a
 * GET, and parseUpdateInfo with extractValue turns the JSON into an UpdateInfo. isNewerVersion
 * compares dotted numbers, and performUpdate calls downloadAndInstall and then saveVersion for
 * each component that is behind. The static version fields are shared by all these methods, and
 * network or parse failures end in an offline result rather than an exception.
 */
package dalnorel.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import dalnorel.config.LauncherConfig;

/**
 * Gelişmiş Güncelleme Yöneticisi - Launcher ve Client için ayrı güncelleme
 */
public class UpdateManager {

    /**
     * Address of the JSON version manifest; its value comes from the launcher configuration.
     */
    private static final String UPDATE_SERVER_URL = LauncherConfig.API_UPDATES_URL;
    /**
     * Relative name, resolved against the process working directory; the file holds a "version"
     * property for the launcher.
     */
    private static final String LAUNCHER_VERSION_FILE = "launcher_version.properties";
    /**
     * Relative name like the launcher file; it holds the client's "version" property.
     */
    private static final String CLIENT_VERSION_FILE = "client_version.properties";
    /**
     * Appended to the target file name to get the path where the old jar is parked while the new
     * one is moved in.
     */
    private static final String BACKUP_SUFFIX = ".backup";
    /**
     * Launcher jar name used when the running jar's path can't be detected; it is relative, so it
     * lands in the working directory.
     */
    private static final String FALLBACK_LAUNCHER_FILE = "launcher.jar";
    
    /**
     * Default kept until loadCurrentVersions finds a launcher version file; it is also sent in the
     * User-Agent header.
     */
    private static String currentLauncherVersion = "1.0.2"; // Mevcut launcher versiyonu
    /**
     * Default kept until loadCurrentVersions finds a client version file.
     */
    private static String currentClientVersion = "1.0.0";  // Mevcut client versiyonu
    /**
     * Computed once when the class loads. It is null when the code isn't running from a regular
     * .jar file, and updates then target FALLBACK_LAUNCHER_FILE.
     */
    private static final Path DETECTED_LAUNCHER_PATH = detectCurrentLauncherPath();

    /**
     * Ana güncelleme kontrolü
     */
    public static boolean checkForUpdates() {
        // Returns false only when performUpdate reports failure. Being offline, a server error, an
        // unparsable response or any exception all return true, so startup can continue.
        System.out.println("[UPDATE] Güncelleme kontrolü başlatılıyor...");
        
        try {
            // Mevcut versiyonları yükle
            loadCurrentVersions();
            
            // Sunucudan güncelleme bilgilerini al
            UpdateInfo updateInfo = fetchUpdateInfo();
            
            // null covers every fetch failure: timeouts, DNS, TLS, any non-200 status and parse
            // exceptions.
            if (updateInfo == null) {
                System.out.println("[UPDATE] ⚠ Sunucuya bağlanılamadı - offline mod");
                return true; // Offline modda devam et
            }

            // Both components are checked before acting, so a single performUpdate call handles
            // either or both.
            boolean needsUpdate = false;
            
            // Launcher güncelleme kontrolü
            if (isNewerVersion(updateInfo.getLauncherVersion(), currentLauncherVersion)) {
                System.out.println("[UPDATE] 🔄 Launcher güncellemesi bulundu: " + 
                    currentLauncherVersion + " -> " + updateInfo.getLauncherVersion());
                needsUpdate = true;
            }
            
            // Client güncelleme kontrolü
            if (isNewerVersion(updateInfo.getClientVersion(), currentClientVersion)) {
                System.out.println("[UPDATE] 🔄 Client güncellemesi bulundu: " + 
                    currentClientVersion + " -> " + updateInfo.getClientVersion());
                needsUpdate = true;
            }

            if (needsUpdate) {
                System.out.println("[UPDATE] ✨ Güncellemeler mevcut!");
                // performUpdate repeats the comparisons itself, so this flag only decides whether
                // it is called.
                return performUpdate(updateInfo);
            } else {
                System.out.println("[UPDATE] ✓ Tüm dosyalar güncel");
                return true;
            }

        } catch (Exception e) {
            System.err.println("[UPDATE] Hata: " + e.getMessage());
            return true; // Hata durumunda devam et
        }
    }

    /**
     * Mevcut versiyonları dosyalardan yükle
     */
    private static void loadCurrentVersions() {
        // One try wraps both files. An error reading the launcher file therefore skips the client
        // file and leaves its previous value.
        try {
            // Launcher versiyonunu yükle
            File launcherVersionFile = new File(LAUNCHER_VERSION_FILE);
            if (launcherVersionFile.exists()) {
                Properties props = new Properties();
                try (FileInputStream fis = new FileInputStream(launcherVersionFile)) {
                    props.load(fis);
                    // A file without a "version" key sets 1.0.0 rather than keeping the built-in
                    // default; a missing file leaves the current value untouched.
                    currentLauncherVersion = props.getProperty("version", "1.0.0");
                }
            }
            
            // Client versiyonunu yükle
            File clientVersionFile = new File(CLIENT_VERSION_FILE);
            if (clientVersionFile.exists()) {
                Properties props = new Properties();
                try (FileInputStream fis = new FileInputStream(clientVersionFile)) {
                    props.load(fis);
                    currentClientVersion = props.getProperty("version", "1.0.0");
                }
            }
            
            System.out.println("[UPDATE] Mevcut versiyonlar - Launcher: " + currentLauncherVersion + 
                ", Client: " + currentClientVersion);
                
        } catch (Exception e) {
            System.err.println("[UPDATE] Versiyon dosyaları okunamadı: " + e.getMessage());
        }
    }

    /**
     * Sunucudan güncelleme bilgilerini al
     */
    private static UpdateInfo fetchUpdateInfo() {
        // Sends a GET with 10 second connect and read timeouts and returns null instead of
        // throwing on any failure, logging different text per exception type.
        HttpURLConnection conn = null;
        try {
            System.out.println("[UPDATE] Bağlanılıyor: " + UPDATE_SERVER_URL);
            
            URL url = new URL(UPDATE_SERVER_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // The header carries currentLauncherVersion, so it reflects whatever
            // loadCurrentVersions just read.
            conn.setRequestProperty("User-Agent", "DalnorelLauncher/" + currentLauncherVersion);
            conn.setRequestProperty("Accept", "application/json");
            
            int responseCode = conn.getResponseCode();
            System.out.println("[UPDATE] HTTP Response Code: " + responseCode);
            
            // Only exactly 200 counts as success; any other code, including other 2xx codes, takes
            // the error branch and returns null.
            if (responseCode == 200) {
                StringBuilder response = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators, which keeps the JSON parseable
                        // because newlines between JSON tokens carry no meaning.
                        response.append(line);
                    }
                }
                
                String json = response.toString();
                // Only the first 100 characters are logged, and "..." is appended whatever the
                // length.
                System.out.println("[UPDATE] Sunucu yanıtı alındı: " + json.substring(0, Math.min(100, json.length())) + "...");
                
                UpdateInfo info = parseUpdateInfo(json);
                if (info != null) {
                    System.out.println("[UPDATE] ✓ Güncelleme bilgileri başarıyla alındı");
                    return info;
                } else {
                    System.err.println("[UPDATE] ✗ JSON parse başarısız");
                    return null;
                }
            } else {
                // Hata mesajını error stream'den oku
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getErrorStream(), "UTF-8"))) {
                    StringBuilder errorResponse = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        errorResponse.append(line);
                    }
                    System.err.println("[UPDATE] ✗ Sunucu hatası (" + responseCode + "): " + errorResponse.toString());
                } catch (Exception e) {
                    // Error stream yoksa veya okunamıyorsa sadece kodu logla
                    System.err.println("[UPDATE] ✗ Sunucu hatası: " + responseCode);
                }
                return null;
            }

        } catch (SocketTimeoutException e) {
            System.err.println("[UPDATE] ✗ Bağlantı zaman aşımı (timeout): " + UPDATE_SERVER_URL);
            System.err.println("[UPDATE]   Lütfen internet bağlantınızı kontrol edin");
            return null;
        } catch (ConnectException e) {
            System.err.println("[UPDATE] ✗ Sunucuya bağlanılamadı: " + e.getMessage());
            System.err.println("[UPDATE]   URL: " + UPDATE_SERVER_URL);
            System.err.println("[UPDATE]   Lütfen hosting'inizin çalıştığından emin olun");
            return null;
        } catch (UnknownHostException e) {
            System.err.println("[UPDATE] ✗ Host bulunamadı: " + e.getMessage());
            System.err.println("[UPDATE]   URL: " + UPDATE_SERVER_URL);
            System.err.println("[UPDATE]   Lütfen domain'in doğru olduğundan emin olun");
            return null;
        } catch (SSLException e) {
            System.err.println("[UPDATE] ✗ SSL sertifika hatası: " + e.getMessage());
            System.err.println("[UPDATE]   HTTPS bağlantısında sorun olabilir");
            return null;
        } catch (IOException e) {
            System.err.println("[UPDATE] ✗ IO hatası: " + e.getMessage());
            System.err.println("[UPDATE]   URL: " + UPDATE_SERVER_URL);
            return null;
        } catch (Exception e) {
            System.err.println("[UPDATE] ✗ Beklenmeyen hata: " + e.getClass().getSimpleName());
            System.err.println("[UPDATE]   Mesaj: " + e.getMessage());
            if (e.getCause() != null) {
                System.err.println("[UPDATE]   Sebep: " + e.getCause().getMessage());
            }
            return null;
        }
    }

    /**
     * JSON yanıtını parse et
     */
    private static UpdateInfo parseUpdateInfo(String json) {
        // Missing keys are not rejected: absent fields become null, and a null version makes
        // isNewerVersion return false, so that component simply reports no update. The method
        // returns null only on an exception.
        try {
            // Basit JSON parsing
            String launcherVersion = extractValue(json, "launcher_version");
            String clientVersion = extractValue(json, "client_version");
            String launcherUrl = extractValue(json, "launcher_download_url");
            String clientUrl = extractValue(json, "client_download_url");
            
            // URL'deki escape karakterlerini temizle (\/ -> /)
            if (launcherUrl != null) {
                launcherUrl = launcherUrl.replace("\\/", "/");
                launcherUrl = launcherUrl.replace("\\\"", "\"");
                launcherUrl = launcherUrl.replace("\\\\", "\\");
            }
            if (clientUrl != null) {
                clientUrl = clientUrl.replace("\\/", "/");
                clientUrl = clientUrl.replace("\\\"", "\"");
                clientUrl = clientUrl.replace("\\\\", "\\");
            }
            
            System.out.println("[UPDATE] Temizlenmiş URL'ler:");
            System.out.println("[UPDATE]   Launcher: " + launcherUrl);
            System.out.println("[UPDATE]   Client: " + clientUrl);
            
            return new UpdateInfo(launcherVersion, clientVersion, launcherUrl, clientUrl);
        } catch (Exception e) {
            System.err.println("[UPDATE] JSON parse hatası: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSON'dan değer çıkar (basit implementasyon - URL'ler için özel pattern)
     */
    private static String extractValue(String json, String key) {
        try {
            // URL'ler için özel pattern - tırnak içindeki tüm karakterleri al (escape edilmiş karakterler dahil)
            String pattern = "\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(json);
            if (m.find()) {
                return m.group(1);
            }
            return null;
        } catch (Exception e) {
            System.err.println("[UPDATE] extractValue hatası (" + key + "): " + e.getMessage());
            return null;
        }
    }

    /**
     * Versiyonların karşılaştırılması
     */
    private static boolean isNewerVersion(String newVersion, String currentVersion) {
        // Compares numeric components left to right, padding the shorter version with zeros. For
        // 1.0.10 against 1.0.2: 1 equals 1, 0 equals 0, then 10 beats 2, giving true. For 1.1
        // against 1.1.0, the padded parts are all equal, giving false.
        if (newVersion == null || currentVersion == null) return false;
        
        try {
            String[] newParts = newVersion.split("\\.");
            String[] currentParts = currentVersion.split("\\.");
            
            int maxLength = Math.max(newParts.length, currentParts.length);
            
            for (int i = 0; i < maxLength; i++) {
                // A non-numeric part such as 0-beta throws NumberFormatException, which is caught
                // below, so the comparison reports not newer.
                int newPart = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
                int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                
                if (newPart > currentPart) return true;
                if (newPart < currentPart) return false;
            }
            
            return false; // Versiyonlar eşit
        } catch (Exception e) {
            System.err.println("[UPDATE] Versiyon karşılaştırma hatası: " + e.getMessage());
            return false;
        }
    }

    /**
     * Güncelleme işlemini gerçekleştir
     */
    private static boolean performUpdate(UpdateInfo updateInfo) {
        // Handles the launcher first, then the client. Each writes its version file only after its
        // jar is in place, so a failed download leaves the old version recorded and the next check
        // tries again.
        System.out.println("[UPDATE] Güncellemeler indiriliyor...");
        
        try {
            boolean launcherSuccess = true;
            boolean clientSuccess = true;
            boolean launcherNeeded = false;
            boolean clientNeeded = false;
            
            // Launcher güncelleme
            if (isNewerVersion(updateInfo.getLauncherVersion(), currentLauncherVersion)) {
                launcherNeeded = true;
                System.out.println("[UPDATE] Launcher güncellemesi gerekiyor...");
                // The target is the absolute path of the running jar when it was detected,
                // otherwise launcher.jar in the working directory.
                if (downloadAndInstall(updateInfo.getLauncherUrl(), getLauncherTargetFileName())) {
                    // saveVersion updates only the file, not currentLauncherVersion; the getters
                    // return the old value until loadCurrentVersions runs on the next check.
                    saveVersion(LAUNCHER_VERSION_FILE, updateInfo.getLauncherVersion());
                    System.out.println("[UPDATE] ✓ Launcher güncellemesi tamamlandı!");
                } else {
                    launcherSuccess = false;
                    System.err.println("[UPDATE] ✗ Launcher güncellemesi başarısız!");
                }
            }
            
            // Client güncelleme
            if (isNewerVersion(updateInfo.getClientVersion(), currentClientVersion)) {
                clientNeeded = true;
                System.out.println("[UPDATE] Client güncellemesi gerekiyor...");
                // The client is always written to client.jar in the working directory.
                if (downloadAndInstall(updateInfo.getClientUrl(), "client.jar")) {
                    saveVersion(CLIENT_VERSION_FILE, updateInfo.getClientVersion());
                    System.out.println("[UPDATE] ✓ Client güncellemesi tamamlandı!");
                } else {
                    clientSuccess = false;
                    System.err.println("[UPDATE] ✗ Client güncellemesi başarısız!");
                }
            }
            
            // Sonuçları değerlendir
            if (launcherSuccess && clientSuccess) {
                if (launcherNeeded || clientNeeded) {
                    System.out.println("[UPDATE] ✓ Tüm güncellemeler başarıyla tamamlandı!");
                } else {
                    System.out.println("[UPDATE] ✓ Güncelleme kontrolü tamamlandı");
                }
                return true;
            } else if (launcherSuccess && !clientSuccess) {
                System.out.println("[UPDATE] ⚠ Launcher güncellemesi başarılı, client güncellemesi atlandı (404 - dosya bulunamadı)");
                System.out.println("[UPDATE]   Not: Client dosyası hosting'de bulunamadı, launcher güncellendi");
                return true;
            } else if (!launcherSuccess && clientSuccess) {
                System.out.println("[UPDATE] ⚠ Client güncellemesi başarılı, launcher güncellemesi atlandı (404 - dosya bulunamadı)");
                System.out.println("[UPDATE]   Not: Launcher dosyası hosting'de bulunamadı, client güncellendi");
                return true;
            } else {
                System.err.println("[UPDATE] ✗ Tüm güncellemeler başarısız!");
                System.err.println("[UPDATE]   Lütfen hosting'deki dosyaların mevcut olduğundan emin olun");
                return false;
            }

        } catch (Exception e) {
            System.err.println("[UPDATE] ✗ Güncelleme hatası: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Dosyayı indir ve kur
     */
    private static boolean downloadAndInstall(String downloadUrl, String fileName) {
        // Downloads to a temp file first, then renames the existing target to the backup path,
        // moves the temp file into place and deletes the backup, so the download finishes before
        // the target is touched.
        HttpURLConnection conn = null;
        try {
            if (downloadUrl == null || downloadUrl.trim().isEmpty()) {
                System.err.println("[UPDATE] ✗ İndirme URL'i boş!");
                return false;
            }
            
            // URL'de escape karakterlerini temizle
            downloadUrl = downloadUrl.replace("\\/", "/");
            downloadUrl = downloadUrl.replace("\\\"", "\"");
            downloadUrl = downloadUrl.trim();
            
            System.out.println("[UPDATE] İndiriliyor: " + downloadUrl);
            
            URL url = new URL(downloadUrl);
            // Any scheme other than HTTPS is rejected before a connection is opened.
            if (!"https".equalsIgnoreCase(url.getProtocol())) {
                System.err.println("[UPDATE] ✗ İndirme URL'i HTTPS değil: " + downloadUrl);
                return false;
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            // The 30 second read timeout applies to each blocking read, not to the whole transfer.
            conn.setReadTimeout(30000);

            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                // A 404 is logged on its own. Other codes also log up to 200 characters of the
                // error body, and every non-200 code returns false.
                if (responseCode == 404) {
                    System.err.println("[UPDATE] ✗ Dosya bulunamadı (404): " + downloadUrl);
                    System.err.println("[UPDATE]   Lütfen hosting'de bu dosyanın mevcut olduğundan emin olun");
                } else {
                    System.err.println("[UPDATE] ✗ İndirme hatası (" + responseCode + "): " + downloadUrl);
                    // Hata mesajını oku
                    try (BufferedReader errorReader = new BufferedReader(
                                new InputStreamReader(conn.getErrorStream(), "UTF-8"))) {
                        StringBuilder errorResponse = new StringBuilder();
                        String line;
                        while ((line = errorReader.readLine()) != null) {
                            errorResponse.append(line);
                        }
                        if (errorResponse.length() > 0) {
                            System.err.println("[UPDATE]   Hata detayı: " + errorResponse.toString().substring(0, Math.min(200, errorResponse.length())));
                        }
                    } catch (Exception e) {
                        // Error stream okunamadı
                    }
                }
                return false;
            }

            Path targetPath = Paths.get(fileName).toAbsolutePath();
            Path backupPath = Paths.get(fileName + BACKUP_SUFFIX).toAbsolutePath();
            // Created in the system temp directory with a unique generated name.
            Path tempPath = Files.createTempFile("dalnorel-update-", ".tmp");

            try (InputStream in = conn.getInputStream()) {
                // REPLACE_EXISTING is needed because createTempFile has already created an empty
                // file at tempPath.
                Files.copy(in, tempPath, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyEx) {
                // Removes the partial temp file before rethrowing to the outer catch, which
                // reports failure.
                Files.deleteIfExists(tempPath);
                throw copyEx;
            }

            boolean backupCreated = false;
            if (Files.exists(targetPath)) {
                try {
                    // If the old jar is locked, FileSystemException returns false with the old jar
                    // untouched and the downloaded file left in the temp directory.
                    Files.move(targetPath, backupPath, StandardCopyOption.REPLACE_EXISTING);
                    backupCreated = true;
                    System.out.println("[UPDATE] Eski dosya yedeklendi: " + backupPath.getFileName());
                } catch (FileSystemException lockEx) {
                    System.err.println("[UPDATE] Eski dosya taşınamadı (muhtemelen kullanımda): " + lockEx.getMessage());
                    System.err.println("[UPDATE] Güncel dosya " + tempPath.getFileName() + " olarak indirildi. Lütfen manuel olarak değiştirin.");
                    return false;
                }
            }

            try {
                Files.move(tempPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moveEx) {
                if (backupCreated) {
                    // Puts the old jar back when the new one can't be moved in, then rethrows so
                    // the outer catch reports failure.
                    Files.move(backupPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                }
                throw moveEx;
            }
            System.out.println("[UPDATE] ✓ İndirme tamamlandı ve dosya güncellendi: " + targetPath.getFileName());
            if (backupCreated) {
                // The backup is deleted only here, after the new file is in place.
                Files.deleteIfExists(backupPath);
                System.out.println("[UPDATE] Eski sürüm silindi (aynı dosya kullanılıyor).");
            }
            return true;

        } catch (Exception e) {
            System.err.println("[UPDATE] İndirme hatası: " + e.getMessage());
            return false;
        }
    }

    /**
     * Çalışan launcher dosyasının tam yolunu tespit et
     */
    private static Path detectCurrentLauncherPath() {
        // Uses the code source location of this class, and only a file URL naming an existing .jar
        // qualifies. A classes directory, or a null code source whose exception is caught, gives
        // null.
        try {
            URL location = UpdateManager.class.getProtectionDomain().getCodeSource().getLocation();
            if (location != null && "file".equalsIgnoreCase(location.getProtocol())) {
                // toURI decodes percent escapes such as %20 in folder names, which the raw URL
                // path would keep.
                Path path = Paths.get(location.toURI()).toAbsolutePath();
                if (Files.isRegularFile(path) && path.toString().toLowerCase().endsWith(".jar")) {
                    System.out.println("[UPDATE] Çalışan launcher yolu algılandı: " + path);
                    return path;
                }
            }
        } catch (Exception e) {
            System.err.println("[UPDATE] Launcher yolu algılanamadı: " + e.getMessage());
        }
        return null;
    }

    /**
     * Güncelleme için kullanılacak launcher dosya yolu
     */
    private static String getLauncherTargetFileName() {
        // Returning the absolute path of the running jar lets the update replace that file
        // wherever it lives, regardless of the working directory.
        if (DETECTED_LAUNCHER_PATH != null) {
            return DETECTED_LAUNCHER_PATH.toString();
        }
        return FALLBACK_LAUNCHER_FILE;
    }

    /**
     * Versiyonu dosyaya kaydet
     */
    private static void saveVersion(String fileName, String version) {
        // Overwrites the file with the version plus updated_at in epoch milliseconds;
        // Properties.store also writes the comment and a date comment line. Failures are only
        // logged and don't change the caller's result.
        try {
            Properties props = new Properties();
            props.setProperty("version", version);
            props.setProperty("updated_at", String.valueOf(System.currentTimeMillis()));
            
            try (FileOutputStream fos = new FileOutputStream(fileName)) {
                props.store(fos, "Version information");
            }
            
            System.out.println("[UPDATE] Versiyon kaydedildi: " + fileName + " = " + version);
        } catch (Exception e) {
            System.err.println("[UPDATE] Versiyon kaydetme hatası: " + e.getMessage());
        }
    }

    /**
     * Güncelleme bilgileri sınıfı
     */
    public static class UpdateInfo {
        /**
         * Fields are filled straight from the parsed JSON, and any of them may be null when its
         * key was absent or not a string.
         */
        private final String launcherVersion;
        private final String clientVersion;
        private final String launcherUrl;
        private final String clientUrl;

        public UpdateInfo(String launcherVersion, String clientVersion, String launcherUrl, String clientUrl) {
            this.launcherVersion = launcherVersion;
            this.clientVersion = clientVersion;
            this.launcherUrl = launcherUrl;
            this.clientUrl = clientUrl;
        }

        public String getLauncherVersion() { return launcherVersion; }
        public String getClientVersion() { return clientVersion; }
        public String getLauncherUrl() { return launcherUrl; }
        public String getClientUrl() { return clientUrl; }
    }

    /**
     * Manuel güncelleme kontrolü başlat
     */
    public static void forceUpdateCheck() {
        // The result of checkForUpdates is discarded, so a caller of this method can't tell
        // whether the update failed.
        System.out.println("[UPDATE] Manuel güncelleme kontrolü başlatılıyor...");
        checkForUpdates();
    }

    /**
     * Mevcut launcher versiyonunu al
     */
    public static String getCurrentLauncherVersion() {
        // Reflects the most recent loadCurrentVersions, not a version installed earlier in the
        // same check.
        return currentLauncherVersion;
    }

    /**
     * Mevcut client versiyonunu al
     */
    public static String getCurrentClientVersion() {
        return currentClientVersion;
    }
}

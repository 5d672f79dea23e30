/* Starts the stand-in servers on this machine, once a process, at the addresses the app's
 * settings name: the platform at kiwi.server (default http://127.0.0.1:18080) and the ad server at
 * valdelix.server (default http://127.0.0.1:18081). */
package stubs.server;

import java.io.IOException;
import java.net.URI;

public final class LocalServers {
    private static PlatformServer platform;
    private static AdServer ads;

    private LocalServers() {
    }

    public static synchronized PlatformServer platform() throws IOException {
        if (platform == null) {
            String url = System.getProperty("kiwi.server", "http://127.0.0.1:18080");
            platform = new PlatformServer(System.getProperty("kiwi.appDir", "mfcsp"), System.getProperty("kiwi.appId", "1001"),
                    System.getProperty("kiwi.consumerKey", "local"));
            platform.start(URI.create(url).getPort());
        }
        return platform;
    }

    public static synchronized AdServer ads() throws IOException {
        if (ads == null) {
            String url = System.getProperty("valdelix.server", "http://127.0.0.1:18081");
            ads = new AdServer(url);
            ads.start(URI.create(url).getPort());
        }
        return ads;
    }
}

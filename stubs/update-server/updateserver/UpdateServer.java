package updateserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the update server behind https://updates.example/upgrade/3kc/, which can't be had
 * here. It runs on this machine, HTTPS on 127.0.0.1:443 with the self-signed certificate for
 * updates.example that the build makes (system property updateserver.keystore), and answers
 * type:content:version for the versionCode asked about: forceUpdate below the lowest supported
 * version code, foundUpdate below the newest, noNewUpdate otherwise; content is its message and
 * version the newest version code.
 */
public class UpdateServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final int lowest;
    private final int newest;
    private final String message;
    private final HttpsServer server;

    public UpdateServer(int lowest, int newest, String message) throws IOException, GeneralSecurityException {
        this.lowest = lowest;
        this.newest = newest;
        this.message = message;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("updateserver.keystore"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/upgrade/3kc/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            int status = 200;
            String body;
            try {
                body = answer(Integer.parseInt(query.substring(query.indexOf("versionCode=") + "versionCode=".length())));
            } catch (RuntimeException e) {
                status = 400;
                body = "no versionCode";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    protected String answer(int versionCode) {
        String type = versionCode < lowest ? "forceUpdate" : versionCode < newest ? "foundUpdate" : "noNewUpdate";
        return type + ":" + message + ":" + newest;
    }

    public void stop() {
        server.stop(0);
    }
}

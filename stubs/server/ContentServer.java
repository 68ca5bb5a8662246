/*
 * Stand-in for the broadcaster's content server, and for the weather, traffic, radio and media
 * hosts the app reads: a small HTTPS server on this machine (port 443) that answers from the data
 * files in stubs/server/data (see Content). The app's URLs are left as they are; the JVM finds its
 * hosts through -Djdk.net.hosts.file (a copy of data/hosts that start() writes with the loopback
 * address it bound) and trusts the server's certificate, made here with the JDK's keytool, through
 * -Djavax.net.ssl.trustStore. Both files live beside each other in the build directory.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer {
    /** Set once a server listens in this JVM; every class loader (e.g. each Robolectric sandbox) sees it. */
    public static final String ADDRESS_PROPERTY = "content.server.address";
    private static final String OVERRIDE_PREFIX = "content.server.override ";
    private static final String PASSWORD = "changeit";
    private static final int PORT = 443;

    private ContentServer() {
    }

    /**
     * Starts the server unless one already listens in this JVM, and returns its loopback address
     * once it listens. Call it before the app's first request (and before any TLS use when
     * javax.net.ssl.trustStore is not given on the command line).
     */
    public static String start() {
        synchronized (System.getProperties()) {
            String address = System.getProperty(ADDRESS_PROPERTY);
            if (address != null) return address;
            try {
                address = listen();
            } catch (Exception e) {
                throw new IllegalStateException("content server did not start: " + e, e);
            }
            System.setProperty(ADDRESS_PROPERTY, address);
            return address;
        }
    }

    /** Makes the server answer {@code path} with this status and body until cleared (tests of failures). */
    public static void override(String path, int status, String body) {
        System.setProperty(OVERRIDE_PREFIX + path, status + " " + body);
    }

    /** Makes the server answer {@code path} this much later, until cleared (tests of answers' order). */
    public static void delay(String path, long millis) {
        System.setProperty(OVERRIDE_PREFIX + "delay " + path, String.valueOf(millis));
    }

    public static void clearOverrides() {
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(OVERRIDE_PREFIX)) System.clearProperty(key);
        }
    }

    /** The folder of data files the answers come from. */
    static Path dataDir() {
        return Paths.get(System.getProperty("content.server.data",
                Paths.get(System.getProperty("user.dir"), "stubs", "server", "data").toString()));
    }

    private static String listen() throws Exception {
        String hostsProperty = System.getProperty("jdk.net.hosts.file");
        Path dir = hostsProperty != null ? Paths.get(hostsProperty).toAbsolutePath().getParent()
                : Paths.get(System.getProperty("user.dir"), "target", "content-server");
        Files.createDirectories(dir);
        Path hostsFile = hostsProperty != null ? Paths.get(hostsProperty) : dir.resolve("hosts");
        if (hostsProperty == null) {
            // Only works if nothing has looked up a name yet: give it on the command line.
            System.setProperty("jdk.net.hosts.file", hostsFile.toString());
        }
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        }
        Path trustStore = Paths.get(System.getProperty("javax.net.ssl.trustStore"));
        String trustPassword = System.getProperty("javax.net.ssl.trustStorePassword", PASSWORD);

        List<String> hostsTemplate = Files.readAllLines(dataDir().resolve("hosts"), StandardCharsets.UTF_8);
        List<String> names = new ArrayList<>();
        for (String line : hostsTemplate) {
            String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
            names.addAll(Arrays.asList(parts).subList(Math.min(1, parts.length), parts.length));
        }
        Path keyStore = certificate(dir, trustStore, trustPassword, names);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        // The server side uses the JDK's own TLS provider, whatever provider the app's side has.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = null;
        InetAddress bound = null;
        for (int i = 1; i < 64 && server == null; i++) {
            bound = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) i});
            try {
                server = HttpsServer.create(new InetSocketAddress(bound, PORT), 64);
            } catch (BindException e) {
                // Another run on this machine holds the port at this address: take the next one.
            }
        }
        if (server == null) throw new BindException("no loopback address with port " + PORT + " free");
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        final Path log = dir.resolve("access.log");
        server.createContext("/", exchange -> handle(exchange, log));
        writeHosts(hostsFile, hostsTemplate, bound.getHostAddress());

        // Started from a daemon thread, so the server's dispatcher is a daemon too and never keeps
        // the JVM alive.
        final HttpsServer started = server;
        Thread starter = new Thread(started::start, "content-server-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        try {
            // The app's way in: its host name, resolved and trusted as the app's requests will be.
            HttpURLConnection check = (HttpURLConnection) new URL("https://portal.broadcaster.example/app/version.xml").openConnection();
            check.setRequestMethod("HEAD");
            if (check.getResponseCode() != 200) throw new IOException("answered " + check.getResponseCode());
        } catch (IOException e) {
            server.stop(0);
            throw new IOException("the app's hosts don't reach the server (" + e + "); start the JVM with -Djdk.net.hosts.file="
                    + hostsFile + " -Djavax.net.ssl.trustStore=" + trustStore + " -Djavax.net.ssl.trustStorePassword="
                    + trustPassword + " and, under Robolectric, -Drobolectric.conscryptMode=OFF", e);
        }
        return bound.getHostAddress();
    }

    /** Makes (once per set of names) the server's key pair and a trust store holding its certificate. */
    private static Path certificate(Path dir, Path trustStore, String trustPassword, List<String> names)
            throws IOException, InterruptedException {
        String san = "ip:127.0.0.1";
        for (String name : names) san += ",dns:" + name;
        Path keyStore = dir.resolve("server.p12");
        Path stamp = dir.resolve("server.names");
        if (Files.exists(keyStore) && Files.exists(trustStore) && Files.exists(stamp)
                && new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(san)) {
            return keyStore;
        }
        String tag = "." + ProcessHandle.current().pid() + ".tmp";
        Path newKeys = dir.resolve("server.p12" + tag), cert = dir.resolve("server.cer" + tag),
                newTrust = dir.resolve("trust.p12" + tag);
        keytool("-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1",
                "-validity", "3650", "-dname", "CN=content server stand-in", "-ext", "san=" + san,
                "-storetype", "PKCS12", "-keystore", newKeys.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "server", "-keystore", newKeys.toString(), "-storepass", PASSWORD,
                "-file", cert.toString());
        keytool("-importcert", "-noprompt", "-alias", "content-server", "-file", cert.toString(),
                "-storetype", "PKCS12", "-keystore", newTrust.toString(), "-storepass", trustPassword);
        Files.delete(cert);
        Files.createDirectories(trustStore.toAbsolutePath().getParent());
        Files.move(newTrust, trustStore, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Files.move(newKeys, keyStore, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Files.write(stamp, san.getBytes(StandardCharsets.UTF_8));
        return keyStore;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + output);
    }

    /** The hosts template with the app's names at the bound address; localhost and this machine's name stay local. */
    private static void writeHosts(Path hostsFile, List<String> template, String address) throws IOException {
        StringBuilder out = new StringBuilder();
        for (String line : template) {
            out.append(line.startsWith("#") ? line : line.replace("127.0.0.1", address)
                    .replaceAll("\\s+localhost\\b", "")).append('\n');
        }
        out.append("127.0.0.1 localhost");
        try {
            String machine = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname")),
                    StandardCharsets.UTF_8).trim();
            if (!machine.isEmpty()) out.append(' ').append(machine);
        } catch (IOException e) {
            // no machine name to add
        }
        out.append('\n');
        Path tmp = hostsFile.resolveSibling(hostsFile.getFileName() + "." + ProcessHandle.current().pid() + ".tmp");
        Files.write(tmp, out.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp, hostsFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static void handle(HttpExchange exchange, Path log) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        Content.Reply reply;
        try {
            Thread.sleep(Long.getLong(OVERRIDE_PREFIX + "delay " + path, 0));
            String override = System.getProperty(OVERRIDE_PREFIX + path);
            if (override != null) {
                int space = override.indexOf(' ');
                reply = new Content.Reply(Integer.parseInt(override.substring(0, space)), Content.typeOf(path),
                        override.substring(space + 1).getBytes(StandardCharsets.UTF_8));
            } else {
                reply = Content.answer(host, path, exchange.getRequestURI().getRawQuery());
                if (reply == null) reply = Content.notFound(path);
            }
        } catch (Exception e) {
            reply = new Content.Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        int status = reply.status;
        byte[] body = reply.body;
        if (reply.media) {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (status == 200 && range != null && range.matches("bytes=\\d*-\\d*")) {
                String[] ends = range.substring(6).split("-", -1);
                long length = body.length;
                long first = ends[0].isEmpty() ? Math.max(0, length - Long.parseLong(ends[1])) : Long.parseLong(ends[0]);
                long last = ends[0].isEmpty() || ends[1].isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(ends[1]));
                if (first >= length || first > last) {
                    status = 416;
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    body = new byte[0];
                } else {
                    status = 206;
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
                    body = Arrays.copyOfRange(body, (int) first, (int) last + 1);
                }
            }
        } else {
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            } catch (IOException e) {
                // the client stopped reading (e.g. a paused download)
            }
        }
        exchange.close();
        String line = String.format("%tF %<tT %s %s%s%s %d %d%n", System.currentTimeMillis(), exchange.getRequestMethod(),
                host, exchange.getRequestURI().getRawPath(),
                exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery(), status, body.length);
        synchronized (ContentServer.class) {
            Files.write(log, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    /** Runs the server alone until stopped, for trying it by hand. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("content server listening at " + start() + ":" + PORT);
        Thread.currentThread().join();
    }
}

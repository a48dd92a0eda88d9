// Stand-in for the web services the app calls (music services, the vendor cloud, help pages): servers this machine
// lacks. One server answers them all, http on port 80 and https on 443 of 127.0.1.1, where stubs/standin/hosts points
// every web host name (tests: of the first free 127.0.1.x, see launch). A request goes by its Host header to the
// Service that names that host, one class per service in this package, which answers from its own state what the
// app's code reads. It runs in a JVM of its own (launch()): the app's OkHttp under Robolectric has its connections
// reset by a server inside the test's JVM. JDK code only.
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The web stand-in. By hand, from the project root: {@code java -cp target/classes standin.web.WebStandIn} (it stops
 * with the process that started it). Tests and runs, before the application starts: {@code web = launch()} in
 * {@code @BeforeClass}, {@code web.close()} in {@code @AfterClass}.
 */
public class WebStandIn {
    /** The address stubs/standin/hosts gives every web host. */
    public static final String ADDRESS = "127.0.1.1";
    /** The one test account the sign-in stand-ins accept; a wrong password is refused. */
    public static final String USER = "tester@standin.example";
    public static final String PASSWORD = "stand-in-pass";
    /** The https key, for every host of stubs/standin/hosts (make-key.sh), and the tests' trust store (pom.xml). */
    static final String KEYSTORE = "stubs/standin/web/standin.p12";
    static final String KEYSTORE_PASSWORD = "standin";
    static final String READY = "web stand-in listening";
    /** How long ADDRESS's ports, held by another run on this machine, are waited for. */
    static final long WAIT_MS = 300_000;
    /** The hosts file this copy of the project commits. */
    static final String HOSTS = "stubs/standin/hosts";

    /** The services, one class each: a request goes to the first whose hosts name its host. */
    final List<Service> services = List.of(
        new ElmeTec(),
        new VendorHelp(),
        new VendorSupport(),
        new VendorStatistics(),
        new Deezer(),
        new Tidal(),
        new AmazonMusic(),
        new TuneIn(),
        new IHeart(),
        new Torraria(),
        new Veltabex(),
        new VendorIotCloud(),
        new AmazonAccountLinking(),
        new VendorOta(),
        new BralaVio(),
        new VendorRadio(),
        new VendorBeta(),
        new BaiduOAuth());

    private final List<HttpServer> servers = new ArrayList<>();

    /**
     * Listens on ADDRESS, waiting while another run on this machine holds its ports; or, with anyAddress, on the first
     * 127.0.1.x whose ports are free. Returns the address.
     */
    public synchronized String start(boolean anyAddress) throws Exception {
        for (int i = 1, waited = 0; ; ) {
            String at = anyAddress ? "127.0.1." + i : ADDRESS;
            try {
                listen(new InetSocketAddress(at, 80), new InetSocketAddress(at, 443));
                return at;
            } catch (BindException e) {
                stop();
                if (anyAddress && ++i < 255) continue;
                if (anyAddress || waited > WAIT_MS) throw e;
                if (waited == 0) System.out.println("web stand-in: " + at + " is in use, waiting for it");
                Thread.sleep(500);
                waited += 500;
            }
        }
    }

    private void listen(InetSocketAddress http, InetSocketAddress https) throws Exception {
        servers.add(HttpServer.create());
        servers.get(0).bind(http, 0);
        HttpsServer s = HttpsServer.create();
        servers.add(s);
        s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.bind(https, 0);
        for (HttpServer v : servers) {
            v.createContext("/", this::dispatch);
            v.start();
        }
    }

    public synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private void dispatch(HttpExchange x) {
        Call c = new Call(x);
        try {
            boolean named = false;
            // each service that names the host in turn, until one answers (services may share a host)
            for (Service s : services) {
                if (c.status != 0 || !s.hosts.contains(c.host)) continue;
                named = true;
                synchronized (s) {
                    s.handle(c);
                }
            }
            if (!named) {
                c.reply(404, "text/plain", "no stand-in for " + c.host);
            } else if (c.status == 0) {
                c.reply(404, "text/plain", "no such page: " + c.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (c.status == 0) c.reply(500, "text/plain", String.valueOf(e));
            } catch (IOException gone) {
                // the app has hung up
            }
        } finally {
            x.close();
        }
        System.out.println("web stand-in: " + c.method + " " + c.host + c.path + " -> " + c.status);
    }

    /** Takes ADDRESS, or with the argument "any" the first free 127.0.1.x (see launch). */
    public static void main(String[] args) throws Exception {
        String at = new WebStandIn().start(args.length > 0 && args[0].equals("any"));
        System.out.println(READY + " on " + at + " (http 80, https 443)");
        // ends with the process that started it, even one that was killed
        ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
    }

    /**
     * Starts the stand-in in a JVM of its own, from the project root (its classes in target/classes), and returns
     * once it listens; close() stops it. What it prints (a line per request) goes to this process's output. With the
     * committed hosts file it takes ADDRESS. A hosts file of this JVM's own (the tests': target/hosts-FORK, pom.xml)
     * gets the committed names at the first free 127.0.1.x, which the stand-in takes, so runs at once don't wait on
     * each other; close() deletes it.
     */
    public static AutoCloseable launch() throws IOException, InterruptedException {
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file", HOSTS)).toAbsolutePath().normalize();
        boolean own = !hosts.equals(Paths.get(HOSTS).toAbsolutePath().normalize());
        String java = System.getProperty("java.home") + "/bin/java";
        Process p = new ProcessBuilder(java, "-cp", "target/classes", WebStandIn.class.getName(), own ? "any" : "")
            .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith(READY)) System.out.println(line);
        if (line == null) throw new IOException("the web stand-in did not start (exit " + p.waitFor() + ")");
        if (own) {
            String at = line.substring(READY.length() + 4).split(" ")[0];
            String names = Files.readString(Paths.get(HOSTS));
            Files.writeString(hosts, names.replaceAll("(?m)^" + ADDRESS.replace(".", "\\.") + " ", at + " "));
        }
        Thread echo = new Thread(() -> out.lines().forEach(System.out::println), "web-stand-in-output");
        echo.setDaemon(true);
        echo.start();
        return () -> {
            p.destroy();
            p.waitFor();
            if (own) Files.deleteIfExists(hosts);
        };
    }
}

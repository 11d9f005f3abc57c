/*
 * Stand-in for the dash-cam recorder (the device), a small working replacement written for this project.
 * It listens on 127.0.0.2, which is loopback like all of 127/8:
 *   HTTP :80     GET /ini.htm?cmd=getiniconfig  the funcset ini as text/plain (any Range header is ignored
 *                and the whole body sent, without Accept-Ranges/Content-Range); other cmds and paths 404.
 *   TCP  :10080  one request line, one answer line (UTF-8, '\n', fields split by single spaces):
 *     SYSINFO                    -> "SYSINFO <model> <hv> <needcode>" (needcode 1 while a required code
 *                                   has not been given on this connection)
 *     AUTH <code>                -> "AUTH 0" right code (or none required), else "AUTH 1"
 *     DELETE <type> <name>       -> "DELETE 0" removed (type 0 images, 1 alarmVideos), else "DELETE 1"
 *     UPDATE <rom> <md5> <hv> <mode> <size> + <size> raw bytes
 *                                -> "UPDATE n": 6 malformed, 1 rom not *.tar, 2 md5 differs,
 *                                   3 hv not newer than ours, 0 accepted (hv becomes the new version)
 *     anything else              -> "ERROR"
 * Tests set its state through the static fields; start() reads recorder.model and recorder.code once.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class RecorderServer {

    public static final String HOST = "127.0.0.2";
    public static final int HTTP_PORT = 80;
    public static final int TCP_PORT = 10080;

    public static volatile String model = "MC3";
    public static volatile String hv = "1.0.0.1";
    public static final Map<String, String> funcset = Collections.synchronizedMap(new LinkedHashMap<>());
    public static volatile byte[] lastUpdate;
    public static volatile String lastUpdateName;
    public static final Set<String> images = ConcurrentHashMap.newKeySet();
    public static final Set<String> alarmVideos = ConcurrentHashMap.newKeySet();

    private static volatile String code;
    private static boolean started;

    static {
        funcset.put("hwdecode", "0");
    }

    /** Starts the recorder once per process (later calls do nothing). */
    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        if (System.getProperty("recorder.model") != null) {
            model = System.getProperty("recorder.model");
        }
        if (System.getProperty("recorder.code") != null) {
            requireCode(System.getProperty("recorder.code"));
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 50);
        http.createContext("/", ex -> {
            try {
                String cmd = ex.getRequestURI().getPath().equals("/ini.htm")
                        ? String.valueOf(CloudServer.params(ex).get("cmd")) : "";
                switch (cmd) {
                    case "getiniconfig":
                        CloudServer.send(ex, 200, "text/plain", ini().getBytes(StandardCharsets.UTF_8));
                        break;
                    default:
                        CloudServer.send(ex, 404, "text/plain", "no such cmd".getBytes(StandardCharsets.UTF_8));
                }
            } finally {
                ex.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        ServerSocket tcp = new ServerSocket(TCP_PORT, 50, InetAddress.getByName(HOST));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = tcp.accept();
                    Thread t = new Thread(() -> serve(socket), "recorder stand-in connection");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "recorder stand-in accept");
        acceptor.setDaemon(true);
        acceptor.start();
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("recorder stand-in listening on " + HOST + ":" + HTTP_PORT + " and :" + TCP_PORT);
    }

    /** The identification code the recorder asks for; null = none needed. */
    public static void requireCode(String required) {
        code = required;
    }

    private static String ini() {
        StringBuilder sb = new StringBuilder("[funcset]\n");
        synchronized (funcset) {
            for (Map.Entry<String, String> e : funcset.entrySet()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        }
        return sb.toString();
    }

    private static void serve(Socket socket) {
        boolean authorised = false;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            for (String line; (line = readLine(in)) != null; ) {
                System.out.println("recorder stand-in: " + line);
                String[] f = line.split(" ", -1);
                String required = code;
                String answer;
                switch (f[0]) {
                    case "SYSINFO":
                        answer = "SYSINFO " + model + " " + hv + " " + (required != null && !authorised ? "1" : "0");
                        break;
                    case "AUTH":
                        boolean good = required == null || (f.length == 2 && f[1].equals(required));
                        authorised |= good;
                        answer = "AUTH " + (good ? "0" : "1");
                        break;
                    case "DELETE":
                        Set<String> set = f.length != 3 ? null : f[1].equals("0") ? images : f[1].equals("1") ? alarmVideos : null;
                        answer = "DELETE " + (set != null && set.remove(f[2]) ? "0" : "1");
                        break;
                    case "UPDATE":
                        answer = "UPDATE " + update(f, in);
                        break;
                    default:
                        answer = "ERROR";
                }
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed or dropped the connection
        }
    }

    /** Reads the firmware bytes announced in the UPDATE line f and returns the answer code. */
    private static int update(String[] f, DataInputStream in) throws IOException {
        int size;
        try {
            size = f.length == 6 ? Integer.parseInt(f[5]) : -1;
        } catch (NumberFormatException e) {
            size = -1;
        }
        if (size < 0) {
            return 6;
        }
        byte[] data = new byte[size];
        in.readFully(data);
        String version = f[3].replace(".", "");
        if (!version.matches("[0-9]{1,18}")) {
            return 6;
        }
        if (!f[1].endsWith(".tar")) {
            return 1;
        }
        if (!md5(data).equalsIgnoreCase(f[2])) {
            return 2;
        }
        synchronized (RecorderServer.class) {
            String own = hv.replace(".", "");
            if (own.matches("[0-9]{1,18}") && Long.parseLong(version) <= Long.parseLong(own)) {
                return 3;
            }
            lastUpdate = data;
            lastUpdateName = f[1];
            hv = String.join(".", version.split(""));
        }
        return 0;
    }

    /** One '\n'-ended line (a trailing '\r' dropped) read byte by byte; null at the end of the stream. */
    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                if (line.size() == 0) {
                    return null;
                }
                break;
            }
            line.write(b);
        }
        String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static String md5(byte[] data) {
        try {
            return UserApi.hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

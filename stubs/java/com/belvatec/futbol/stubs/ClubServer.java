// Replacement for the club's server: a small HTTP server on localhost that serves the REST API, badges and pages from stubs/data.
package com.belvatec.futbol.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Plain sockets rather than com.sun.net.httpserver: that server rewrites header names ("ETag" becomes "Etag",
 * "Status Code" becomes "Status code"), and the app's NetworkHelper matches "ETag", "Last-Modified" and
 * "Status Code" exactly. Run from the project folder: java -cp target/classes:gson-2.3.1.jar
 * com.belvatec.futbol.stubs.ClubServer [port]
 */
public final class ClubServer {

    public static final int DEFAULT_PORT = 8089;
    public static final File DATA_DIR = new File("stubs/data");

    private static ServerSocket sSocket;
    private static ExecutorService sThreads;

    private ClubServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Servidor del club en http://localhost:" + port + "/");
        // Every server thread is a daemon, so the main thread keeps the JVM running.
        Thread.currentThread().join();
    }

    /** Loads the data (the season's clock starts now) and serves it; does nothing when already started. */
    public static synchronized void start(int port) throws IOException {
        if (sSocket != null) {
            return;
        }
        final ClubApi api = new ClubApi(new ClubSeason(new File(DATA_DIR, "club.json")), DATA_DIR, port);
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final ExecutorService threads = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "club-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        threads.execute(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket connection = socket.accept();
                        threads.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(api, connection);
                            }
                        });
                    } catch (IOException e) {
                        // The socket was closed by stop().
                    }
                }
            }
        });
        sSocket = socket;
        sThreads = threads;
    }

    public static synchronized void stop() {
        if (sSocket == null) {
            return;
        }
        try {
            sSocket.close();
        } catch (IOException e) {
            // Already closed.
        }
        sThreads.shutdownNow();
        sSocket = null;
        sThreads = null;
    }

    /** One request per connection: GET only, answered with "Connection: close". */
    private static void serve(ClubApi api, Socket connection) {
        try {
            connection.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            ClubApi.Reply reply;
            if (parts.length < 3) {
                reply = ClubApi.Reply.text(400, "Bad request");
            } else if (!parts[0].equals("GET")) {
                reply = ClubApi.Reply.text(405, "Method not allowed");
            } else {
                String target = parts[1];
                int question = target.indexOf('?');
                String path = question < 0 ? target : target.substring(0, question);
                reply = api.answer(path.startsWith("/") ? path.substring(1) : path,
                        question < 0 ? "" : target.substring(question + 1), headers);
            }
            write(connection.getOutputStream(), reply);
        } catch (IOException e) {
            // The client went away.
        } finally {
            try {
                connection.close();
            } catch (IOException e) {
                // Nothing left to do.
            }
        }
    }

    private static void write(OutputStream out, ClubApi.Reply reply) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status))
                .append("\r\nContent-Type: ").append(reply.type)
                .append("\r\nContent-Length: ").append(reply.body.length)
                .append("\r\nConnection: close\r\n");
        for (String[] header : reply.headers) {
            head.append(header[0]).append(": ").append(header[1]).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 400:
                return "Bad Request";
            case 404:
                return "Not Found";
            default:
                return "Method Not Allowed";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}

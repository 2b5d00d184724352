// Stand-in for the apps-plus catalog server (a server that cannot be had): see the class comment.
package com.orange.appsplus.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the apps-plus catalog server (the catalogs behind the app's help and FAQ screens).
 * Listens on 127.0.0.1 and serves the files of its data directory,
 * stubs/server/com/orange/appsplus/server/data:
 * <ul>
 * <li>GET /catalogs?... : the JSON catalog list (catalogs.json);</li>
 * <li>GET /catalogs/deferred/NAME : the catalog NAME referenced by the list (deferred_NAME.json);</li>
 * <li>GET /catalogs/xml : an XML catalog (catalog.xml);</li>
 * <li>GET /images/FILE and /web/FILE : the pictures and the web contents the catalogs name.</li>
 * </ul>
 * Every file answer carries Last-Modified (the file's date); a request whose If-Modified-Since is
 * not older gets 304 without body. Unknown paths get 404.
 * Run: new CatalogStandInServer(18081).start(), then stop().
 */
public class CatalogStandInServer {

    private static final String DEFAULT_DATA_DIR = "stubs/server/com/orange/appsplus/server/data";

    private final int mPort;
    private final File mDataDir;
    private HttpServer mServer;

    public CatalogStandInServer(int pPort) {
        mPort = pPort;
        mDataDir = new File(DEFAULT_DATA_DIR);
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mPort), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange pExchange) throws IOException {
                try {
                    answer(pExchange);
                } finally {
                    pExchange.close();
                }
            }
        });
        mServer.start();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private void answer(HttpExchange pExchange) throws IOException {
        String path = pExchange.getRequestURI().getPath();
        File file = null;
        String type = null;
        if (!"GET".equals(pExchange.getRequestMethod()) || path.contains("..")) {
            file = null;
        } else if (path.equals("/catalogs")) {
            file = new File(mDataDir, "catalogs.json");
            type = "application/json; charset=utf-8";
        } else if (path.startsWith("/catalogs/deferred/")) {
            file = new File(mDataDir, "deferred_" + path.substring("/catalogs/deferred/".length()) + ".json");
            type = "application/json; charset=utf-8";
        } else if (path.equals("/catalogs/xml")) {
            file = new File(mDataDir, "catalog.xml");
            type = "text/xml; charset=utf-8";
        } else if (path.startsWith("/images/")) {
            file = new File(mDataDir, path.substring(1));
            type = "image/png";
        } else if (path.startsWith("/web/")) {
            file = new File(mDataDir, path.substring(1));
            type = "text/html; charset=utf-8";
        }
        if (file == null || !file.isFile()) {
            pExchange.sendResponseHeaders(404, -1);
            return;
        }

        // HTTP dates hold whole seconds
        long modified = file.lastModified() / 1000 * 1000;
        long since = parseDate(pExchange.getRequestHeaders().getFirst("If-Modified-Since"));
        pExchange.getResponseHeaders().set("Last-Modified", formatDate(modified));
        if (since >= modified) {
            pExchange.sendResponseHeaders(304, -1);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        pExchange.getResponseHeaders().set("Content-Type", type);
        pExchange.sendResponseHeaders(200, body.length);
        OutputStream out = pExchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static SimpleDateFormat httpDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static String formatDate(long pTime) {
        return httpDateFormat().format(new Date(pTime));
    }

    private static long parseDate(String pDate) {
        if (pDate == null) {
            return -1;
        }
        try {
            return httpDateFormat().parse(pDate).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static void main(String[] pArgs) throws IOException {
        CatalogStandInServer server = new CatalogStandInServer(pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : 18081);
        server.start();
        System.out.println("Catalog stand-in server on http://127.0.0.1:" + server.mPort + "/catalogs");
    }
}

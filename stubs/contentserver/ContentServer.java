// Stands in for the app's content server (https://content.example/app/), which can't be reached
// here: a small HTTP server on 127.0.0.1 serving the shop's catalog of each kind and pack archives
// made from placeholder art drawn at run time. Run it with main, or start it from a test, and point
// the "base_url" of the "shop" preferences at getBaseUrl().
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ContentServer {
    // kind, then { name, premium } of each pack: one free and one premium pack per kind
    static final String[][][] PACKS = {
            {{"sticker"}, {"Hearts", "false"}, {"Gold", "true"}},
            {{"frame"}, {"Classic", "false"}, {"Royal", "true"}},
            {{"background"}, {"Pastel", "false"}, {"Marble", "true"}},
    };
    static final int FILES_PER_PACK = 3;

    private final HttpServer server;

    public ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/shop/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = content(exchange.getRequestURI().getPath().substring("/app/shop/".length()));
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    // "<kind>.json", "<kind>/<name>.png" or "<kind>/<name>.zip"; null for anything else
    private static byte[] content(String path) throws IOException {
        for (String[][] kind : PACKS) {
            if (path.equals(kind[0][0] + ".json")) {
                StringBuilder json = new StringBuilder("{\"packs\":[");
                for (int i = 1; i < kind.length; i++) {
                    String file = "shop/" + kind[0][0] + "/" + kind[i][0];
                    json.append(i > 1 ? "," : "").append("{\"name\":\"").append(kind[i][0])
                            .append("\",\"premium\":").append(kind[i][1])
                            .append(",\"thumb\":\"").append(file).append(".png\",\"zip\":\"").append(file).append(".zip\"}");
                }
                return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
            }
            for (int i = 1; i < kind.length; i++) {
                String file = kind[0][0] + "/" + kind[i][0];
                if (path.equals(file + ".png")) {
                    return png(i * 40);
                }
                if (path.equals(file + ".zip")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                        for (int n = 0; n < FILES_PER_PACK; n++) {
                            zip.putNextEntry(new ZipEntry(kind[i][0] + "_" + n + ".png"));
                            zip.write(png(i * 40 + n * 70));
                            zip.closeEntry();
                        }
                    }
                    return bytes.toByteArray();
                }
            }
        }
        return null;
    }

    // One solid square of a hue picked by the number, as placeholder art
    private static byte[] png(int hue) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        int rgb = Color.HSBtoRGB((hue % 360) / 360f, 0.6f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new ContentServer().getBaseUrl());
    }
}

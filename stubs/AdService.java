// A plain stand-in for the ad service, not the real one: a small HTTP server on 127.0.0.1 so that
// the game's banners, interstitial and full-screen ad view can be tried and tested here.
// GET /ad?width=W&height=H answers a flat one-colour PNG of W by H pixels, with the ad's click URL
// in the X-Click-URL header. Run it with: java stubs/AdService.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

public class AdService {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ad", exchange -> answer(exchange, port));
        server.start();
        System.out.println("Ad service stand-in on http://127.0.0.1:" + port + "/ad");
    }

    private static void answer(HttpExchange exchange, int port) throws IOException {
        int width = 0;
        int height = 0;
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] nameValue = pair.split("=");
            if (nameValue[0].equals("width")) {
                width = Integer.parseInt(nameValue[1]);
            } else if (nameValue[0].equals("height")) {
                height = Integer.parseInt(nameValue[1]);
            }
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF0A030));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.getResponseHeaders().set("X-Click-URL", "http://127.0.0.1:" + port + "/click");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream body = exchange.getResponseBody()) {
            png.writeTo(body);
        }
    }
}

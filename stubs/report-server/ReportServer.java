// Stand-in for the ad report server, which can't be had here. It takes the reports that
// AdReportManager POSTs and prints each one as a line. Start it with
//   java stubs/report-server/ReportServer.java 8765
// and point the app at it with AdReportManager.setReportUrl("http://127.0.0.1:8765/report").
package reportserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class ReportServer {

    /**
     * Listens on the loopback port (0 picks a free one) and hands each report body to the sink,
     * with its line breaks folded so that one report is one line.
     */
    public static HttpServer start(int port, Consumer<String> sink) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    sink.accept(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                            .replaceAll("[\r\n]+", " "));
                }
                status = 204;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = start(port, System.out::println);
        System.out.println("report server on http://127.0.0.1:" + server.getAddress().getPort()
                + "/report");
    }
}

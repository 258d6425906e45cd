// Stand-in for the GitLab server that the downloadCodeStyleFile task fetches from, which cannot be
// reached here. It answers only GitLab API v4's "raw file from repository" address, serving the
// files of one folder to requests that carry the one token.
// Start: java stubs/GitlabFileStub.java PORT TOKEN DIR (PORT 0 takes a free port; the bound one is printed).

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GitlabFileStub {

    private static final Pattern RAW_FILE = Pattern.compile("/api/v4/projects/[^/]+/repository/files/([^/]+)/raw");

    public static void main(String[] args) throws IOException {
        String token = args[1];
        Path dir = Paths.get(args[2]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Matcher matcher = RAW_FILE.matcher(exchange.getRequestURI().getRawPath());
            Path file = matcher.matches()
                    ? dir.resolve(URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8)).normalize()
                    : null;
            byte[] body = new byte[0];
            int status = 200;
            if (!token.equals(exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN"))) {
                status = 401;
            } else if (file == null || !file.startsWith(dir) || !Files.isRegularFile(file)) {
                status = 404;
            } else {
                body = Files.readAllBytes(file);
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort());
    }
}

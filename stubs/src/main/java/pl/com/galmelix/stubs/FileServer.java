/*
 * Stand-in for the HTTP servers the program downloads files from with DataReader: the CRL
 * distribution points named by the local store and the certificates (x509.CertVerifier), and the
 * EU trusted list (tsl.TSLFacade). Serves the files of one folder with GET (JDK
 * com.sun.net.httpserver), listening on 127.0.0.1 only: http://127.0.0.1:<port>/<file name>.
 *
 * By hand: java -cp <classpath> pl.com.galmelix.stubs.FileServer <port> <folder>
 */
package pl.com.galmelix.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FileServer {

    private final File folder;

    private HttpServer server;

    public FileServer(File folder) {
        this.folder = folder;
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port). */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The address the file of that name is served at. */
    public String getURL(String fileName) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + fileName;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            File f = new File(folder, new File(ex.getRequestURI().getPath()).getName());
            if (!"GET".equalsIgnoreCase(ex.getRequestMethod()) || !f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] data = Files.readAllBytes(f.toPath());
            String name = f.getName().toLowerCase();
            ex.getResponseHeaders().set("Content-Type", name.endsWith(".crl") ? "application/pkix-crl"
                    : name.endsWith(".xml") ? "application/xml" : "application/octet-stream");
            ex.sendResponseHeaders(200, data.length);
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: FileServer <port> <folder>");
            System.exit(2);
        }
        FileServer s = new FileServer(new File(args[1]));
        s.start(Integer.parseInt(args[0]));
        System.out.println("serving " + args[1] + " at " + s.getURL(""));
    }
}

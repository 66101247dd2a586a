import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the program's server, not the server itself: it accepts clients on this machine
 * and sends each line a client writes back to that client. Run with: java stubs/EchoServer.java [port]
 */
public class EchoServer {
    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 4000, 50,
                InetAddress.getLoopbackAddress());
        while (true) {
            final Socket client = server.accept();
            new Thread() {
                public void run() {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                        PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), "UTF-8"), true);
                        String line;
                        while ((line = in.readLine()) != null) {
                            out.println(line);
                        }
                        client.close();
                    } catch (IOException e) {
                        System.err.println(e);
                    }
                }
            }.start();
        }
    }
}

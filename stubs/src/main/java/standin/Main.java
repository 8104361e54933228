/*
 * Stand-in Paper server (not Paper): the console. It loads plugins/*.jar from the working folder,
 * then runs each line typed on standard input on the main thread, between ticks 20 times a second.
 * The end of the input stops the server as `stop` does.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws InterruptedException {
        StandinServer server = new StandinServer(new File("."), System.out::println);
        server.print("[INFO] Paper stand-in 1.21.4 (not Paper) starting");
        server.loadPlugins();
        server.print("[INFO] Done. Verbs: join, quit, op, chat, cmd, tab, view, click, close; anything else is a console command");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException e) {
                server.print("[WARNING] Console input failed: " + e);
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        while (!server.isStopped()) {
            long next = System.nanoTime() + 50_000_000L;
            for (String line = lines.poll(); line != null && !server.isStopped(); line = lines.poll()) server.input(line);
            if (!server.isStopped()) server.tick(1);
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
        }
    }
}

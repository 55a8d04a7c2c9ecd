package com.lorbeno.uluc.enterprise;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The chat server: Debian's prosody with stubs/prosody/prosody.cfg.lua (127.0.0.1:5221, data under
 * target/prosody), for tests and StartApp; stopped by its pid.
 */
final class ProsodyServer implements AutoCloseable {

    static final int PORT = 5221;

    private final Process process;

    ProsodyServer() throws IOException {
        new File("target/prosody").mkdirs();
        process = new ProcessBuilder("prosody", "-F", "--config", "stubs/prosody/prosody.cfg.lua")
                .redirectErrorStream(true).redirectOutput(new File("target/prosody/prosody.log")).start();
        long end = System.currentTimeMillis() + 15_000;
        while (!listening()) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                close();
                throw new IOException("prosody did not start; see target/prosody/prosody.log");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void close() {
        process.destroy();
        try {
            if (!process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

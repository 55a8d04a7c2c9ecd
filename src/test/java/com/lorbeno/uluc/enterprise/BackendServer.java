/*
 * Runs the Python backend stub as a child process, takes the base URL from the first line it
 * prints, then drains the rest of its output on a background thread until close() destroys the
 * process.
 */
package com.lorbeno.uluc.enterprise;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The backend replacement (stubs/backend/server.py) on a free local port, for tests and StartApp.
 */
final class BackendServer implements AutoCloseable {

    private final Process process;
    final String url;

    BackendServer() throws IOException {
        // Port 0 lets the stub pick a free port, and merging stderr into stdout means one reader
        // drains everything.
        process = new ProcessBuilder("python3", new File("stubs/backend/server.py").getAbsolutePath(), "--port", "0")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        // Any other first line means startup failed, so the process is stopped before the error is
        // thrown.
        if (first == null || !first.startsWith("listening on ")) {
            process.destroy();
            throw new IOException("backend did not start: " + first);
        }
        url = first.substring("listening on ".length()).trim();
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // keeps the pipe from filling
                }
            } catch (IOException ignored) {
                // the process ended
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    @Override
    public void close() {
        process.destroy();
    }
}

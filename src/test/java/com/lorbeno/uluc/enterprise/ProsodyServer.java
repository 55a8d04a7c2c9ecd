package com.lorbeno.uluc.enterprise;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

/**
 * The chat server: Debian's prosody with stubs/prosody/prosody.cfg.lua (127.0.0.1:5221, data under
 * target/prosody), for tests and StartApp; stopped by its pid. It offers TLS with a certificate for
 * the domain ul made here with openssl, which this JVM is told to trust.
 */
final class ProsodyServer implements AutoCloseable {

    /**
     * listening() probes this port and test clients connect to it.
     */
    static final int PORT = 5221;

    private final Process process;

    ProsodyServer() throws IOException {
        // Created first, because the certificate, key, trust store and both logs are written here.
        new File("target/prosody").mkdirs();
        // Set up before the process starts, so the trust-store properties are in place before any
        // client connects.
        trustOwnCertificate();
        // In the foreground the child process is prosody itself, so destroy() reaches it; both
        // output streams go to prosody.log.
        process = new ProcessBuilder("prosody", "-F", "--config", "stubs/prosody/prosody.cfg.lua")
                .redirectErrorStream(true).redirectOutput(new File("target/prosody/prosody.log")).start();
        long end = System.currentTimeMillis() + 15_000;
        // Polls every 50 ms for up to 15 seconds; a process that exits early fails at once instead
        // of waiting out the time.
        while (!listening()) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                // Stops a process that is still running before the error is thrown.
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

    private static void trustOwnCertificate() throws IOException {
        File certificate = new File("target/prosody/ul.crt");
        // Generated only when absent; later runs reuse the certificate and key in target/prosody.
        if (!certificate.exists()) {
            try {
                new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                        "-subj", "/CN=ul", "-addext", "subjectAltName=DNS:ul",
                        "-keyout", "target/prosody/ul.key", "-out", certificate.getPath())
                        .redirectErrorStream(true).redirectOutput(new File("target/prosody/openssl.log"))
                        .start().waitFor();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        // The trust store is rebuilt from the certificate file on every start.
        File store = new File("target/prosody/trust.p12");
        try (InputStream in = new FileInputStream(certificate); OutputStream out = new FileOutputStream(store)) {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            // Loading from null gives an empty store to add the single entry to.
            trust.load(null, null);
            trust.setCertificateEntry("ul", CertificateFactory.getInstance("X.509").generateCertificate(in));
            trust.store(out, "changeit".toCharArray());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        // These properties are read when the default SSL context is first created, so they only
        // take effect if nothing in this JVM made one earlier.
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // The 200 ms connect timeout keeps each probe short.
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void close() {
        // Ends the process normally first; forcible destruction follows only if it has not exited
        // within ten seconds.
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

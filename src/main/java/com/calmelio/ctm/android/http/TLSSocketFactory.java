/*
 * Wraps an SSLSocketFactory built from a fresh SSLContext so that each SSL socket it creates gets
 * a fixed set of enabled TLS protocol versions chosen by the device's API level. Each createSocket
 * overload delegates to the inner factory and passes the result through tlsSocket, while the
 * cipher-suite queries simply forward. The trust managers passed to the constructor decide how
 * server certificates are checked.
 */
package com.calmelio.ctm.android.http;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TLSSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory tlsSocketFactory;

    /**
     * @param tm the trust managers to use, or null for the default ones.
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.KeyManagementException
     */
    public TLSSocketFactory(TrustManager[] tm) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = null;
        // API 16 and up request a TLSv1.2 context; older levels fall back to TLSv1.
        if (Build.VERSION.SDK_INT >= 16){
            sslContext = SSLContext.getInstance("TLSv1.2");
        }
        else {
            sslContext = SSLContext.getInstance("TLSv1");
        }
        // Null key managers mean no client certificate is offered; a null tm makes the context use
        // the platform's default trust managers.
        sslContext.init(null, tm, new SecureRandom());
        this.tlsSocketFactory = sslContext.getSocketFactory();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return tlsSocket(this.tlsSocketFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return tlsSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return tlsSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return  tlsSocket(this.tlsSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return tlsSocket(this.tlsSocketFactory.createSocket(address, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        return tlsSocket(this.tlsSocketFactory.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return tlsSocket(this.tlsSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    private Socket tlsSocket(Socket socket) {
        // Only SSL sockets are changed; any other socket is returned untouched.
        if (socket != null && (socket instanceof SSLSocket)) {
            // The protocol list follows the same API-level split as the constructor, so on API 16
            // and up TLSv1, TLSv1.1 and TLSv1.2 are all enabled rather than only the context's
            // named version.
            if (Build.VERSION.SDK_INT >= 16){
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
            }
            else {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1"});
            }
        }
        return socket;
    }
}

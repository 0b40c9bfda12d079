/*
 * Tests an address by opening a TCP connection within the given timeout, returning false when the
 * connect succeeds and true otherwise.
 */
package com.renvozo.fastdns.prefetch;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * <p/>
 * 使用 TCP 协议探测可用性
 */
public class TcpSocketProbe implements SocketProbe {

    public TcpSocketProbe() {
    }

    @Override
    public boolean isReachable(String address, int port, int timeoutMillis) {
        // Starting at true means any thrown failure, including a timeout or an unresolvable host,
        // yields true.
        boolean reachable = true;
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, port), timeoutMillis);
            if(socket.isConnected()) {
                reachable = false;
            }
        } catch (Throwable ingored) {
        } finally {
            if(socket.isConnected()) {
                try {
                    socket.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return reachable;
    }

}

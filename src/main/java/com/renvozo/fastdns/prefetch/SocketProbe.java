package com.renvozo.fastdns.prefetch;

/**
 * <p/>
 * 用于探测某个 IP 地址是否可用
 */
public interface SocketProbe {

    /**
     * 给定 IP, 端口和超时时间进行 TCP 连接, 连接失败时返回 true
     */
    boolean isReachable(String address, int port, int timeoutMillis);
    

    /**
     * Every call returns a new TcpSocketProbe.
     */
    class Factory {

        public static SocketProbe create() {
            return new TcpSocketProbe();
        }

    }

}

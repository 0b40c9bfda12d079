/*
 * Resolves one hostname with a single A query over UDP to port 53 of one server. query draws a
 * random 16-bit id, encodes the packet with DnsMessageCodec, and sends it through sendAndReceive,
 * which does one send and one receive under a timeout. It then lets parseResponse match the id.
 * Timeouts and socket errors reach the caller as IOException.
 */
package com.renvozo.fastdns.service.dns;

import com.renvozo.fastdns.Fastdns;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;

public class UdpDnsClient {
    private static final SecureRandom random = new SecureRandom();
    
    public UdpDnsClient() {
    }
    
    public Fastdns.Answer[] query(String hostname, String dnsServer, int timeout) throws IOException {
        int dnsid;
        // One SecureRandom is shared by all instances, and this lock serialises the draws.
        synchronized (random) {
            // The mask keeps the id within 0..65535, the range parseResponse reads back. For
            // example, nextInt() of -1 becomes 65535.
            dnsid = random.nextInt() & 0xFFFF;
        }

        Fastdns.Answer[] answers = null;

        // dnsid + hostname;
        final byte[] fullQuery = DnsMessageCodec.encodeQuery(hostname, dnsid);

        byte[] answerBytes = sendAndReceive(fullQuery, dnsServer, timeout);

        if (answerBytes != null) {
            answers = DnsMessageCodec.parseResponse(answerBytes, dnsid, hostname);
        }

        return answers;
    }
    
    private byte[] sendAndReceive(byte[] query, String dnsServer, int timeout) throws IOException {
        DatagramSocket socket = null;
        try {
            InetAddress         rcvAddr = InetAddress.getByName(dnsServer);
            socket = new DatagramSocket();
            DatagramPacket pkt = new DatagramPacket(query, query.length);
            // timeout is in milliseconds. If no datagram arrives in time, receive throws
            // SocketTimeoutException, which is an IOException.
            socket.setSoTimeout(timeout);
            // Connecting makes the socket accept datagrams only from this address and port.
            socket.connect(rcvAddr, 53);
            socket.send(pkt);
            // The buffer holds 1500 bytes, so a longer reply is cut short. getData returns the
            // whole buffer, including unused trailing bytes, and parsing reads only as far as the
            // header counts lead.
            byte[] data = new byte[1500];
            pkt = new DatagramPacket(data, data.length);
            socket.receive(pkt);
            return pkt.getData();
        } finally {
            if (socket != null)
            {
                socket.close();
            }
        }
    }
}

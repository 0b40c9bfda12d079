/*
 * Builds a DNS query packet for one hostname and turns a DNS response packet into an array of
 * Fastdns.Answer. encodeQuery writes the 12-byte header and then a single question through
 * writeQuestion and writeName. parseResponse checks the id and the recursion bits, skips the
 * question section, then has readRecords call readRecord once per answer. readRecord keeps A and
 * CNAME records and skips the data of every other type. Names are read label by label from the
 * stream, and a compression pointer hands off to readCompressedName, which follows offsets in the
 * whole byte array and keeps a visited set so pointer loops end.
 */
package com.renvozo.fastdns.service.dns;

import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.service.internal.LocalService;
import com.renvozo.fastdns.util.BitFlags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.IDN;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class DnsMessageCodec {

    public static byte[] encodeQuery(String hostname, int id) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        DataOutputStream dos = new DataOutputStream(baos);

        BitFlags flags = new BitFlags();
        // Bit 8 of the header flags is the position that parseResponse reads back with (flagsBits
        // >> 8) & 1 as recursion desired.
        flags.withBit(8);

        try {
            // Only the low 16 bits of id reach the wire. parseResponse compares the reply with
            // readUnsignedShort, so callers pass ids in 0..65535, as UdpDnsClient does.
            dos.writeShort((short) id);
            dos.writeShort((short) flags.getFlags());
            dos.writeShort(1);    //Questions count
            dos.writeShort(0);    //Answer resource records
            dos.writeShort(0);    //Authority resource records
            dos.writeShort(0);    //Additional resource records

            // The flush comes first because writeQuestion writes straight to baos, so the header
            // bytes must already be there for the question to follow them.
            dos.flush();
            writeQuestion(baos, hostname);

        } catch (IOException e) {
            // ByteArrayOutputStream does not fail on write, so this path is not expected to run
            // and is treated as an internal error.
            throw new AssertionError(e);
        }

        return baos.toByteArray();
    }

    /**
     * write hostname. (domain name)
     */
    private static void writeName(OutputStream outputStream, String hostname) throws IOException {
        final String regex = "[.。．｡]";
        for (String name : hostname.split(regex)) {
            byte[] b = IDN.toASCII(name).getBytes();
            outputStream.write(b.length);
            outputStream.write(b, 0, b.length);
        }
        outputStream.write(0);
    }

    /**
     * write question
     */
    private static void writeQuestion(OutputStream outputStream, String hostname) throws IOException {
        // A second wrapper over the same stream lets the two shorts follow the name bytes
        // directly. Type 0x0001 asks for A records and class 0x0001 is IN.
        DataOutputStream dos = new DataOutputStream(outputStream);

        // 网站域名是可分割的名字的序列，每个名字之间使用一个字节长度标识后面名字的长度。
        // 以0x00结束，对于“www.baidu.com” 域名，它的序列为：0x03www 0x05baidu 0x03com
        writeName(outputStream, hostname);

        // question type
        dos.writeShort(0x0001);

        // question class
        dos.writeShort(0x0001);
    }

    /**
     * Returns null when the reply id differs from dnsid or when the RA and RD bits are not both
     * set. Otherwise it returns a possibly empty array. A packet shorter than its counts claim
     * ends in an EOFException from DataInputStream.
     */
    public static Fastdns.Answer[] parseResponse(byte[] responseData, int dnsid, final String hostname) throws IOException {
        Fastdns.Answer[] rc = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(responseData);
        DataInputStream dis = new DataInputStream(bais);

        int respDnsid = dis.readUnsignedShort();
        if (respDnsid != dnsid) {
            Logger.debug("Hostname[%s], the answer id %d != %d", hostname, respDnsid, dnsid);
        } else {
            int flagsBits = dis.readUnsignedShort();

            // 可用递归
            final int recursionAvailable = (flagsBits >> 7) & 1;

            // 期望递归
            final int recursionDesired = (flagsBits >> 8) & 1;

            // For example, flags 0x8180 have bit 8 (0x0100) and bit 7 (0x0080) set and are
            // accepted. Flags 0x8100 have RA clear and yield null.
            boolean acceptedAnswer = recursionAvailable == 1 && recursionDesired == 1;
            if (acceptedAnswer) {
                int qdcounts = dis.readUnsignedShort();
                final int ancounts = dis.readUnsignedShort();
                dis.readUnsignedShort(); // authority count
                dis.readUnsignedShort(); // additional count

                // The question section has to be read past first, because the answers start right
                // after it in the stream.
                skipQuestions(dis, responseData, qdcounts);

                rc = readRecords(hostname, dis, responseData, ancounts);
            } else {
                Logger.debug("Hostname[%s] the dns server cant support recursion.", hostname);
            }
        }

        return rc;
    }

    // TODO We do not parse authority.

    private static String readName(DataInputStream dis, byte[] octets) throws IOException {
        // Reads one label per call and recurses for the rest of the name. A zero length ends the
        // name with "". If the top two bits of the length byte are set, the byte starts a pointer.
        // The pointer's 14-bit offset is (len & 0x3F) << 8 plus the next byte. For example, 0xC0
        // 0x0C gives offset 12, which is the first byte after the header. A pointer consumes only
        // these two stream bytes, and the rest of the name comes from octets. A null from
        // readCompressedName is returned as is, or dropped as a suffix.
        StringBuffer sb = new StringBuffer();

        // 标签长度（或压缩指针的高位）
        final int len = dis.readUnsignedByte();
        final boolean compressedName = (len & 0xC0) == 0xC0;
        if (compressedName) { // 压缩消息
            final int foo = ((len & 0x3F) << 8);
            final int off = foo + dis.readUnsignedByte();
            // The first target is seeded into visited so that a pointer leading back to it is
            // caught as a cycle.
            final HashSet<Integer> visited = new HashSet<Integer>();
            visited.add(off);
            return readCompressedName(octets, off, visited);
        } else if (len != 0) {
            byte[] bytename = new byte[len];
            dis.readFully(bytename);

            String name = IDN.toUnicode(new String(bytename));
            sb.append(name);
            final String suffix = readName(dis, octets);
            if (suffix != null && suffix.length() > 0) {
                sb.append(".").append(suffix);
            }
        }
        return sb.toString();
    }

    /**
     * Walks the raw array from off and returns null on any out-of-range offset, pointer or label,
     * or on a repeated pointer target. One null makes the whole name null. Labels here go through
     * new String without IDN.toUnicode, unlike readName.
     */
    private static String readCompressedName(byte[] octets, int off, HashSet<Integer> visited) {
        if (off < 0 || off >= octets.length) {
            Logger.warn("Name offset out of range.");
            return null;
        }
        int len = octets[off] & 0xFF;
        final boolean compressedName = (len & 0xC0) == 0xC0;

        if (compressedName) { // is pointer
            if (off + 1 >= octets.length) {
                Logger.warn("Name pointer out of range.");
                return null;
            }
            final int foo = ((len & 0x3F) << 8);
            final int ptr = foo + (octets[off + 1] & 0xFF);

            // Example: the stream pointer is 0xC0 0x14, so visited holds 20. If byte 20 holds the
            // same 0xC0 0x14, ptr is 20 again and the walk stops with null.
            if (visited.contains(ptr)) {
                Logger.warn("Cyclic offsets detected.");
                return null;
            } else {
                visited.add(ptr);
                return readCompressedName(octets, ptr, visited);
            }
        } else if (len != 0) {
            // The label must fit inside the array. A length byte of 10 at off 95 in a 100-byte
            // array fails this check.
            if (off + 1 + len > octets.length) {
                Logger.warn("Name label out of range.");
                return null;
            }
            String name = new String(octets, off + 1, len);

            final String suffix = readCompressedName(octets, off + 1 + len, visited);
            if (suffix == null) {
                return null;
            }
            if (suffix.length() > 0) {
                name += '.' + suffix;
            }
            return name;
        }
        return "";
    }

    /**
     * Each question is an encoded name followed by a type and a class. The values are read only to
     * move the stream forward, and a count of zero reads nothing.
     */
    private static void skipQuestions(DataInputStream dis, byte[] octets, int qdcounts) throws IOException {
        while (qdcounts-- > 0) {
            // Question
            readName(dis, octets);
            dis.readUnsignedShort(); // type
            dis.readUnsignedShort(); // class
        }
    }

    private static Fastdns.Answer[] readRecords(String hostname, DataInputStream dis, byte[] octets, final int ancounts) throws IOException {
        String cname = "";
        List<Fastdns.Answer> answerList = new LinkedList<>();
        for (int j = 0; j < ancounts; j++) {
            final Fastdns.Answer answer = readRecord(hostname, dis, octets);

            /** 最近一次收到的CNAME记录会设置到之后的A记录上。
             * */
            if (answer != null && !TextUtils.isEmpty(answer.cname)) {
                cname = answer.cname;
            }

            if (answer != null && !TextUtils.isEmpty(answer.address)) {
                answer.cname = cname;
                answerList.add(answer);
            }
        }

        return answerList.toArray(new Fastdns.Answer[answerList.size()]);
    }

    private static Fastdns.Answer readRecord(String hostname, DataInputStream dis, byte[] octets) throws IOException {
        Fastdns.Answer answer;

        // The owner name is read only to advance the stream.
        readName(dis, octets);
        int type = dis.readUnsignedShort();
        dis.readUnsignedShort(); // class
        // The 32-bit unsigned TTL is built from two shorts. For example, 0x0000 followed by 0x012C
        // gives 300 seconds.
        long ttl = ((long) dis.readUnsignedShort() << 16) + dis.readUnsignedShort();
        int dataLen = dis.readUnsignedShort();

        // Only IPv4 is supported, the other ip ignored
        switch (type) {
            case 1: // A
                answer = readARecord(dis, ttl, hostname);
                break;
            case 5: // CNAME
                answer = readCNameRecord(dis, octets);
                break;
            default:
                for (int j = 0; j < dataLen; j++) {
                    dis.readByte();
                }
                answer = null;
        }

        return answer;
    }

    private static Fastdns.Answer readARecord(DataInputStream dis, long ttl, String hostname) throws IOException {
        Fastdns.Answer answer;
        byte[] ipBytes = new byte[4];
        dis.readFully(ipBytes);
        String address = InetAddress.getByAddress(ipBytes).getHostAddress();
        if (TextUtils.isEmpty(address)) {
            answer = null;
        } else {
            // The last argument is left empty here; readRecords later sets cname on the answer.
            answer = new Fastdns.Answer(address, LocalService.getServiceName(), (int) ttl, hostname, "");
        }

        return answer;
    }

    private static Fastdns.Answer readCNameRecord(DataInputStream dis, byte[] octets) throws IOException {
        // The result has only cname set and an empty address, so readRecords uses it only to carry
        // the alias forward.
        String cname = readName(dis, octets);
        Fastdns.Answer answer;
        if (TextUtils.isEmpty(cname)) {
            answer = null;
        } else {
            answer = new Fastdns.Answer("", "", 0, "", cname);
        }
        return answer;
    }

}

/*
 * Cache key that combines a hostname with a network id, so that the same name resolved on
 * different networks gets separate entries.
 */
package com.renvozo.fastdns.model;

public class AddressKey {
    public String hostname = "";
    public int netId = 0;

    public AddressKey(String hostname, int netId) {
        this.hostname = hostname;
        this.netId = netId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddressKey that = (AddressKey) o;

        if (netId != that.netId) return false;
        // Two keys match only when both netId and hostname match, with null hostnames equal to
        // each other. For example, ("a.com", 0) and ("a.com", 1) stay distinct.
        return hostname != null ? hostname.equals(that.hostname) : that.hostname == null;

    }

    @Override
    public int hashCode() {
        int result = hostname != null ? hostname.hashCode() : 0;
        result = 31 * result + netId;
        return result;
    }

    @Override
    public String toString() {
        return "AddressKey{" +
                "hostname='" + hostname + '\'' +
                ", netId=" + netId +
                '}';
    }
}

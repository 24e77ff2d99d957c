package com.torvatec.wallbox.utils;

import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Finds this phone's address on its network and the addresses to reach all devices of that network.
 */
public final class NetworkHelper {

    private static final String TAG = "NetworkHelper";
    private static final byte[] IPV6_ALL_NODES = {(byte) 0xff, 0x02, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x01};

    private NetworkHelper() {
    }

    /**
     * @return the address of this phone on its (non-loopback) network interface, IPv4 preferred, or null
     */
    public static InetAddress getIpAddress() {
        InetAddress ipv6Address = null;
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address;
                    }
                    if (ipv6Address == null) {
                        ipv6Address = address;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "getIpAddress: cannot list network interfaces", e);
        }
        return ipv6Address;
    }

    /**
     * @return the broadcast address of the network interface that has the given address, or null
     */
    public static InetAddress getBroadcast(InetAddress address) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
            if (networkInterface != null) {
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    if (address.equals(interfaceAddress.getAddress())) {
                        return interfaceAddress.getBroadcast();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "getBroadcast: cannot read network interface", e);
        }
        return null;
    }

    /**
     * @return the IPv6 all-nodes multicast address scoped to this phone's network interface, or null
     */
    public static InetAddress getIpv6AllNodeMulticast() {
        InetAddress address = getIpAddress();
        if (address == null) {
            return null;
        }
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
            return Inet6Address.getByAddress(null, IPV6_ALL_NODES, networkInterface);
        } catch (SocketException | UnknownHostException e) {
            Log.e(TAG, "getIpv6AllNodeMulticast: no network interface", e);
            return null;
        }
    }
}

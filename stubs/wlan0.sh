#!/bin/sh
# Stand-in for the phone's Wi-Fi adapter: where this machine has no interface wlan0, adds a veth
# pair with one end named wlan0 and sets both ends up, so that MainActivity.getMACAddress finds
# a hardware address for the request's device field. Needs root.
set -e
if ip link show wlan0 >/dev/null 2>&1; then
    echo "wlan0 is already there"
else
    ip link add wlan0 type veth peer name wlan0-peer
    ip link set wlan0-peer up
    ip link set wlan0 up
fi
ip link show wlan0

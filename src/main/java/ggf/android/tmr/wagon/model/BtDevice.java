/*
 * Holds a Bluetooth device's name and MAC address as given, with one getter for each and no
 * checks.
 */
package ggf.android.tmr.wagon.model;

public class BtDevice {
    String name;
    String macAddress;

    public BtDevice(String name, String macAddress) {
        this.name = name;
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }
}

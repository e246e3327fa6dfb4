package com.torvitor.brasavel.utils;

import com.torvitor.brasavel.commond.StimulatorConst;
import com.torvitor.brasavel.commond.device.G107R.G107RPulser;
import com.torvitor.brasavel.commond.device.G107R.G107RReply;
import com.torvitor.brasavel.commond.device.g106.G106Pulser;
import com.torvitor.brasavel.commond.device.g106.G106RSReply;

/**
 * Helpers that read a pulser's handshake ack (byte 1 is the model) for the link code.
 */
public class UiUtils {

    /**
     * Chunk size for writes to a pulser over Bluetooth. None of the pulser models here needs a
     * size other than the one the caller gives.
     */
    public static int SendCommandplitLength(byte[] ack, int length) {
        return length;
    }

    /**
     * True when the pulser that sent this ack takes the Bluetooth safe authentication: a G106RS
     * or G107R whose protocol and software versions support it, as their openBluetooth decides.
     */
    public static boolean isSupportSafeAuthor(byte[] ack) {
        if (ack == null || ack.length < 2) return false;
        switch (ack[1]) {
            case StimulatorConst.MODEL_G106RS:
            case StimulatorConst.MODEL_G106RST: {
                G106RSReply reply = new G106RSReply();
                reply.setSource(ack);
                return new G106Pulser().isSupportSafe(reply);
            }
            case StimulatorConst.MODEL_G107R:
            case StimulatorConst.MODEL_G107: {
                G107RReply reply = new G107RReply();
                reply.setSource(ack);
                return G107RPulser.isSupportBlueSafeOrDiff(reply);
            }
            default:
                return false;
        }
    }

    /**
     * Two uppercase hex digits per byte, no separators: {0x6C, 0x0F} gives "6C0F".
     */
    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}

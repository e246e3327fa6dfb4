// Stand-in for Agora RTC 4.x's Constants (io.agora.rtc2).
package io.agora.rtc2;

public class Constants {
    public static final int CLIENT_ROLE_BROADCASTER = 1;

    public enum SimulcastStreamMode {
        ENABLE_SIMULCAST_STREAM
    }
}

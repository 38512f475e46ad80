package app.core.net.ble;

/**
 * 蓝牙发送接口（由 app.ble.BleManager 实现）。
 */
public interface BleClient {

    /** 加密发送；addHead 为 true 时加包头 */
    boolean sendMessage(byte[] data, boolean addHead);
}

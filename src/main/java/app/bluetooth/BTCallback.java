package app.bluetooth;

/**
 * 蓝牙设备回调接口
 */
public interface BTCallback {

    /**
     * 请求操作成功
     */
    void onSuccess(Object data);

    /**
     * 请求操作失败
     */
    void onFailure(Object data, Exception error);

}

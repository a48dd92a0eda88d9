/*
 * Callback for loading a data list: a success list or a failure exception.
 */
package app.callbacks;

import java.util.List;

public interface ListLoadCallback {
    void onSuccess(List dataList);//结果成功

    void onError(Exception exception);//结果失败
}

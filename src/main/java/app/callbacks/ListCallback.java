/*
 * Callback for a list request: a success list or a failure exception.
 */
package app.callbacks;

import java.util.List;

/* 通用列表请求回调接口 */
public interface ListCallback {
    void onSuccess(List list);//结果成功

    void onError(Exception exception);//结果失败
}

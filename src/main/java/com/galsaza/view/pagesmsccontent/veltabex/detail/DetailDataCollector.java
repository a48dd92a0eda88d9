/*
 * Collects up to two detail data parts that arrive separately and hands them to one callback once
 * the expected number of parts has arrived.
 */
package com.galsaza.view.pagesmsccontent.veltabex.detail;

import java.util.ArrayList;
import java.util.List;

import app.veltabex.VeltabexApi;

/**
 * 收集详情页的两份数据，并在所有数据就绪后回调。
 */
public class DetailDataCollector {

    private int requiredCount;
    private int receivedCount;

    private VeltabexDetailAdapter.VeltabexDetailData firstData;
    private VeltabexDetailAdapter.VeltabexDetailData secondData;

    /**
     * @param requiredCount 需要收集的数据分片数量
     */
    public DetailDataCollector(int requiredCount) {
        this.requiredCount = requiredCount;
    }

    /**
     * 添加一份数据分片。
     *
     * @param index 分片序号，1 放入第一个槽位，其他值放入第二个槽位
     * @param data  数据
     * @param callback 所有分片就绪后回调（在调用线程执行）
     */
    public synchronized void addPart(int index, VeltabexDetailAdapter.VeltabexDetailData data,
                                     VeltabexApi.ListCallback callback) {
        // Every call counts, duplicates included, and the check uses >=. With requiredCount 2 the
        // callback fires on the second call and again on any later call. The method is
        // synchronized, and the callback runs while the lock is held.
        receivedCount++;
        if (index == 1) {
            this.firstData = data;
        } else {
            this.secondData = data;
        }
        if (receivedCount >= requiredCount) {
            // The first slot always comes before the second, whatever the arrival order, and empty
            // slots are left out; for example, parts 2 then 1 give [part 1, part 2].
            List<VeltabexDetailAdapter.VeltabexDetailData> result = new ArrayList<>();
            if (firstData != null) result.add(firstData);
            if (secondData != null) result.add(secondData);
            callback.onSuccess(result);
        }
    }

}

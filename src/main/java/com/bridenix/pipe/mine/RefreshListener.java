package com.bridenix.pipe.mine;

/**
 * 刷新的回调接口
 */
public interface RefreshListener {
    /**
     * 刷新数据
     */
    void refresh();
}

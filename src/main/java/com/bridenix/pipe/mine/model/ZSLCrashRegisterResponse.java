/*
 * Pairs an integer request status with one page of withdrawal data, as the top level of a network
 * reply.
 */
package com.bridenix.pipe.mine.model;

public class ZSLCrashRegisterResponse {
    public int status;//网络访问的结果
    public ZSLCrashRegisterData data;//产生的数据

    public ZSLCrashRegisterResponse(int status, ZSLCrashRegisterData data) {
        this.status = status;
        this.data = data;
    }

    public ZSLCrashRegisterData getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(ZSLCrashRegisterData data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // The int status is printed inside quotes, so status 1 appears as status='1', followed by
        // the nested page output.
        return "ZSLCrashRegisterResponse{" +
                "status='" + status + '\'' +
                ", data=" + data +
                '}';
    }
}

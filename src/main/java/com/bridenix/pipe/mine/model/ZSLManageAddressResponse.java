/*
 * Holds an address-list reply: an integer request status and the list of address beans, stored
 * exactly as passed to the constructor or setData. toString prints the status in quotes, followed
 * by the list's own string form.
 */
package com.bridenix.pipe.mine.model;

import java.util.List;

public class ZSLManageAddressResponse {
    public int status;//请求状态
    public List<ZSLManageAddressBean> data;//请求的数据

    public ZSLManageAddressResponse(int status, List<ZSLManageAddressBean> data) {
        this.status = status;
        this.data = data;
    }

    public List<ZSLManageAddressBean> getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(List<ZSLManageAddressBean> data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ZSLManageAddressResponse{" +
                "status='" + status + '\'' +
                ", data=" + data +
                '}';
    }
}

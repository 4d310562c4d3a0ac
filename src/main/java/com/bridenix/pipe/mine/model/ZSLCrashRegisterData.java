/*
 * Wraps one page of withdrawal records with its paging figures: total count, page size, current
 * page and page count, all held as strings, plus the list of beans for that page.
 */
package com.bridenix.pipe.mine.model;

import java.util.List;

public class ZSLCrashRegisterData {
    public String total;//总数(供分页时用)
    public String pageSize;//每页显示记录数
    public String pageNO;//当前页
    public String totalPageNO;//总页数
    /**
     * The constructor and setData keep the caller's list itself rather than a copy, so later
     * changes to that list show up here.
     */
    public List<ZSLCashRegisterBean> data;//记录列表

    public ZSLCrashRegisterData(String total, String pageSize, String pageNO, String totalPageNO, List<ZSLCashRegisterBean> data) {
        this.total = total;
        this.pageSize = pageSize;
        this.pageNO = pageNO;
        this.totalPageNO = totalPageNO;
        this.data = data;
    }

    public List<ZSLCashRegisterBean> getData() {
        return data;
    }

    public String getPageNO() {
        return pageNO;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getTotal() {
        return total;
    }

    public String getTotalPageNO() {
        return totalPageNO;
    }

    public void setData(List<ZSLCashRegisterBean> data) {
        this.data = data;
    }

    public void setPageNO(String pageNO) {
        this.pageNO = pageNO;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setTotalPageNO(String totalPageNO) {
        this.totalPageNO = totalPageNO;
    }

    @Override
    public String toString() {
        // The data part is the list's own string form, which calls each bean's toString, so a page
        // of 10 records prints all 10 in full.
        return "ZSLCrashRegisterData{" +
                "total='" + total + '\'' +
                ", pageSize='" + pageSize + '\'' +
                ", pageNO='" + pageNO + '\'' +
                ", totalPageNO='" + totalPageNO + '\'' +
                ", data=" + data +
                '}';
    }
}

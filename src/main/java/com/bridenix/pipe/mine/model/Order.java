/*
 * Holds one order entry for display: quantity, name and specification as strings, and image, price
 * and status as ints, each with a plain getter and setter. Nothing is validated, so fields that
 * were never set read as null or 0.
 */
package com.bridenix.pipe.mine.model;

public class Order {
    /**
     * Quantity is kept as text, so callers must parse it before doing any arithmetic with it.
     */
    private String count;//数量
    private String desc;//名称
    private String gg;//规格
    private int image;
    private int price;//价格
    private int status;//状态

    public String getCount() {
        return count;
    }

    public String getDesc() {
        return desc;
    }

    public String getGg() {
        return gg;
    }

    public int getImage() {
        return image;
    }

    public int getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGg(String gg) {
        this.gg = gg;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Carries one product's detail from a server answer: its cId and name, a describesLink, its
 * pictures, a size label with the list of size choices, and four prices held as doubles. There are
 * no setters or constructor, so every value comes from whatever builds the object from the answer.
 */
package com.bridenix.pipe.NetworkService.module;

import java.util.List;

public class DetailData {
    private String cId;
    private String cname;
    private String describesLink;
    /**
     * Null when the answer has no pictures; the getter returns this same list.
     */
    private List<DetailImgs> imgs;
    private String sizeName;
    private List<String> size;
    /**
     * A price never set stays 0.0, so zero can also mean the answer had none.
     */
    private double userPrice;
    private double agentPrice;
    private double managerPrice;
    private double salePrice;

    public String getCId() {
        return cId;
    }

    public String getCname() {
        return cname;
    }

    public String getDescribesLink() {
        return describesLink;
    }

    public List<DetailImgs> getImgs() {
        return imgs;
    }

    public String getSizeName() {
        return sizeName;
    }

    public List<String> getSize() {
        return size;
    }

    public double getUserPrice() {
        return userPrice;
    }

    public double getAgentPrice() {
        return agentPrice;
    }

    public double getManagerPrice() {
        return managerPrice;
    }

    public double getSalePrice() {
        return salePrice;
    }
}

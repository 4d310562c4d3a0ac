/*
 * Read-only top category holding its names, icon URL and sub-categories. Every part is
 * Serializable, so the whole category, children included, can be passed in a Bundle.
 */
package com.bridenix.pipe.NetworkService.module;

import java.io.Serializable;
import java.util.List;

/**
 * A top category: the home grid shows cname and iocUrl, the category screen's top bar shows sname.
 */
public class ClassifyData implements Serializable {
    private String sname;
    private String cname;
    private String iocUrl;
    private List<ClassifyChilds> childs;

    public String getSname() {
        return sname;
    }

    public String getCname() {
        return cname;
    }

    public String getIocUrl() {
        return iocUrl;
    }

    public List<ClassifyChilds> getChilds() {
        return childs;
    }
}

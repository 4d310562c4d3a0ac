/*
 * Sub-category with an id and a name, plus a local select flag. That flag is the only mutable
 * field and is set by whichever screen marks one row as chosen.
 */
package com.bridenix.pipe.NetworkService.module;

import java.io.Serializable;

public class ClassifyChilds implements Serializable {
    private String ccId;
    private String cname;
    // not sent by the server: marks the row chosen in the category screen's left list
    private boolean select;

    public String getCcId() {
        return ccId;
    }

    public String getCname() {
        return cname;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

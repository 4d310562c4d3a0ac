/*
 * Keeps one string, the page address, as sent in the answer.
 */
package com.bridenix.pipe.NetworkService.module;

/**
 * An article (about us, agreement): the address of its page.
 */
public class XieYiData {
    private String link;

    public String getLink() {
        return link;
    }
}

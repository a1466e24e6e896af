// Working replacement of the maker's network SDK (a header name and value), written from its callers.
package com.bytedance.net.client;

public class HeaderPair {
    private final String name;
    private final String value;

    public HeaderPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

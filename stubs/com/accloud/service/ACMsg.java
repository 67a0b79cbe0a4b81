// Stand-in for the AbleCloud SDK's ACMsg (not served): a named request or answer of a cloud service.
package com.accloud.service;

public class ACMsg extends ACObject {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

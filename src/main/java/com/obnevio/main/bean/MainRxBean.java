package com.obnevio.main.bean;

/** An event of the main screen's tabs on the bus; code 3 is a tap on the search tab. */
public class MainRxBean {
    private final int code;

    public MainRxBean(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

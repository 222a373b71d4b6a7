package com.obnevio.search.bean;

/** An event of the search panel on the bus; code 1 carries the chosen sort index as data. */
public class SearchRxBean {
    private final Integer code;
    private final Object data;

    public SearchRxBean(Integer code, Object data) {
        this.code = code;
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}

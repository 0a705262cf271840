/*
 * A page of coin records in the portal's own shape. It is parsed by fastjson through the setters,
 * so the underscore names must match the reply's JSON keys.
 */
package com.ellania.bean;

import java.util.List;

/**
 * One page of the user's coin changes.
 */
public class CoinRecords {
    /**
     * Null when the reply carries no list.
     */
    private List<CoinRecord> list;
    /**
     * Both page counters are kept as the server sends them; nothing here checks that page_index
     * stays within total_page.
     */
    private int total_page;
    private int page_index;

    public List<CoinRecord> getList() {
        return list;
    }

    public void setList(List<CoinRecord> list) {
        this.list = list;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public int getPage_index() {
        return page_index;
    }

    public void setPage_index(int page_index) {
        this.page_index = page_index;
    }

    /** One change: its name, time and coins (a leading "-" means spent). */
    public static class CoinRecord {
        private String name;
        private String time;
        /**
         * A string, so callers detect spending by the leading "-" in the text itself.
         */
        private String coin;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }
    }
}

/*
 * Holds one page of mall goods as a bean, together with the page's index and the total page count
 * used for paging further.
 */
package com.ellania.bean;

import java.util.List;

/**
 * One page of the mall goods.
 */
public class GoldenMallGoods {
    /**
     * GoldGoodsAdapter counts a null goods list as zero rows, so a page without a list shows an
     * empty grid.
     */
    private List<GoodsBean> list;
    private int total_page;
    private int page_index;

    public List<GoodsBean> getList() {
        return list;
    }

    public void setList(List<GoodsBean> list) {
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
}

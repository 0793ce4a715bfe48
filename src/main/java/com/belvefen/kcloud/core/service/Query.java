/*
 * Paging request and result in one object: the caller sets the page size and page number (defaults
 * 10 and 1), and the query code fills in the total count and the rows of the requested page.
 */
package com.belvefen.kcloud.core.service;

import java.util.List;

/**
 * 分页查询条件及结果
 */
public class Query<T> {

    private int pageSize = 10;

    /**
     * Pages count from 1, not 0.
     */
    private int currentPage = 1;

    private long count;

    /**
     * Null until the query code sets it.
     */
    private List<T> resultList;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public List<T> getResultList() {
        return resultList;
    }

    public void setResultList(List<T> resultList) {
        this.resultList = resultList;
    }
}

/*
 * Holds one page of a list together with its paging figures. It has setters and no getters, so
 * callers fill it and its content is read only through its fields.
 */
package beldetia.jchem.ws2common.dto;

import java.util.List;

/**
 * One page of a list, with the size of the whole list.
 */
public class PagedListResponse<T> {

    private List<T> page;
    private int total;
    /**
     * Stored as given. Nothing here derives it from total, offset and page size, so the caller
     * must keep it consistent with them.
     */
    private boolean hasMore;
    private int currentSize;
    /**
     * Primitive, so it reads 0 when never set, the same as a first page.
     */
    private int currentOffset;

    public void setPage(List<T> page) {
        this.page = page;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public void setCurrentOffset(int currentOffset) {
        this.currentOffset = currentOffset;
    }
}

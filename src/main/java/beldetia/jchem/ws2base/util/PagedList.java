/*
 * Wraps a list, forwards all List operations to it, and cuts pages out of it for a paged response.
 * The request form falls back to PagingRequest defaults for a null request. Both forms then clamp
 * offset and limit to the list before building the response.
 */
package beldetia.jchem.ws2base.util;

import beldetia.jchem.ws2common.dto.PagedListResponse;
import beldetia.jchem.ws2common.dto.PagingRequest;

import com.google.common.collect.ForwardingList;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A list that can return a page.
 *
 * @param <T>
 */
public class PagedList<T> extends ForwardingList<T> {

    private static final Logger LOG = LoggerFactory.getLogger(PagedList.class);
    private final List<T> list;

    public PagedList(final List<T> list) {
        super();
        this.list = list;
    }

    @Override
    protected List<T> delegate() {
        return list;
    }

    /**
     * Returns page of list.
     *
     * @param paging
     * @return
     */
    public PagedListResponse<T> getPage(final PagingRequest paging) {
        PagingRequest defaultPaging = new PagingRequest();
        int offset = (paging == null ? defaultPaging.getOffset()
                : paging.getOffset()).intValue();
        int limit = (paging == null ? defaultPaging.getLimit() : paging
                .getLimit()).intValue();
        return getPage(offset, limit);
    }

    /**
     * Returns page of list.
     *
     * @param offsetParam
     * @param limitParam
     * @return
     */
    public PagedListResponse<T> getPage(final int offsetParam,
            final int limitParam) {

        PagedListResponse<T> result = new PagedListResponse<>();

        int offset = offsetParam;
        int limit = limitParam;

        // Clamping keeps subList in range. For 10 elements, offset 8 and limit 5 become offset 8
        // and limit 2 with hasMore false, offset 15 becomes 10 with limit 0, and a negative offset
        // becomes 0.
        if (offset < 0) {
            offset = 0;
        }
        if (offset > list.size()) {
            offset = list.size();
        }
        if (limit > list.size() - offset) {
            limit = list.size() - offset;
        }
        if (limit < 0) {
            limit = 0;
        }

        // The page is a subList view backed by the wrapped list, not a copy.
        List<T> page = list.subList(offset, offset + limit);
        result.setPage(page);
        result.setTotal(this.size());
        result.setHasMore(offset + limit < list.size());
        result.setCurrentSize(page.size());
        result.setCurrentOffset(offset);
        return result;
    }
}

package beldetia.jchem.ws2common.dto;

/**
 * Which page of a list to return: the first 100 items unless told otherwise.
 */
public class PagingRequest {

    private Integer offset = 0;
    private Integer limit = 100;

    public Integer getOffset() {
        return offset;
    }

    public Integer getLimit() {
        return limit;
    }
}

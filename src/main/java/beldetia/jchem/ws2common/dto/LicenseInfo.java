package beldetia.jchem.ws2common.dto;

import java.util.Date;

/**
 * The expiration date and state of one license.
 */
public class LicenseInfo {

    private Date expirationDate;
    private String state;

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setState(String state) {
        this.state = state;
    }
}

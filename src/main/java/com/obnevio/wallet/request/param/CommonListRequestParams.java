/*
 * Paging and filter parameters for list requests; payType starts at -1 unless it is set.
 */
package com.obnevio.wallet.request.param;

import androidx.annotation.Keep;

@Keep
public class CommonListRequestParams {

    public int pageNumber;
    public int pageSize;
    public int productType;
    public int payType=-1;
}

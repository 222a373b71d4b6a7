/*
 * Builds four int tables indexed by HttpResultCode ordinal, each sized to values().length so any
 * constant indexes in bounds, and fills them once in the static initializer. The first three
 * tables cover the same eight result codes but number them in different orders. The fourth covers
 * only UNKNOWN_HOST, EXCEED_SINGLE_FILE_LIMIT and UNKNOWN. A code that a table does not list reads
 * 0 there, so a lookup must treat 0 as no match.
 */
package com.obnevio.library.http;

import constants.HttpResultCode;

/**
 * 结果状态的 Switch Mappings
 */
public final class DhResultSwitchMapsFull {

    public static final int[] $SwitchMap$upload$UploadResult = new int[HttpResultCode.values().length];
    /**
     * This table and the two declared below are blank finals, so each is allocated inside the
     * static block just before its entries are written.
     */
    public static final int[] $SwitchMap$upload$UploadResult$;
    public static final int[] $SwitchMap$upload$UploadResult$$;
    public static final int[] $SwitchMap$upload$UploadResult$$$;

    static {
        // Each constant is held in a local and reused across all four tables. For example,
        // EXCEED_UPLOAD_LIMIT gets 8 in the first table, 2 in the second, 3 in the third and 0 in
        // the fourth.
        HttpResultCode success = HttpResultCode.SUCCESS;
        $SwitchMap$upload$UploadResult[success.ordinal()] = 1;
        HttpResultCode materialNotExists = HttpResultCode.MATERIAL_NOT_EXISTS;
        $SwitchMap$upload$UploadResult[materialNotExists.ordinal()] = 2;
        HttpResultCode lockFailure = HttpResultCode.LOCK_ACQUISITION_FAILURE;
        $SwitchMap$upload$UploadResult[lockFailure.ordinal()] = 3;
        HttpResultCode exceedSingleFileLimit = HttpResultCode.EXCEED_SINGLE_FILE_LIMIT;
        $SwitchMap$upload$UploadResult[exceedSingleFileLimit.ordinal()] = 4;
        HttpResultCode materialExists = HttpResultCode.MATERIAL_EXISTS;
        $SwitchMap$upload$UploadResult[materialExists.ordinal()] = 5;
        HttpResultCode unknown = HttpResultCode.UNKNOWN;
        $SwitchMap$upload$UploadResult[unknown.ordinal()] = 6;
        HttpResultCode unknownHost = HttpResultCode.UNKNOWN_HOST;
        $SwitchMap$upload$UploadResult[unknownHost.ordinal()] = 7;
        HttpResultCode exceedUploadLimit = HttpResultCode.EXCEED_UPLOAD_LIMIT;
        $SwitchMap$upload$UploadResult[exceedUploadLimit.ordinal()] = 8;
        // The second table keeps SUCCESS at 1 but puts EXCEED_UPLOAD_LIMIT at 2 and
        // MATERIAL_NOT_EXISTS at 6, so its numbers cannot be swapped with the first table's.
        $SwitchMap$upload$UploadResult$ = new int[HttpResultCode.values().length];
        $SwitchMap$upload$UploadResult$[success.ordinal()] = 1;
        $SwitchMap$upload$UploadResult$[exceedUploadLimit.ordinal()] = 2;
        $SwitchMap$upload$UploadResult$[lockFailure.ordinal()] = 3;
        $SwitchMap$upload$UploadResult$[exceedSingleFileLimit.ordinal()] = 4;
        $SwitchMap$upload$UploadResult$[materialExists.ordinal()] = 5;
        $SwitchMap$upload$UploadResult$[materialNotExists.ordinal()] = 6;
        $SwitchMap$upload$UploadResult$[unknown.ordinal()] = 7;
        $SwitchMap$upload$UploadResult$[unknownHost.ordinal()] = 8;
        // The third table moves MATERIAL_EXISTS up to 2; from UNKNOWN onward it matches the second
        // table (UNKNOWN 7, UNKNOWN_HOST 8).
        $SwitchMap$upload$UploadResult$$ = new int[HttpResultCode.values().length];
        $SwitchMap$upload$UploadResult$$[success.ordinal()] = 1;
        $SwitchMap$upload$UploadResult$$[materialExists.ordinal()] = 2;
        $SwitchMap$upload$UploadResult$$[exceedUploadLimit.ordinal()] = 3;
        $SwitchMap$upload$UploadResult$$[lockFailure.ordinal()] = 4;
        $SwitchMap$upload$UploadResult$$[exceedSingleFileLimit.ordinal()] = 5;
        $SwitchMap$upload$UploadResult$$[materialNotExists.ordinal()] = 6;
        $SwitchMap$upload$UploadResult$$[unknown.ordinal()] = 7;
        $SwitchMap$upload$UploadResult$$[unknownHost.ordinal()] = 8;
        // In the fourth table UNKNOWN_HOST is 1, EXCEED_SINGLE_FILE_LIMIT 2 and UNKNOWN 3; SUCCESS
        // and every other code read 0.
        $SwitchMap$upload$UploadResult$$$ = new int[HttpResultCode.values().length];
        $SwitchMap$upload$UploadResult$$$[unknownHost.ordinal()] = 1;
        $SwitchMap$upload$UploadResult$$$[exceedSingleFileLimit.ordinal()] = 2;
        $SwitchMap$upload$UploadResult$$$[unknown.ordinal()] = 3;
    }

}

/*
 * Holds three int tables indexed by HttpResultCode ordinal, each giving some result codes a small
 * positive case number, and fills all three once in the static initializer when the class first
 * loads. Every table numbers SUCCESS as 1, but each lists a different set of failure codes, so the
 * same code can get a different number or 0 depending on the table.
 */
package com.obnevio.library.http;

import constants.HttpResultCode;

/**
 * 结果状态的 Switch Mappings
 */
public final class DhResultSwitchMaps {

    /**
     * Each array is indexed by HttpResultCode ordinal and sized by values().length, so every
     * constant has a slot; constants not listed keep 0 and match no case.
     */
    public static final int[] $SwitchMap$upload$UploadResult = new int[HttpResultCode.values().length];
    /**
     * Blank final, so it is allocated and filled inside the static block only after the first
     * table is complete.
     */
    public static final int[] $SwitchMap$upload$UploadResult$;
    public static final int[] $SwitchMap$upload$UploadResult$$;

    static {
        HttpResultCode success = HttpResultCode.SUCCESS;
        $SwitchMap$upload$UploadResult[success.ordinal()] = 1;
        $SwitchMap$upload$UploadResult[HttpResultCode.MATERIAL_EXISTS.ordinal()] = 2;
        HttpResultCode exceedUploadLimit = HttpResultCode.EXCEED_UPLOAD_LIMIT;
        $SwitchMap$upload$UploadResult[exceedUploadLimit.ordinal()] = 3;
        HttpResultCode lockFailure = HttpResultCode.LOCK_ACQUISITION_FAILURE;
        $SwitchMap$upload$UploadResult[lockFailure.ordinal()] = 4;
        // MATERIAL_EXISTS is not listed in the second table, so LOCK_ACQUISITION_FAILURE gets 3
        // here, against 4 in the first table.
        $SwitchMap$upload$UploadResult$ = new int[HttpResultCode.values().length];
        $SwitchMap$upload$UploadResult$[success.ordinal()] = 1;
        $SwitchMap$upload$UploadResult$[exceedUploadLimit.ordinal()] = 2;
        $SwitchMap$upload$UploadResult$[lockFailure.ordinal()] = 3;
        $SwitchMap$upload$UploadResult$$ = new int[HttpResultCode.values().length];
        $SwitchMap$upload$UploadResult$$[success.ordinal()] = 1;
        // MATERIAL_NOT_EXISTS appears only in the third table; MATERIAL_EXISTS and
        // EXCEED_UPLOAD_LIMIT read 0 here.
        $SwitchMap$upload$UploadResult$$[HttpResultCode.MATERIAL_NOT_EXISTS.ordinal()] = 2;
        $SwitchMap$upload$UploadResult$$[lockFailure.ordinal()] = 3;
    }

}

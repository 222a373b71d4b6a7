package com.obnevio.library.http;

import upload.UploadResult;

/**
 * 结果状态的 Switch Mappings
 */
public final class DhResultSwitchMapsFull {

    /**
     * The numbers only mean something to the switch that reads the same array, so one constant may
     * carry different numbers in different arrays.
     */
    public static final int[] $SwitchMap$upload$UploadResult = new int[UploadResult.values().length];
    public static final int[] $SwitchMap$upload$UploadResult$;
    public static final int[] $SwitchMap$upload$UploadResult$$;
    public static final int[] $SwitchMap$upload$UploadResult$$$;

    static {
        // The block runs once at class load, and slots come from ordinal() at that point, so
        // reordering the enum constants keeps these maps consistent.
        UploadResult success = UploadResult.SUCCESS;
        $SwitchMap$upload$UploadResult[success.ordinal()] = 1;
        UploadResult materialNotExists = UploadResult.MATERIAL_NOT_EXISTS;
        $SwitchMap$upload$UploadResult[materialNotExists.ordinal()] = 2;
        UploadResult lockFailure = UploadResult.LOCK_ACQUISITION_FAILURE;
        $SwitchMap$upload$UploadResult[lockFailure.ordinal()] = 3;
        UploadResult exceedSingleFileLimit = UploadResult.EXCEED_SINGLE_FILE_LIMIT;
        $SwitchMap$upload$UploadResult[exceedSingleFileLimit.ordinal()] = 4;
        UploadResult materialExists = UploadResult.MATERIAL_EXISTS;
        $SwitchMap$upload$UploadResult[materialExists.ordinal()] = 5;
        UploadResult unknown = UploadResult.UNKNOWN;
        $SwitchMap$upload$UploadResult[unknown.ordinal()] = 6;
        UploadResult unknownHost = UploadResult.UNKNOWN_HOST;
        $SwitchMap$upload$UploadResult[unknownHost.ordinal()] = 7;
        UploadResult exceedUploadLimit = UploadResult.EXCEED_UPLOAD_LIMIT;
        $SwitchMap$upload$UploadResult[exceedUploadLimit.ordinal()] = 8;
        // All eight results are numbered again but in another order: EXCEED_UPLOAD_LIMIT is 2 here
        // and 8 in the first array.
        $SwitchMap$upload$UploadResult$ = new int[UploadResult.values().length];
        $SwitchMap$upload$UploadResult$[success.ordinal()] = 1;
        $SwitchMap$upload$UploadResult$[exceedUploadLimit.ordinal()] = 2;
        $SwitchMap$upload$UploadResult$[lockFailure.ordinal()] = 3;
        $SwitchMap$upload$UploadResult$[exceedSingleFileLimit.ordinal()] = 4;
        $SwitchMap$upload$UploadResult$[materialExists.ordinal()] = 5;
        $SwitchMap$upload$UploadResult$[materialNotExists.ordinal()] = 6;
        $SwitchMap$upload$UploadResult$[unknown.ordinal()] = 7;
        $SwitchMap$upload$UploadResult$[unknownHost.ordinal()] = 8;
        // This map puts MATERIAL_EXISTS at 2 and EXCEED_UPLOAD_LIMIT at 3, unlike the previous
        // one.
        $SwitchMap$upload$UploadResult$$ = new int[UploadResult.values().length];
        $SwitchMap$upload$UploadResult$$[success.ordinal()] = 1;
        $SwitchMap$upload$UploadResult$$[materialExists.ordinal()] = 2;
        $SwitchMap$upload$UploadResult$$[exceedUploadLimit.ordinal()] = 3;
        $SwitchMap$upload$UploadResult$$[lockFailure.ordinal()] = 4;
        $SwitchMap$upload$UploadResult$$[exceedSingleFileLimit.ordinal()] = 5;
        $SwitchMap$upload$UploadResult$$[materialNotExists.ordinal()] = 6;
        $SwitchMap$upload$UploadResult$$[unknown.ordinal()] = 7;
        $SwitchMap$upload$UploadResult$$[unknownHost.ordinal()] = 8;
        // Only UNKNOWN_HOST, EXCEED_SINGLE_FILE_LIMIT and UNKNOWN are numbered; every other
        // result, SUCCESS included, reads 0.
        $SwitchMap$upload$UploadResult$$$ = new int[UploadResult.values().length];
        $SwitchMap$upload$UploadResult$$$[unknownHost.ordinal()] = 1;
        $SwitchMap$upload$UploadResult$$$[exceedSingleFileLimit.ordinal()] = 2;
        $SwitchMap$upload$UploadResult$$$[unknown.ordinal()] = 3;
    }

}

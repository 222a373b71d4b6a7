package com.obnevio.library.http;

import upload.UploadResult;

/**
 * 结果状态的 Switch Mappings
 */
public final class DhResultSwitchMaps {

    /**
     * Each array is indexed by UploadResult ordinal and sized by values().length, so every
     * constant has a slot; constants not listed keep 0 and match no case.
     */
    public static final int[] $SwitchMap$upload$UploadResult = new int[UploadResult.values().length];
    public static final int[] $SwitchMap$upload$UploadResult$;
    public static final int[] $SwitchMap$upload$UploadResult$$;

    static {
        UploadResult success = UploadResult.SUCCESS;
        $SwitchMap$upload$UploadResult[success.ordinal()] = 1;
        $SwitchMap$upload$UploadResult[UploadResult.MATERIAL_EXISTS.ordinal()] = 2;
        UploadResult exceedUploadLimit = UploadResult.EXCEED_UPLOAD_LIMIT;
        $SwitchMap$upload$UploadResult[exceedUploadLimit.ordinal()] = 3;
        UploadResult lockFailure = UploadResult.LOCK_ACQUISITION_FAILURE;
        $SwitchMap$upload$UploadResult[lockFailure.ordinal()] = 4;
        // MATERIAL_EXISTS has no number in this map, so it reads 0 here.
        $SwitchMap$upload$UploadResult$ = new int[UploadResult.values().length];
        $SwitchMap$upload$UploadResult$[success.ordinal()] = 1;
        $SwitchMap$upload$UploadResult$[exceedUploadLimit.ordinal()] = 2;
        $SwitchMap$upload$UploadResult$[lockFailure.ordinal()] = 3;
        // This map numbers MATERIAL_NOT_EXISTS as 2 where the first map numbered MATERIAL_EXISTS.
        $SwitchMap$upload$UploadResult$$ = new int[UploadResult.values().length];
        $SwitchMap$upload$UploadResult$$[success.ordinal()] = 1;
        $SwitchMap$upload$UploadResult$$[UploadResult.MATERIAL_NOT_EXISTS.ordinal()] = 2;
        $SwitchMap$upload$UploadResult$$[lockFailure.ordinal()] = 3;
    }

}

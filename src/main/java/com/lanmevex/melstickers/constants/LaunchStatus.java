/*
 * Marks each launch step with a progress percentage; each FINISH value equals the next BEGIN
 * value, so the values rise from 10 to 100 without falling.
 */
package com.lanmevex.melstickers.constants;

public enum LaunchStatus {

    GET_FIRESTORE_DATA_BEGIN(10),
    GET_FIRESTORE_DATA_FINISH(30),
    MAINTAIN_STICKERS_BEGIN(30),
    MAINTAIN_STICKERS_FINISH(70),
    INITIAL_MATCHER_BEGIN(70),
    INITIAL_MATCHER_FINISH(80),
    STICKERS_VALIDATION_BEGIN(80),
    STICKERS_VALIDATION_FINISH(90),
    GET_SKU_DATA_BEGIN(90),
    GET_SKU_DATA_FINISH(100);

    private int progress;

    LaunchStatus(int progress){
        this.progress = progress;
    }

    public int getProgress(){
        return this.progress;
    }
    /**
     * Spreads the sticker step over 30 to 70, e.g. 3 of 8 packs gives 30 + (int)(40 × 0.375) = 45;
     * the 1.0 factor forces double division, which int division would truncate to 0.
     */
    public static int calculateMaintainStickersSubProgress(int processedCount, int totalStickerPacks){
        return MAINTAIN_STICKERS_BEGIN.progress +
                (int)((MAINTAIN_STICKERS_FINISH.progress-MAINTAIN_STICKERS_BEGIN.progress) * (1.0*processedCount/totalStickerPacks));
    }
}

/*
 * Validates one loaded pack against WhatsApp's limits in a fixed order. It checks the three text
 * fields, the sticker count, and the tray file's byte and pixel size. Then it checks each
 * sticker's emoji count, byte size and WebP dimensions, plus frame timing for animated packs.
 * Every file is read again through the content provider. Read and parse failures are rethrown as
 * IllegalStateException, so callers catch one type and the message names the first rule broken.
 * The nested WebpImage walks the RIFF chunks itself to get width, height and frame durations
 * without decoding pixels.
 */
package com.lanmevex.melstickers.helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanmevex.melstickers.constants.WhatsappConstants;
import com.lanmevex.melstickers.exception.ParsingWebpImageRuntimeException;
import com.lanmevex.melstickers.model.Sticker;
import com.lanmevex.melstickers.model.StickerPack;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks a loaded pack against WhatsApp's limits (WhatsappConstants) and throws IllegalStateException
 * with the reason for the first one it breaks.
 */
public class StickerPackValidator {

    public static void verifyStickerPackValidity(Context context, StickerPack stickerPack) throws IllegalStateException {
        checkText("identifier", stickerPack.getIdentifier());
        checkText("name", stickerPack.getPackName());
        checkText("publisher", stickerPack.getPublisher());

        List<Sticker> stickers = stickerPack.getStickers();
        // Both bounds are inclusive, so a count equal to the minimum or the maximum passes.
        if (stickers.size() < WhatsappConstants.STICKER_SIZE_MIN || stickers.size() > WhatsappConstants.STICKER_SIZE_MAX) {
            throw new IllegalStateException("sticker pack sticker count should be between 3 to 30 inclusive, it currently has "
                    + stickers.size() + ", sticker pack identifier: " + stickerPack.getIdentifier());
        }

        byte[] trayBytes = fetchAsset(context, stickerPack.getIdentifier(), stickerPack.getTrayImageFile());
        // A file of exactly the limit times KB_IN_BYTES bytes passes; one byte more fails.
        if (trayBytes.length > WhatsappConstants.TRAY_IMAGE_FILE_SIZE_MAX_KB * WhatsappConstants.KB_IN_BYTES) {
            throw new IllegalStateException("tray image should be less than " + WhatsappConstants.TRAY_IMAGE_FILE_SIZE_MAX_KB
                    + " KB, tray image file: " + stickerPack.getTrayImageFile());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no bitmap is allocated. If the bytes cannot be decoded,
        // the out dimensions are -1 and fail the range check below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(trayBytes, 0, trayBytes.length, options);
        if (!inRange(options.outWidth) || !inRange(options.outHeight)) {
            throw new IllegalStateException("tray image width and height should be between 24 and 512 pixels, current tray image is "
                    + options.outWidth + " x " + options.outHeight + ", tray image file: " + stickerPack.getTrayImageFile());
        }

        // Stickers are checked in list order, and the first bad one stops the loop.
        for (Sticker sticker : stickers) {
            verifyStickerValidity(context, stickerPack, sticker);
        }
    }

    private static void verifyStickerValidity(Context context, StickerPack stickerPack, Sticker sticker) throws IllegalStateException {
        String fileName = sticker.getImageFileName();
        if (sticker.getEmojis().size() > WhatsappConstants.LIMIT_OF_EMOJI) {
            throw new IllegalStateException("emoji count exceed limit, sticker pack identifier: "
                    + stickerPack.getIdentifier() + ", filename: " + fileName);
        }

        byte[] bytes = fetchAsset(context, stickerPack.getIdentifier(), fileName);
        // The pack's flag chooses between the animated and static byte limits, not the file's
        // contents.
        int limitKb = stickerPack.isAnimatedStickerPack()
                ? WhatsappConstants.ANIMATED_STICKER_FILE_LIMIT_KB : WhatsappConstants.STATIC_STICKER_FILE_LIMIT_KB;
        if (bytes.length > limitKb * WhatsappConstants.KB_IN_BYTES) {
            throw new IllegalStateException("sticker should be less than " + limitKb + " KB, sticker pack identifier: "
                    + stickerPack.getIdentifier() + ", filename: " + fileName);
        }

        WebpImage webpImage;
        try {
            // A parse failure is wrapped again with the pack and file name, and the parse error is
            // kept as the cause.
            webpImage = WebpImage.parse(bytes);
        } catch (ParsingWebpImageRuntimeException e) {
            throw new IllegalStateException("Error parsing webp image, sticker pack identifier: "
                    + stickerPack.getIdentifier() + ", filename: " + fileName, e);
        }
        // Width and height must equal the fixed sizes exactly.
        if (webpImage.width != WhatsappConstants.IMAGE_WIDTH || webpImage.height != WhatsappConstants.IMAGE_HEIGHT) {
            throw new IllegalStateException("sticker should be " + WhatsappConstants.IMAGE_WIDTH + " x " + WhatsappConstants.IMAGE_HEIGHT
                    + ", current is " + webpImage.width + " x " + webpImage.height + ", filename: " + fileName);
        }
        // Duration rules apply only to packs flagged animated. A file with no ANMF chunks in such
        // a pack totals 0 ms and passes.
        if (stickerPack.isAnimatedStickerPack()) {
            int totalDuration = 0;
            // Each frame must reach the minimum on its own, and their sum must stay at or below
            // the maximum. For example, three 100 ms frames total 300 ms.
            for (int frameDuration : webpImage.frameDurations) {
                if (frameDuration < WhatsappConstants.ANIMATED_STICKER_FRAME_DURATION_MIN) {
                    throw new IllegalStateException("animated sticker frame duration limit is "
                            + WhatsappConstants.ANIMATED_STICKER_FRAME_DURATION_MIN + " ms, filename: " + fileName);
                }
                totalDuration += frameDuration;
            }
            if (totalDuration > WhatsappConstants.ANIMATED_STICKER_TOTAL_DURATION_MAX) {
                throw new IllegalStateException("sticker animation max duration is "
                        + WhatsappConstants.ANIMATED_STICKER_TOTAL_DURATION_MAX + " ms, current is " + totalDuration
                        + " ms, filename: " + fileName);
            }
        }
    }

    private static void checkText(String field, String value) throws IllegalStateException {
        // Null and empty values both fail here, before the length check.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalStateException("sticker pack " + field + " is empty");
        }
        // Length counts UTF-16 chars, so a character outside the basic plane counts as two.
        if (value.length() > WhatsappConstants.CHAR_COUNT_MAX) {
            throw new IllegalStateException("sticker pack " + field + " cannot exceed "
                    + WhatsappConstants.CHAR_COUNT_MAX + " characters: " + value);
        }
    }

    private static boolean inRange(int dimension) {
        // Inclusive at both ends.
        return dimension >= WhatsappConstants.TRAY_IMAGE_DIMENSION_MIN && dimension <= WhatsappConstants.TRAY_IMAGE_DIMENSION_MAX;
    }

    private static byte[] fetchAsset(Context context, String identifier, String fileName) throws IllegalStateException {
        try {
            return StickerPackLoader.fetchStickerAsset(identifier, fileName, context.getContentResolver());
        } catch (IOException e) {
            // Wraps the read error so verification reports a single exception type that includes
            // the file's path.
            throw new IllegalStateException("cannot open file: " + identifier + "/" + fileName, e);
        }
    }

    /**
     * Size and frame durations of a WebP file, read from its own RIFF chunks: VP8X (canvas), VP8 or
     * VP8L (a still image) and one ANMF per animation frame.
     */
    private static class WebpImage {

        /**
         * 0 marks a size not found yet. VP8X sets it, and the VP8 and VP8L branches fill it only
         * while it is still 0.
         */
        private int width;
        private int height;
        /**
         * One entry per ANMF chunk, in file order; it stays empty for still images.
         */
        private final List<Integer> frameDurations = new ArrayList<>();

        static WebpImage parse(byte[] bytes) throws ParsingWebpImageRuntimeException {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                // A WebP file has RIFF at byte 0, a 4-byte size, then WEBP at byte 8, and its
                // chunks begin at byte 12.
                if (!"RIFF".equals(fourCc(bytes, 0)) || !"WEBP".equals(fourCc(bytes, 8))) {
                    throw new IllegalArgumentException("not a webp file");
                }
                WebpImage webpImage = new WebpImage();
                int offset = 12;
                // Each chunk needs an 8-byte header, a 4-character id and a little-endian size,
                // before its data.
                while (offset + 8 <= bytes.length) {
                    String chunkId = fourCc(bytes, offset);
                    int chunkSize = buffer.getInt(offset + 4);
                    int data = offset + 8;
                    if ("VP8X".equals(chunkId)) {
                        // VP8X stores canvas width minus one and height minus one as 24-bit values
                        // after 4 bytes of flags, hence the +1.
                        webpImage.width = uInt24(buffer, data + 4) + 1;
                        webpImage.height = uInt24(buffer, data + 7) + 1;
                    } else if ("ANMF".equals(chunkId)) {
                        // An ANMF frame's duration in ms is the 24-bit value 12 bytes into its
                        // data, after the frame's offset and size fields.
                        webpImage.frameDurations.add(uInt24(buffer, data + 12));
                    } else if ("VP8 ".equals(chunkId) && webpImage.width == 0) {
                        // A lossy key frame starts with a 3-byte tag and a 3-byte start code.
                        // Width and height follow as 16-bit fields whose top 2 bits are scaling,
                        // removed by the 0x3fff mask.
                        webpImage.width = buffer.getShort(data + 6) & 0x3fff;
                        webpImage.height = buffer.getShort(data + 8) & 0x3fff;
                    } else if ("VP8L".equals(chunkId) && webpImage.width == 0) {
                        // A lossless stream starts with a 1-byte signature. The next 32 bits hold
                        // width minus one in the low 14 bits and height minus one in the next 14.
                        int bits = buffer.getInt(data + 1);
                        webpImage.width = (bits & 0x3fff) + 1;
                        webpImage.height = ((bits >> 14) & 0x3fff) + 1;
                    }
                    // Chunks are padded to even length: a 10-byte chunk at offset 12 moves on to
                    // 30, and an 11-byte one to 32.
                    offset = data + chunkSize + (chunkSize & 1);
                }
                // A file in which no chunk supplied a size is rejected.
                if (webpImage.width == 0) {
                    throw new IllegalArgumentException("webp file has no image");
                }
                return webpImage;
            } catch (RuntimeException e) {
                throw new ParsingWebpImageRuntimeException(e);
            }
        }

        private static String fourCc(byte[] bytes, int offset) {
            return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
        }

        private static int uInt24(ByteBuffer buffer, int offset) {
            // Little-endian, with each byte masked to stop sign extension. Bytes FF 01 00 give
            // 511, which the VP8X branch turns into 512.
            return (buffer.get(offset) & 0xff) | (buffer.get(offset + 1) & 0xff) << 8 | (buffer.get(offset + 2) & 0xff) << 16;
        }
    }
}

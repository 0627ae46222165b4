/*
 * Helpers for the game's render loop and its storage. drawLevel unpacks a per-frame int array into
 * the static fields and turns its tile entries into renderer sprites through two lookup tables,
 * and setDelay and resetDelay control how many of its calls draw nothing. compressRle and
 * decompressRle are a matched pair of run-length codecs over byte values held in int arrays.
 * loadState and saveState round-trip an int array through a private file. shareHighScore turns the
 * GL framebuffer into a JPEG in the cache directory, starts the share flow and logs the outcome to
 * Flurry.
 */
package com.melnedor.retro_pleiades_arcade_game;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import androidx.core.content.FileProvider;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

class GameHelper {
    static String gameStartEvent = "RET_AGameStarted";
    static String eogContinueEvent = "Mon12_Off_EOG1a_Cont";
    static String lifeLostEvent = "Mon05_Acc_EOL2_DblFrLife";
    /**
     * Filled from the header of the array passed to drawLevel (entries 0 to 6 and 8) on every
     * call, including calls that skip drawing; startRow also shifts main-layer rows vertically.
     */
    static int startColumn = 0;
    static int startRow = 0;
    static int playState = 0;
    static int levelAndStage = 0;
    static int shipCount = 0;
    static int bombCount = 0;
    static int score = 0;
    static int eventFlags = 0;
    /** Keys the save-packet encoding: GameHud multiplies pairs of its characters. */
    static final String keyText = "StarFieldPacketKey";
    /**
     * Number of drawLevel calls still to skip. setDelay sets it, resetDelay clears it, and each
     * skipped drawLevel call counts it down by one.
     */
    private int skipFrames;
    String accEventName = "Mon13_Acc_EOG1a_Cont";
    static int[] soundIds = new int[]{
            16005,
            16053,
            16002,
            16051,
            16005,
            16046,
            16009,
            15999,
            16008,
            16002,
            16000,
            16048,
            15999,
            16004,
            16000,
            16008};
    /**
     * Indexed by the tile number of a main-layer entry in drawLevel; the value at that index is
     * the sprite id handed to the renderer.
     */
    private int[] spriteIds = new int[]{
            0,
            544,
            583,
            545,
            569,
            570,
            571,
            572,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            573,
            574,
            575,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            331,
            576,
            577,
            578,
            579,
            580,
            581,
            582,
            540,
            541,
            542,
            543,
            348,
            349,
            350,
            351,
            345,
            346,
            347,
            0,
            344,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            13,
            568,
            369,
            370,
            0,
            0,
            371,
            0,
            0,
            0,
            372,
            0,
            0,
            0,
            357,
            0,
            0,
            0,
            359,
            356,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            352,
            353,
            354,
            0,
            0,
            552,
            40,
            0,
            39,
            0,
            553,
            0,
            0,
            0,
            0,
            373,
            394,
            0,
            0,
            0,
            395,
            0,
            0,
            0,
            374,
            375,
            376,
            377,
            396,
            0,
            0,
            0,
            378,
            379,
            380,
            381,
            382,
            383,
            384,
            385,
            386,
            387,
            388,
            389,
            390,
            391,
            392,
            393,
            406,
            413,
            420,
            427,
            434,
            441,
            448,
            455,
            456,
            457,
            407,
            408,
            409,
            410,
            411,
            412,
            458,
            459,
            460,
            461,
            462,
            463,
            464,
            465,
            466,
            467,
            414,
            415,
            416,
            417,
            418,
            419,
            468,
            469,
            470,
            471,
            472,
            473,
            474,
            475,
            476,
            477,
            421,
            422,
            423,
            424,
            425,
            426,
            478,
            479,
            480,
            481,
            482,
            483,
            484,
            485,
            486,
            487,
            428,
            429,
            430,
            431,
            432,
            433,
            488,
            489,
            490,
            491,
            492,
            493,
            494,
            495,
            496,
            497,
            435,
            436,
            437,
            438,
            439,
            440,
            498,
            499,
            500,
            501,
            502,
            503,
            504,
            505,
            506,
            507,
            442,
            443,
            444,
            445,
            446,
            447,
            508,
            509,
            510,
            511,
            512,
            513,
            514,
            515,
            516,
            517,
            449,
            450,
            451,
            452,
            453,
            454,
            518,
            519,
            520,
            521,
            522,
            523,
            524,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0};
    /**
     * Same role as spriteIds, but for entries after the -1 switch, which drawLevel sends to
     * addHudSprite.
     */
    private int[] overlaySpriteIds = new int[]{
            0,
            281,
            282,
            283,
            284,
            285,
            286,
            287,
            288,
            289,
            290,
            291,
            292,
            293,
            294,
            295,
            296,
            297,
            298,
            299,
            300,
            301,
            302,
            303,
            304,
            305,
            306,
            328,
            99,
            325,
            326,
            324,
            271,
            272,
            273,
            274,
            275,
            276,
            277,
            278,
            279,
            280,
            340,
            327,
            359,
            100,
            101,
            329,
            398,
            0,
            546,
            399,
            547,
            400,
            548,
            401,
            402,
            549,
            403,
            550,
            404,
            551,
            405,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            360,
            361,
            362,
            363,
            364,
            365,
            366,
            367,
            14,
            15,
            16,
            17,
            18,
            19,
            20,
            21,
            1,
            0,
            2,
            0,
            3,
            0,
            4,
            0,
            5,
            0,
            6,
            0,
            7,
            0,
            8,
            0,
            0,
            34,
            0,
            0,
            0,
            0,
            26,
            0,
            0,
            27,
            0,
            0,
            0,
            398,
            0,
            0,
            9,
            0,
            10,
            0,
            11,
            0,
            12,
            0,
            22,
            0,
            23,
            0,
            24,
            0,
            25,
            0,
            0,
            28,
            0,
            29,
            30,
            0,
            31,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            554,
            0,
            555,
            0,
            556,
            0,
            557,
            0,
            558,
            0,
            559,
            0,
            560,
            0,
            561,
            0,
            562,
            0,
            563,
            0,
            564,
            0,
            398,
            398,
            0,
            398,
            0,
            0,
            0,
            0,
            0,
            0,
            32,
            0,
            33,
            0,
            34,
            0,
            35,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            398,
            0,
            50,
            57,
            64,
            71,
            72,
            73,
            74,
            75,
            76,
            77,
            51,
            52,
            53,
            54,
            55,
            56,
            78,
            79,
            80,
            81,
            82,
            83,
            84,
            85,
            86,
            87,
            58,
            59,
            60,
            61,
            62,
            63,
            88,
            89,
            90,
            91,
            92,
            93,
            94,
            95,
            96,
            97,
            65,
            66,
            67,
            68,
            69,
            70};

    GameHelper(Context context) {
    }

    /**
     * Comes from the MainActivity singleton rather than from a passed Context, so
     * MainActivity.getInstance() must return a live activity when this runs.
     */
    private String getCachePath() {
        return MainActivity.getInstance().getCacheDir().getPath();
    }

    /**
     * Reads big-endian ints from the save file into values, in file order, until available()
     * reports nothing left. Returns how many were read. Returns -1 when the file is empty, missing
     * or unreadable, or when any exception is thrown. values must have room for every int in the
     * file, because the loop is bounded only by the stream.
     */
    static int loadState(Context context, int[] values, int count) {
        try (DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(context.getFilesDir() + "plsg.dat")))) {
            if (dataInputStream.available() > 0) {
                int readCount = 0;
                while (dataInputStream.available() > 0) {
                    values[readCount] = dataInputStream.readInt();
                    readCount++;
                }
                return readCount;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Writes the first count entries of values as four-byte big-endian ints, the format loadState
     * reads back. Closing the try-with-resources flushes the buffered stream. Any failure is
     * dropped silently, so the caller cannot tell whether the save happened.
     */
    static void saveState(Context context, int[] values, int count) {
        try (DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(context.getFilesDir() + "plsg.dat")))) {
            for (int index = 0; index < count; index++) {
                dataOutputStream.writeInt(values[index]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the current framebuffer, flips it upright, fixes the channel order and writes it as a
     * quality-50 JPEG. The same cache file is overwritten on each call. Returns that file, or null
     * if any step throws; because Throwable is caught, this includes an out-of-memory error.
     */
    private File captureScreenshot() {
        try {
            int pixelCount = GameState.screenWidth * GameState.screenHeight;
            int[] pixels = new int[pixelCount];
            ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(pixelCount * 4);
            pixelBuffer.order(ByteOrder.nativeOrder());
            // GL_RGBA and GL_UNSIGNED_BYTE are four bytes per pixel, as sized above. This needs a
            // current GL context, so it must run on the render thread.
            GLES20.glReadPixels(0, 0, GameState.screenWidth, GameState.screenHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            // On little-endian devices the bytes R, G, B, A read as the int 0xAABBGGRR. setPixels
            // takes that as ARGB, so red and blue land swapped, and the loop further down undoes
            // this.
            pixelBuffer.asIntBuffer().get(pixels);
            // RGB_565 stores two bytes per pixel. That is why the pixels are later copied out into
            // a short array of exactly pixelCount entries.
            Bitmap bitmap = Bitmap.createBitmap(GameState.screenWidth, GameState.screenHeight, Bitmap.Config.RGB_565);
            // With width 4 and height 3, the copy starts at offset 8 and steps back 4 per row,
            // taking the source rows at offsets 8, 4 and 0.
            int width = GameState.screenWidth;
            // GL rows are bottom-up, so copy them in reverse order
            bitmap.setPixels(pixels, pixelCount - width, -width, 0, 0, width, GameState.screenHeight);
            short[] shortPixels = new short[pixelCount];
            ShortBuffer shortBuffer = ShortBuffer.wrap(shortPixels);
            bitmap.copyPixelsToBuffer(shortBuffer);
            // Swap the red and blue fields of each RGB565 pixel
            for (int index = 0; index < pixelCount; index++) {
                short pixel = shortPixels[index];
                // 63488 is 0xF800 (five red bits), 31 is the five blue bits and 2016 is 0x07E0
                // (six green bits). Example: pure red 0xF800 becomes 0x001F, while green stays in
                // place.
                shortPixels[index] = (short) (((pixel & 63488) >> 11) | ((pixel & 31) << 11) | (pixel & 2016));
            }
            ((Buffer) shortBuffer).rewind();
            bitmap.copyPixelsFromBuffer(shortBuffer);
            // Creates the cache directory if it is missing, so that the FileOutputStream below can
            // open the file.
            new File(getCachePath(), "").mkdirs();
            File file = new File(getCachePath(), "LocoRunScrShot2.jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return file;
        } catch (Throwable th) {
            return null;
        }
    }

    // Run-length encodes the low bytes of input into output. The two least frequent
    // byte values become markers for short (7-bit count) and long (15-bit count) runs;
    // the high bit of a count marks a descending run instead of a repeated value.
    int compressRle(int[] output, int[] input, int length) {
        // Frequency of each byte value. It saturates at 255 because the counts are bytes read as
        // unsigned.
        byte[] counts = new byte[256];
        for (int index = 0; index < length; index++) {
            int value = input[index] & 255;
            if ((counts[value] & 255) != 255) {
                counts[value]++;
            }
        }
        // Picks the least frequent value. Because the comparison is strict, ties go to the lowest
        // value. For an empty input this yields shortMarker 0 and longMarker 1, so the output is
        // 0, 1, 0, 0 and the length is 4.
        int shortMarker = 0;
        for (int value = 0; value < 256; value++) {
            if ((counts[value] & 255) < (counts[shortMarker & 255] & 255)) {
                shortMarker = value;
            }
        }
        // Sets the short marker's count to 255 (the byte -1 read unsigned), so the second search
        // prefers any other value with a lower count.
        counts[shortMarker] = -1;
        int longMarker = 0;
        for (int value = 0; value < 256; value++) {
            if ((counts[value] & 255) < (counts[longMarker & 255] & 255)) {
                longMarker = value;
            }
        }
        byte shortMarkerByte = (byte) shortMarker;
        // The decoder reads both markers from the first two entries. Entries hold sign-extended
        // bytes, so 200 is stored as -56, and both methods mask with 255 when reading.
        output[0] = shortMarkerByte;
        byte longMarkerByte = (byte) longMarker;
        output[1] = longMarkerByte;
        int inputPos = 0;
        int outputPos = 2;
        // Each pass takes one value and extends it greedily into either a repeated run or a
        // descending run, whichever the second value starts. The two kinds never mix, so 5,4,4
        // stops after 5,4.
        while (inputPos < length) {
            int nextPos = inputPos + 1;
            int firstValue = input[inputPos] & 255;
            int currentValue = firstValue;
            inputPos = nextPos;
            int runLength = 1;
            // 0: single value, 1: repeated value, 2: descending values
            int runMode = 0;
            // runLength is bumped before each test, so a loop that breaks on a non-fitting value
            // leaves it one too high; the check after the loop takes that back. Example: 5,5,7
            // reaches 3 at the 7, breaks and ends at 2.
            while (inputPos < length) {
                runLength++;
                if ((input[inputPos] & 255) == currentValue - 1 && runMode != 1) {
                    currentValue--;
                    inputPos++;
                    runMode = 2;
                    continue;
                }
                if (runMode == 2 || (input[inputPos] & 255) != currentValue) {
                    break;
                }
                inputPos++;
                runMode = 1;
            }
            if (inputPos < length) {
                runLength--;
            }
            // A plain value needs a run of at least three before the three-entry run form pays
            // off. A marker value can never appear as a bare literal, because the decoder would
            // read it as a code, so even a single one is wrapped as a run of 1.
            int minRunLength = (firstValue != shortMarker && firstValue != longMarker) ? 3 : 1;
            // A lone value (mode 0) also gets the descending flag. For a count of 1 the decoder
            // writes the same single value either way.
            int descendingFlag = runMode == 1 ? 0 : 128;
            if (runLength >= minRunLength) {
                // Example: ten 9s give shortMarker, 10, 9, and 10,9,8 gives shortMarker, 131, 10.
                // From 128 up, the long form stores the count as a low byte, then a high byte
                // whose top bit carries the flag. So 200 9s give longMarker, 200, 0, 9, and counts
                // must fit in 15 bits.
                if (runLength < 128) {
                    output[outputPos++] = shortMarkerByte;
                    output[outputPos++] = (byte) (runLength + descendingFlag);
                    output[outputPos++] = (byte) firstValue;
                } else {
                    output[outputPos++] = longMarkerByte;
                    output[outputPos++] = (byte) (runLength & 255);
                    output[outputPos++] = (byte) (((runLength >> 8) & 255) + descendingFlag);
                    output[outputPos++] = (byte) firstValue;
                }
            } else {
                if (firstValue == shortMarker || firstValue == longMarker) {
                    output[outputPos++] = shortMarkerByte;
                    output[outputPos++] = 1;
                }
                output[outputPos++] = (byte) firstValue;
                // A short run is emitted one value at a time. inputPos goes back to just after
                // firstValue, so the rest is scanned again and may start a run of its own: 5,5,7
                // comes out as three literals.
                inputPos = nextPos;
            }
        }
        // The short marker followed by a count of 0 ends the stream. The returned length includes
        // these two entries.
        output[outputPos++] = shortMarkerByte;
        output[outputPos++] = 0;
        return outputPos;
    }

    /**
     * Reverses compressRle. It reads the two markers, then copies literals and expands runs until
     * it meets the short marker with count 0, and returns the number of entries written. It relies
     * on the input ending with that terminator and on output being large enough. Like the encoder,
     * it writes values as sign-extended bytes.
     */
    int decompressRle(int[] output, int[] input) {
        int shortMarker = input[0] & 255;
        int longMarker = input[1] & 255;
        int inputPos = 2;
        int outputPos = 0;
        while (true) {
            int code = input[inputPos++] & 255;
            if (code == shortMarker) {
                int header = input[inputPos++] & 255;
                if (header == 0) {
                    return outputPos;
                }
                // The low seven bits are the count and the top bit selects a descending run. For
                // example, header 131 with value 10 writes 10, 9, 8.
                int runLength = header & 127;
                int runValue = input[inputPos++] & 255;
                if ((header & 128) != 128) {
                    for (int count = 0; count < runLength; count++) {
                        output[outputPos++] = (byte) runValue;
                    }
                } else {
                    for (int count = 0; count < runLength; count++) {
                        output[outputPos++] = (byte) runValue;
                        runValue--;
                    }
                }
                continue;
            }
            if (code == longMarker) {
                int lowByte = input[inputPos++] & 255;
                // The count is read low byte first. The high byte's top bit is the descending
                // flag, matching the encoder's long form.
                int header = ((input[inputPos++] & 255) << 8) | lowByte;
                int runLength = header & 32767;
                int runValue = input[inputPos++] & 255;
                if ((header & 32768) != 32768) {
                    for (int count = 0; count < runLength; count++) {
                        output[outputPos++] = (byte) runValue;
                    }
                } else {
                    for (int count = 0; count < runLength; count++) {
                        output[outputPos++] = (byte) runValue;
                        runValue--;
                    }
                }
                continue;
            }
            // Any value other than the two markers is copied as a literal.
            output[outputPos++] = (byte) code;
        }
    }

    /**
     * Places sprites 2 and 1 as a title and subtitle. Below 560 px wide both scale down so the
     * title fills the width. From 560 to 799 they stay at 560 by 220 and 184 by 40. From 800 up
     * the scale is (width - 240) / 560, leaving 120 px free on each side; the bands meet at scale
     * 1 at 560 and 800. Example: width 1000 gives a 760 by about 299 title at x 120. The title is
     * centred vertically, with the subtitle 60 scaled units below it.
     */
    void computeLayout() {
        int width = GameState.screenWidth;
        float subtitleWidth = 184.0f;
        float titleHeight;
        float titleWidth;
        float titleY;
        float subtitleX;
        float titleX;
        float subtitleHeight;
        float subtitleY;
        if (width < 560) {
            float scale = width / 560.0f;
            titleHeight = 220.0f * scale;
            titleY = (GameState.screenHeight - titleHeight) / 2.0f;
            subtitleWidth = 184.0f * scale;
            subtitleHeight = 40.0f * scale;
            subtitleX = (GameState.screenWidth - subtitleWidth) / 2.0f;
            subtitleY = titleY + titleHeight + scale * 60.0f;
            titleWidth = 560.0f * scale;
            titleX = 0.0f;
        } else if (width < 800) {
            titleY = (GameState.screenHeight - 220.0f) / 2.0f;
            subtitleX = (GameState.screenWidth - subtitleWidth) / 2.0f;
            titleX = (width - 560.0f) / 2.0f;
            subtitleY = titleY + 220.0f + 60.0f;
            subtitleHeight = 40.0f;
            titleWidth = 560.0f;
            titleHeight = 220.0f;
        } else {
            float scale = (width - 800 + 560) / 560.0f;
            titleWidth = 560.0f * scale;
            titleHeight = 220.0f * scale;
            titleY = (GameState.screenHeight - titleHeight) / 2.0f;
            subtitleWidth = 184.0f * scale;
            subtitleHeight = 40.0f * scale;
            subtitleX = (GameState.screenWidth - subtitleWidth) / 2.0f;
            subtitleY = titleY + titleHeight + scale * 60.0f;
            titleX = (width - titleWidth) / 2.0f;
        }
        GameView.renderer.addSprite(2, titleX, titleY, titleWidth, titleHeight, false, false);
        GameView.renderer.addSprite(1, subtitleX, subtitleY, subtitleWidth, subtitleHeight, false, false);
    }

    /**
     * Reads the nine-entry header into the static fields and GameState.extraValue. Unless a delay
     * is pending, it then walks (column, row, tile) triples from index 9 and queues one sprite for
     * each. Reading stops at the -2 marker or once pos reaches 2000. The header is read before the
     * delay check, so the static fields stay current even on skipped frames.
     */
    void drawLevel(int[] levelData) {
        int overlayMode = 0;
        startColumn = levelData[0] & 255;
        startRow = levelData[1] & 255;
        int columnOffset = 2;
        playState = levelData[2] & 255;
        levelAndStage = levelData[3] & 255;
        shipCount = levelData[4] & 255;
        bombCount = levelData[5] & 255;
        score = levelData[6];
        GameState.extraValue = levelData[7];
        eventFlags = levelData[8];
        if (skipFrames != 0) {
            skipFrames--;
            return;
        }
        // Columns are shifted right by two tiles unless GameState.flipped is set.
        if (GameState.flipped != 0) {
            columnOffset = 0;
        }
        int drawnCount = 0;
        // The first occurrence of tile 32 in the main layer is not drawn
        int tile32Seen = 0;
        int pos = 9;
        // Entries are (column, row, tile); -1 switches to the overlay layer, -2 ends the list
        while (pos < 2000) {
            int column = levelData[pos++];
            if (column == -1) {
                overlayMode = 1;
                continue;
            }
            if (column == -2) {
                break;
            }
            // Columns and rows are in 8-unit tiles, and both are multiplied by
            // GameState.spriteScale when the sprite is placed.
            int x = column + columnOffset;
            int row = levelData[pos++];
            int tile = levelData[pos++];
            if (overlayMode == 0) {
                // Main-layer rows are offset by startRow and wrap past 256. Row 30 with startRow
                // 20 gives 260, which is drawn at 4; exactly 256 is not wrapped.
                float y = row * 8 + startRow;
                if (y > 256.0f) {
                    y -= 256.0f;
                }
                GameView.renderer.updateSpriteSize(spriteIds[tile]);
                if (tile == 32) {
                    if (tile32Seen != 0) {
                        GameView.renderer.addSprite(spriteIds[tile], x * 8 * GameState.spriteScale, y * GameState.spriteScale, GameState.spriteWidth, GameState.spriteHeight, false, false);
                    }
                    tile32Seen = 1;
                } else {
                    GameView.renderer.addSprite(spriteIds[tile], x * 8 * GameState.spriteScale, y * GameState.spriteScale, GameState.spriteWidth, GameState.spriteHeight, false, false);
                }
            } else {
                // Overlay entries ignore startRow and never wrap.
                GameView.renderer.updateSpriteSize(overlaySpriteIds[tile]);
                GameView.renderer.addHudSprite(overlaySpriteIds[tile], x * 8 * GameState.spriteScale, row * 8 * GameState.spriteScale, GameState.spriteWidth, GameState.spriteHeight, false, false);
            }
            // Counted whether or not a sprite was queued, so the skipped first tile 32 still
            // counts toward the total.
            drawnCount++;
        }
        // GameState.maxSpriteCount keeps the largest entry count seen on any frame that was not
        // skipped.
        if (drawnCount > GameState.maxSpriteCount) {
            GameState.maxSpriteCount = drawnCount;
        }
    }

    /**
     * Lets the very next drawLevel call draw.
     */
    void resetDelay() {
        this.skipFrames = 0;
    }

    /**
     * With frames set to 3, the next three drawLevel calls only read their header and the fourth
     * call draws.
     */
    void setDelay(int frames) {
        this.skipFrames = frames;
    }

    /**
     * Captures the screen, then logs a SharedHiScore Flurry event with Success set to true or
     * false. eventParams is a shared map, so it is cleared first to drop keys left by earlier
     * events. On success it starts the share flow and builds a content URI for the file through
     * the FileProvider authority. On failure it shows the share error. It must run on the GL
     * render thread, because captureScreenshot calls glReadPixels.
     */
    void shareHighScore() {
        File screenshot = captureScreenshot();
        if (screenshot != null) {
            GameState.eventParams.clear();
            GameState.eventParams.put("Success", "true");
            FlurryAgent.logEvent("SharedHiScore", GameState.eventParams);
            GameView.shareManager.startShare(MainActivity.getInstance());
            FileProvider.getUriForFile(MainActivity.getInstance(), "com.melnedor.retro_pleiades_arcade_game.provider", screenshot);
            return;
        }
        GameState.eventParams.clear();
        GameState.eventParams.put("Success", "false");
        FlurryAgent.logEvent("SharedHiScore", GameState.eventParams);
        GameView.messageHandler.showShareError();
    }
}

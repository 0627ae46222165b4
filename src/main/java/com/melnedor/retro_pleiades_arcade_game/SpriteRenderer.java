/*
 * Callers queue sprites into parallel arrays, an id and eight floats each, and draw turns the
 * queue into two textured triangles per sprite in one direct buffer. Field sprites come before HUD
 * ones, and all are drawn in one call. A small shader maps top-left-origin pixels to clip space
 * and samples one texture, so onSurfaceCreated must run before loadScreen fills it and draw uses
 * it.
 */
package com.melnedor.retro_pleiades_arcade_game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * Queues the frame's sprites and draws them with GLES20. Sprite n of a sheet sits in the 16x16
 * cell (n % 32, n / 32) of the 512x512 image "sheet<k>.png" in the assets. Field sprites are drawn
 * first, HUD sprites over them.
 */
class SpriteRenderer {

    /** Sprite sizes in arcade units (the field is 256 wide): id, width, height. Others are 8x8. */
    private static final int[][] SIZES = {
            {36, 16, 16}, {41, 16, 16}, {42, 32, 16}, {43, 128, 20}, {45, 64, 64},
            {46, 24, 24}, {47, 24, 24}, {48, 24, 24}, {49, 64, 32}, {98, 32, 16},
            {270, 16, 16}, {330, 16, 16}, {335, 128, 32}, {336, 32, 32}, {337, 32, 32},
            {338, 16, 16}, {339, 16, 16}, {358, 256, 64}, {368, 64, 16}, {38, 16, 16},
            {397, 16, 16}, {565, 32, 32}, {566, 32, 16}};

    private final Context context;
    /**
     * Sprites queued this frame; sprite i is ids[i] and values[i * 8] to values[i * 8 + 7].
     */
    private int count;
    // per sprite: id, x, y, width, height, angle, pivot x, pivot y, flags (1 flip x, 2 flip y, 4 HUD)
    int[] ids = new int[1024];
    float[] values = new float[1024 * 8];
    private int program;
    private int texture;
    private FloatBuffer vertices;

    SpriteRenderer(Context context) {
        this.context = context;
    }

    /** Sets GameState.spriteWidth and spriteHeight to the sprite's size in pixels. */
    void updateSpriteSize(int id) {
        // Unknown ids keep 8x8; the scan does not stop early, and no id repeats in SIZES. With
        // spriteScale 4, id 42 gives 128 by 64 pixels.
        int width = 8;
        int height = 8;
        for (int[] size : SIZES) {
            if (size[0] == id) {
                width = size[1];
                height = size[2];
            }
        }
        GameState.spriteWidth = width * GameState.spriteScale;
        GameState.spriteHeight = height * GameState.spriteScale;
    }

    void addSprite(int id, float x, float y, float width, float height, boolean flipX, boolean flipY) {
        add(id, x, y, width, height, 0, 0, 0, (flipX ? 1 : 0) | (flipY ? 2 : 0));
    }

    void addHudSprite(int id, float x, float y, float width, float height, boolean flipX, boolean flipY) {
        add(id, x, y, width, height, 0, 0, 0, (flipX ? 1 : 0) | (flipY ? 2 : 0) | 4);
    }

    /** Draws over the field, turned by angle degrees round (pivotX, pivotY). */
    void addRotatedSprite(int id, float x, float y, float width, float height, float angle,
                          float pivotX, float pivotY, boolean flipX, boolean flipY) {
        // Flag 4 puts rotated sprites in the HUD pass, over every field sprite.
        add(id, x, y, width, height, angle, pivotX, pivotY, (flipX ? 1 : 0) | (flipY ? 2 : 0) | 4);
    }

    private void add(int id, float x, float y, float width, float height, float angle, float pivotX,
                     float pivotY, int flags) {
        if (count == ids.length) {
            // Both arrays double together so they stay in step: a full queue of 1024 grows to 2048
            // ids and 16384 values.
            ids = Arrays.copyOf(ids, count * 2);
            values = Arrays.copyOf(values, count * 16);
        }
        ids[count] = id;
        int at = count * 8;
        values[at] = x;
        values[at + 1] = y;
        values[at + 2] = width;
        values[at + 3] = height;
        values[at + 4] = angle;
        values[at + 5] = pivotX;
        values[at + 6] = pivotY;
        values[at + 7] = flags;
        count++;
    }

    int count() {
        return count;
    }

    /** Forgets the sprites of the last frame. */
    void clear() {
        count = 0;
    }

    void onSurfaceCreated() {
        // Pixel coordinates with the origin top left and y downward become clip space: on a 1080
        // by 1920 screen, (540, 0) maps to (0, 1), the top centre.
        String vertexShader = "attribute vec2 aPos; attribute vec2 aTex; uniform vec2 uScreen; varying vec2 vTex;"
                + "void main() { gl_Position = vec4(aPos.x / uScreen.x * 2.0 - 1.0, 1.0 - aPos.y / uScreen.y * 2.0, 0.0, 1.0); vTex = aTex; }";
        String fragmentShader = "precision mediump float; uniform sampler2D uTex; varying vec2 vTex;"
                + "void main() { gl_FragColor = texture2D(uTex, vTex); }";
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        int[] textures = new int[1];
        // One texture serves every sprite, so one sheet is loaded at a time, and loadScreen
        // overwrites it.
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Loads sprite sheet n into the texture that the sprites are drawn from. */
    void loadScreen(int n) {
        // The GL calls here need the render thread's context, as in onSurfaceCreated; the stream
        // closes itself.
        try (InputStream in = context.getAssets().open("sheet" + n + ".png")) {
            Bitmap sheet = BitmapFactory.decodeStream(in);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Nearest filtering keeps pixel edges hard when sprites are scaled.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, sheet, 0);
            sheet.recycle();
        } catch (IOException e) {
            // without the sheet the sprites stay blank
        }
    }

    /** Draws the queued sprites, field first and HUD over it. */
    void draw() {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (count == 0) {
            return;
        }
        // Capacity counts floats, 24 per sprite (6 vertices of x, y, u, v), but the allocation is
        // sized by ids.length in bytes: 1024 slots give 98,304 bytes, or 24,576 floats.
        if (vertices == null || vertices.capacity() < count * 6 * 4) {
            vertices = ByteBuffer.allocateDirect(ids.length * 6 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        vertices.clear();
        // Two passes over the queue: layer 0 takes sprites without flag 4 and layer 1 those with
        // it, so HUD triangles come later and land on top.
        for (int layer = 0; layer < 2; layer++) {
            for (int i = 0; i < count; i++) {
                int flags = (int) values[i * 8 + 7];
                if (((flags & 4) != 0) == (layer == 1)) {
                    putQuad(i, flags);
                }
            }
        }
        vertices.position(0);
        GLES20.glUseProgram(program);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScreen"), GameState.screenWidth, GameState.screenHeight);
        int position = GLES20.glGetAttribLocation(program, "aPos");
        int texCoord = GLES20.glGetAttribLocation(program, "aTex");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Stride 16 bytes is four floats per vertex; positions start at float 0, then moving to
        // float 2 points the texture coordinates at u, v.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertices);
        vertices.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count * 6);
    }

    private void putQuad(int i, int flags) {
        float x = values[i * 8], y = values[i * 8 + 1], w = values[i * 8 + 2], h = values[i * 8 + 3];
        double angle = Math.toRadians(values[i * 8 + 4]);
        float pivotX = values[i * 8 + 5], pivotY = values[i * 8 + 6];
        // Cells form a 32 by 32 grid: id 45 is column 13, row 1, so u0 = 13/32 = 0.40625 and v0 =
        // 1/32 = 0.03125.
        float u0 = (ids[i] % 32) / 32f, v0 = (ids[i] / 32) / 32f, u1 = u0 + 1 / 32f, v1 = v0 + 1 / 32f;
        // Swapping the edge coordinates mirrors the image inside the same quad.
        if ((flags & 1) != 0) { float t = u0; u0 = u1; u1 = t; }
        if ((flags & 2) != 0) { float t = v0; v0 = v1; v1 = t; }
        int start = vertices.position();
        // Triangles top-left, top-right, bottom-left and top-right, bottom-right, bottom-left,
        // each vertex as x, y, u, v.
        vertices.put(x).put(y).put(u0).put(v0).put(x + w).put(y).put(u1).put(v0)
                .put(x).put(y + h).put(u0).put(v1).put(x + w).put(y).put(u1).put(v0)
                .put(x + w).put(y + h).put(u1).put(v1).put(x).put(y + h).put(u0).put(v1);
        if (angle != 0) {
            // the six corners just put are turned round the pivot where they stand
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            // Steps 4 floats across the 24 just written, turning only x and y; absolute get and
            // put leave the position alone. With y downward a positive angle turns clockwise: 90
            // degrees about (0, 0) moves (10, 0) to (0, 10).
            for (int at = start; at < start + 24; at += 4) {
                float dx = vertices.get(at) - pivotX, dy = vertices.get(at + 1) - pivotY;
                vertices.put(at, pivotX + dx * cos - dy * sin);
                vertices.put(at + 1, pivotY + dx * sin + dy * cos);
            }
        }
    }
}

package com.melnedor.retro_pleiades_arcade_game;

/**
 * Draws the menus: a panel over the arcade field, texts in GameHud's glyph sprites, buttons and
 * icons that report a tap through the one-frame touch.
 */
class TextRenderer {
    static float leftX;
    static float rightX;
    static float menuTop;
    static float midY;
    static float bottomY;
    static float buttonWidth;
    static float buttonHeight;
    /** Menu sprites are drawn at their size times this. */
    static float scale = 1;

    /** Clears the option taps that a menu left behind. */
    static void resetMenu() {
        GameHud.clearTouchFlags();
    }

    /** The width in pixels of sprite id on a menu. */
    static float spriteWidth(int id) {
        GameView.renderer.updateSpriteSize(id);
        return GameState.spriteWidth * scale;
    }

    /** Lays the panel out over the 256-unit arcade field. */
    void resetLayout() {
        float unit = GameState.spriteScale;
        leftX = 16 * unit;
        rightX = 240 * unit;
        menuTop = 16 * unit;
        bottomY = 248 * unit;
        midY = (menuTop + bottomY) / 2;
        buttonWidth = 64 * unit;
        buttonHeight = 24 * unit;
    }

    /** Draws the menu panel and returns its top. */
    float layoutTop() {
        GameView.renderer.addHudSprite(44, leftX, menuTop, rightX - leftX, bottomY - menuTop, false, false);
        return menuTop;
    }

    /** The width of a line as GameHud.drawTextCentered sets it: narrow characters take half a cell. */
    private static float textWidth(String text, float size) {
        float width = 0;
        for (char c : text.toCharArray()) {
            width += GameHud.isNarrow(c) ? size / 2 : size;
        }
        return width;
    }

    /** Draws text centred on x, with y as its top. */
    void drawText(float x, float y, String text, float size, int style) {
        GameView.hud.drawTextCentered(text, x - textWidth(text, size) / 2, y, size, size, style);
    }

    /** Draws text from x; true when it is tapped, or anywhere on its row when row is true. */
    boolean drawSelectable(float x, float y, String text, float size, int style, boolean row) {
        GameView.hud.drawTextLeft(text, x, y, size, size, style);
        if (row) {
            return GameView.hud.isTouchIn(leftX, y - size / 2, rightX - leftX, size * 2);
        }
        return GameView.hud.isTouchIn(x, y, text.length() * size, size);
    }

    /** Draws sprite id centred on (x, y); true when it is tapped. */
    boolean drawSprite(int id, float x, float y) {
        return drawScaled(id, x, y, 1, 1);
    }

    /** Draws sprite id scaled by sx, sy and centred on (x, y), with a centred label; true when tapped. */
    boolean drawButton(int id, float x, float y, String label, float size, float sx, float sy) {
        boolean tapped = drawScaled(id, x, y, sx, sy);
        drawText(x, y - size / 2, label, size, 0);
        return tapped;
    }

    private boolean drawScaled(int id, float x, float y, float sx, float sy) {
        GameView.renderer.updateSpriteSize(id);
        float width = GameState.spriteWidth * scale * sx;
        float height = GameState.spriteHeight * scale * sy;
        GameView.renderer.addHudSprite(id, x - width / 2, y - height / 2, width, height, false, false);
        return GameView.hud.isTouchIn(x - width / 2, y - height / 2, width, height);
    }

    /** Draws the yes and no buttons with their tops at the given corners: 1 yes tapped, 2 no, else 0. */
    int pickOption(float leftX, float leftY, float rightX, float rightY) {
        boolean yes = drawOption(leftX, leftY, "yes");
        boolean no = drawOption(rightX, rightY, "no");
        return yes ? 1 : no ? 2 : 0;
    }

    private boolean drawOption(float x, float y, String label) {
        float size = 8 * GameState.spriteScale;
        GameView.renderer.addHudSprite(43, x, y, buttonWidth, buttonHeight, false, false);
        drawText(x + buttonWidth / 2, y + (buttonHeight - size) / 2, label, size, 0);
        return GameView.hud.isTouchIn(x, y, buttonWidth, buttonHeight);
    }

    /** Draws the speaker icon centred on (x, y); true when it is tapped. */
    boolean isHit(float x, float y) {
        return drawSprite(41, x, y);
    }

    /**
     * The volume row at y: shows GameState.volumeLevel; a tap steps it 100, 80 ... 0, 100 and
     * applies it to the sounds.
     */
    void setCursor(float size, float y) {
        if (drawSelectable(leftX + 38 * GameState.spriteScale, y - size / 2, "volume: " + GameState.volumeLevel, size, 1, true)) {
            GameState.volumeLevel = GameState.volumeLevel == 0 ? 100 : GameState.volumeLevel - 20;
            GameView.sound.setVolumeLevel(GameState.volumeLevel);
        }
    }
}

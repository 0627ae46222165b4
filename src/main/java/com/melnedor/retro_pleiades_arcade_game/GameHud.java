package com.melnedor.retro_pleiades_arcade_game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Front end class for user interface
 */

class GameHud
{
    // HEADER DECLARATIONS

    static int[] levelData=new int[2048];  // decompressed stage grid
    static int[] glyphIds= new int[]{16005,16000,16001,16008,16048,16004,16051,16054,15999,16008,16004,16048,16008,16005,16003,16000};
    private float pauseX;   // x position of second button frame
    private float pauseY;		// y position of second button frame
    private float pauseIconX;
    private float pauseIconY;
    private float pauseIconW;
    private float pauseIconH;
    private float resumeIconX;
    private float resumeIconY;
    private float buttonSize;		// size of button
    private float sliderLeft;
    private float sliderMid;
    private float sliderRight;
    // pointer event flag
    private int menuTouchLatch;
    private int pauseTouchLatch;
    private float topBarHeight;    // height of top bar
    private float screenWidth;
    private float playHeight;
    private float halfWidth;
    private float centerY;
    private float leftMargin;  // center x of joystick base
    private float controlsY;
    private float unitScale;
    private float cellScale;
    private float sideX;
    private float sideY;
    private float sideW;
    private float sideH;
    private float rightEdge;
    private float leftEdge;
    private float rightButtonX;
    private float leftButtonX;
    private float buttonRadius;
    private float wheelX;
    private float wheelY;
    private float wheel2X;
    private float wheel2Y;     // second wheel
    private float wheelW;
    private float wheelH;
    private float iconLeft;
    private float iconTop;
    /**
     * Stored packet layout: [0] is the element count, [1..15] are encoded parameters, [16] is the
     * encoded sanity value and [17..] is the encoded, compressed stage.
     */
    private int[] packBuffer= new int[2320]; // pack state buffer
    /**
     * Decoded copy of the packet: parameters at [1..15], decompressed stage cells from [17]; 17 +
     * 2048 cells fit inside 2320.
     */
    private int[] unpackBuffer=new int[2320]; // unpack state buffer

    // internal methods

    GameHud(Context context)	// constructor
    {
    }

    // reset defaults
    void resetDefaults(Context context)	// reset defaults
    {
        // Every option that loadOptions reads gets its default here, except the controller map
        // (mapButtonA to mapStick), which keeps its values.
        GameState.musicOption = 1;
        GameState.soundOption = 1;		// sound option: 1-sounds on, 0-sounds off
        GameState.browseOption = 0;
        GameState.exportOption = 0;
        GameState.invertOption = 0;
        GameState.backgroundBank = 0;
        GameState.startWave = 0;
        GameState.invertBackground = 0;
        GameState.highScoreRecord = 0;
        GameState.stageScoreRecord = 0;
        GameState.booksScoreRecord = 0;
        GameState.firstBookDone = 0;
        GameState.installDay = GameState.dayIndex;
        GameState.languageId = GameView.states.getLanguageIndex(context);		// language id
        GameState.maxEasyLevel = 100;		// max easy level
        GameState.maxHardLevel = 0;		// max hard level
        // This default differs from the 0 that loadOptions falls back to when "Oh" is missing but
        // "O1" exists.
        GameState.modeOption = 121;
        GameState.joystickMode = 0;		// joystick mode: 0=touch, 1=onscreen
        GameState.defaultsApplied=true;
    }

    // statics

    // read highscore table
    static void loadScores(Context context, int[] scoreDst)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences("CLF", Context.MODE_PRIVATE);
        for (int slot = 0; slot < 8; slot++) {
            // A slot that was never written reads as -1.
            scoreDst[slot] = sharedPrefs.getInt("CLF" + slot, -1);
        }
    }


    /**
     * Returns false when nothing has been saved yet, so the caller applies defaults. musicOption
     * is still assigned the sentinel 10 in that case and must be overwritten by resetDefaults.
     */
    private boolean loadOptions(Context context)	// load player options
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences("PLnOpts", Context.MODE_PRIVATE);
        // "O1" is always written by saveOptions, so its absence, seen as the sentinel 10, means no
        // options were ever saved.
        if((GameState.musicOption = sharedPrefs.getInt("O1", 10)) == 10)	// option written?
        {
            return false;	// default options
        }

        // read player options
        GameState.soundOption = sharedPrefs.getInt("O2", 0);			// read sound option
        // Keys must match those in saveOptions one for one.
        GameState.browseOption = sharedPrefs.getInt("O3", 0);
        GameState.exportOption = sharedPrefs.getInt("O4", 0);
        GameState.invertOption = sharedPrefs.getInt("O5", 0);
        GameState.backgroundBank = sharedPrefs.getInt("O6", 0);
        GameState.startWave = sharedPrefs.getInt("O7", 0);
        GameState.invertBackground = sharedPrefs.getInt("O8", 0);
        GameState.highScoreRecord = sharedPrefs.getInt("O9", 0);
        GameState.stageScoreRecord = sharedPrefs.getInt("Oa", 0);
        GameState.booksScoreRecord = sharedPrefs.getInt("Ob", 0);
        GameState.firstBookDone = sharedPrefs.getInt("Oc", 0);
        GameState.installDay = sharedPrefs.getInt("Od", GameState.dayIndex);
        GameState.languageId = sharedPrefs.getInt("Oe", GameView.states.getLanguageIndex(context)); // language id
        GameState.maxEasyLevel = sharedPrefs.getInt("Of", 100);		// max easy level
        GameState.maxHardLevel = sharedPrefs.getInt("Og", 0);		// max hard level
        GameState.modeOption = sharedPrefs.getInt("Oh", 0);
        GameState.joystickMode = sharedPrefs.getInt("Oi", 0);		// value of joystick mode option
        GameState.mapButtonA = sharedPrefs.getInt("Oj", 0);		// controller map: 0 fire, 1 warp
        GameState.mapButtonB = sharedPrefs.getInt("Ok", 0);
        GameState.mapButtonX = sharedPrefs.getInt("Ol", 0);
        GameState.mapButtonY = sharedPrefs.getInt("Om", 0);
        GameState.mapStick = sharedPrefs.getInt("On", 0);
        return(true);
    }

    // write default stage data
    private void writeDefaultPacket(Context context)
    {
        // The same three products are built in savePacket, loadPacket and resetPacket; all four
        // must stay identical or stored packets fail the sanity check.
        int part1=charAtIndex(GameHelper.keyText,3)*charAtIndex(GameHelper.keyText,9);
        int part2=charAtIndex(GameHelper.keyText,1)*charAtIndex(GameHelper.keyText,4);
        int part3=charAtIndex(GameHelper.keyText,5)*charAtIndex(GameHelper.keyText,7);
        // write encoded parameters
        packBuffer[0]=0;	// variable size
        // Each parameter is stored as (value ^ part1) + part2; loadPacket undoes it as (stored -
        // part2) ^ part1. With value 0 every slot holds part1 + part2.
        packBuffer[1] = 0 ^ part1;
        packBuffer[1]+= part2 ;	// alter encoded state
        packBuffer[2]= 0 ^ part1;
        packBuffer[2] += part2;	// alter encoded state
        packBuffer[3]= 0 ^ part1;
        packBuffer[3]+= part2;	// alter encoded state
        packBuffer[4]= 0 ^ part1;
        packBuffer[4]+= part2;	// alter encoded state
        packBuffer[5]= 0 ^ part1;
        packBuffer[5]+= part2;	// alter encoded state
        packBuffer[6]= 0 ^ part1;
        packBuffer[6]+= part2;	// alter encoded state
        packBuffer[7]= 0 ^ part1;
        packBuffer[7]+= part2;	// alter encoded state
        packBuffer[8]= 0 ^ part1;
        packBuffer[8]+= part2;	// alter encoded state
        packBuffer[9]= 0 ^ part1;
        packBuffer[9]+= part2;	// alter encoded state
        packBuffer[10]= 0 ^ part1;
        packBuffer[10]+= part2;	// alter encoded state
        packBuffer[11]= 0 ^ part1;
        packBuffer[11]+= part2;	// alter encoded state
        packBuffer[12] = 0 ^ part1;
        packBuffer[12] += part2;	// alter encoded state
        packBuffer[13] = 0 ^ part1;
        packBuffer[13] += part2;	// alter encoded state
        packBuffer[14] = 0 ^ part1;
        packBuffer[14] += part2;	// alter encoded state
        packBuffer[15] = 0 ^ part1;
        packBuffer[15] += part2;	// alter encoded state
        packBuffer[16]= 0 ;	// reserved for sanity check
        // write encoded stage data
        for(int state = (0 ^ part1) + part2,posit = 17, counter = 0; counter < 32; counter++, posit++)	// encode stage grid
        {
            packBuffer[posit] = state;	// empty stage
        }
        // seal encoded stage
        packBuffer[0]=17+32;	// update packet size
        int sanity=0;
        // Integer overflow wraps the same way here and in loadPacket, so the check still matches
        // after overflow.
        for(int posit = 0; posit < 17+32; posit++)	// seal encoded stage
        {
            if(posit != 16)			// ignore sanity element
            {
                sanity += packBuffer[posit];	// increase sanity value
            }
        }
        packBuffer[16]= sanity ^ part3;	// write encoded sanity value
        GameHelper.saveState(context, packBuffer, 17+32); // write encoded stage
    }

    /**
     * Up moves the cursor back and down moves it forward, each wrapping within minVal..maxVal;
     * pressing both leaves it unchanged except at a wrap. Returns true while any button or right
     * is held.
     */
    static boolean cycleSelectionA(int minVal, int maxVal)
    {
        if(GameState.keyUp)	// joystick key up
        {
            if(--GameState.selection < minVal)	// cursor underflow?
            {
                GameState.selection=maxVal;	// wrap cursor
            }
        }
        if(GameState.keyDown)	// joystick key down
        {
            if(++GameState.selection > maxVal)	// cursor overflow?
            {
                GameState.selection=minVal;	// wrap cursor
            }
        }
        return(anyButtonHeld()|GameState.keyRight);
    }

    /**
     * Same cursor movement as cycleSelectionA, but left and right also count as a confirming
     * input.
     */
    static boolean cycleSelectionB(int minVal, int maxVal)
    {
        if(GameState.keyUp)	// joystick key up
        {
            if(--GameState.selection < minVal)	// cursor underflow?
            {
                GameState.selection=maxVal;	// wrap cursor
            }
        }
        if(GameState.keyDown)	// joystick key down
        {
            if(++GameState.selection > maxVal)	// cursor overflow?
            {
                GameState.selection=minVal;	// wrap cursor
            }
        }
        return anyInputHeld();
    }

    /**
     * Horizontal variant: left and right move the cursor, and only the buttons A to G are reported
     * as held.
     */
    static boolean cycleSelectionC(int minVal, int maxVal)
    {
        if(GameState.keyLeft)	// joystick left
        {
            if(--GameState.selection < minVal)	// cursor underflow?
            {
                GameState.selection=maxVal;	// wrap cursor
            }
        }
        if(GameState.keyRight)	// joystick right
        {
            if(++GameState.selection > maxVal)	// cursor overflow?
            {
                GameState.selection=minVal;	// wrap cursor
            }
        }
            return(anyButtonHeld());
    }

    // write high score table
    static void saveScores(Context context, int[] scoresSrc)
    {
        SharedPreferences.Editor editor=context.getSharedPreferences("CLF",Context.MODE_PRIVATE).edit();
        for (int slot = 0; slot < 8; slot++)
        {
            // Keys "CLF0".."CLF7" must match loadScores; apply writes in the background, so a read
            // right after may still see old values.
            editor.putInt("CLF" + slot, scoresSrc[slot]);
        }
        editor.apply();
    }

    static void clearTouchFlags()
    {
        GameState.touchedExit=false;
        GameState.touchedHelp=false;
        GameState.touchedInvertOption=false;
        GameState.touchedExportOption=false;
        GameState.touchedBrowseOption=false;
        GameState.touchedSoundOption=false;
        GameState.touchedMusicOption=false;
        GameState.touchedNext=false;
        GameState.touchedPrevious=false;
        GameState.touchedBack=false;
        GameState.touchedTitle=false;
    }

    static void clearKeyFlags()
    {
        GameState.buttonG=false;
        GameState.buttonF=false;
        GameState.buttonE=false;
        GameState.buttonD=false;
        GameState.buttonC=false;
        GameState.buttonB=false;
        GameState.buttonA=false;
        GameState.keyRight=false;
        GameState.keyLeft=false;
        GameState.keyDown=false;
        GameState.keyUp=false;
    }

    /**
     * Runs at the start of every updateInput so action flags last one frame only.
     */
    static void clearFrameFlags() // clear menu state machine flags
    {
        GameState.actionAlternate=0;
        GameState.actionSelect=0;
        GameState.actionRight=0;
        GameState.actionLeft=0;
        GameState.actionBack=0;
        GameState.secondButtonPressed = false;
        GameState.firstButtonPressed = false;
    }

    static void drawSelector() // show selection cursor
    {
        if(GameState.selectorVisible)	// show cursor
        {
            if((GameState.displayFlags&0x4)==0)	// cursor not hidden
            {
                // updateSpriteSize(37) replaces the shared sprite size; the previous size is saved
                // and put back so callers keep their own.
                float spriteWidth= GameState.spriteWidth;
                float spriteHeight= GameState.spriteHeight;
                GameView.renderer.updateSpriteSize(37);
                GameView.renderer.addHudSprite(37, GameState.cursorX, GameState.cursorY-GameState.spriteWidth*TextRenderer.scale/2, GameState.spriteWidth*TextRenderer.scale, GameState.spriteHeight*TextRenderer.scale,GameState.cursorFlipped,false);
                GameState.spriteWidth = spriteWidth;
                GameState.spriteHeight = spriteHeight;
            }
        }
    }

    /**
     * Draws one line glyph by glyph, moving right by charWidth per character. Styles 0, 1 and 2
     * add 158, 214 and 102 to the glyph index; any other style draws nothing but still advances
     * the position. A null text draws nothing.
     */
    private void drawTextInternal(String text, float centerX, float centerY, float charWidth, float charHeight,
                                  boolean centerAlign, int style)	// draw text line
    {
        if(text == null) { return; }
        // Lowercasing first means uppercase input takes the same glyphs as lowercase.
        char[] chars = text.toLowerCase(Locale.ROOT).toCharArray();
        for(int slot = 0; slot < chars.length; slot++)	// get text code
        {
            char itemCode=chars[slot];
            // Glyph codes: digits 0-9, letters a-z 10-35, punctuation 36-47 and 53-55; -1 leaves a
            // blank cell that still takes up space.
            int glyph,mark = -1;    // mark: combining accent glyph

            if((itemCode >= '0') && (itemCode <= '9'))	// figure?
            {
                glyph = itemCode - '0';	// get figure code
            }
            else if((itemCode >= 'a') && (itemCode <= 'z'))	// letter?
            {
                glyph = itemCode - 'a' + 10;	// get letter code
            }
            else if(itemCode == ' ') { glyph = -1; }	// empty space
            else if(itemCode == '.') { glyph = 36; }
            else if(itemCode == '-') { glyph = 37; }
            else if(itemCode == '?') { glyph = 38; }
            else if(itemCode == ':') { glyph = 39; }
            else if(itemCode == '!') { glyph = 40; }
            else if(itemCode == ',') { glyph = 41; }
            else if(itemCode == '/') { glyph = 42; }
            else if(itemCode == '^') { glyph = 43; }
            else if(itemCode == '\'') { glyph = 44; }
            else if(itemCode == '+') { glyph = 45; }
            else if(itemCode == '=') { glyph = 46; }
            else if(itemCode == '@') { glyph = 47; }
            else if(itemCode == '*') { glyph = 53; }	// asterisk
            else if(itemCode == '(') { glyph = 54; }	// opening parenthesis
            else if(itemCode == ')') { glyph = 55; }	// closing parenthesis
            else if(itemCode >= 0x80)	// latin accents?
            {
                // detect accent mark
                if(	// acute accent?
                        (itemCode == 'á') || (itemCode == 'é') || (itemCode == 'í') || (itemCode == 'ó') || (itemCode == 'ú') || (itemCode == 'ý')
                )
                {
                    if(style == 0)
                    {
                        mark=155+51;
                    }
                    else if(style == 1)
                    {
                        mark=303-41;
                    }
                    else if(style == 2)
                    {
                        mark=97+53;
                    }
                    else		// other fonts
                    {
                        mark=-1;		// no accent
                    }
                }
                else if(	// caret accent?
                        (itemCode == 'â') || (itemCode == 'ê') || (itemCode == 'î') || (itemCode == 'ô') || (itemCode == 'û')
                )
                {
                    if(style == 0)
                    {
                        mark=73+134;
                    }
                    else if(style == 1)
                    {
                        mark=303-40;
                    }
                    else if(style == 2)
                    {
                        mark=97+54;
                    }
                    else		// other fonts
                    {
                        mark=-1;		// no accent
                    }
                }
                else if(	// grave accent?
                        (itemCode == 'à') || (itemCode == 'è') || (itemCode == 'ì') || (itemCode == 'ò') || (itemCode == 'ù')
                )
                {
                    if(style == 0)
                    {
                        mark=73+135;
                    }
                    else if(style == 1)
                    {
                        mark=303-39;
                    }
                    else if(style == 2)
                    {
                        mark=97+55;
                    }
                    else		// other fonts
                    {
                        mark=-1;		// no accent
                    }
                }
                else if((itemCode == 'ã') || (itemCode == 'ñ') || (itemCode == 'õ'))	// tilde accent?
                {
                    if(style == 0)
                    {
                        mark=73+136;
                    }
                    else if(style == 1)
                    {
                        mark=303-38;
                    }
                    else if(style == 2)
                    {
                        mark=97+56;
                    }
                    else		// other fonts
                    {
                        mark=-1;		// no accent
                    }
                }
                else if(	// umlaut accent?
                        (itemCode == 'ä') || (itemCode == 'ë') || (itemCode == 'ï') || (itemCode == 'ö') || (itemCode == 'ü') || (itemCode == 'ÿ')
                )
                {
                    if(style == 0)
                    {
                        mark=73+137;
                    }
                    else if(style == 1)
                    {
                        mark=303-37;
                    }
                    else if(style == 2)
                    {
                        mark=97+57;
                    }
                    else		// other fonts
                    {
                        mark=-1;		// no accent
                    }
                }
                else mark=-1;	// no accent

                // detect base letter
                if(((itemCode >= 'À') && (itemCode <= 'Æ')) || ((itemCode >= 'à') && (itemCode <= 'æ')))	// A-like letter?
                {
                    glyph = 10;	// A glyph
                }
                else if((itemCode == 'Ç') || (itemCode == 'ç'))	// C-like letter?
                {
                    glyph = 12;	// C glyph
                }
                else if(((itemCode >= 'È') && (itemCode <= 'Ë')) || ((itemCode >= 'è') && (itemCode <= 'ë')) || (itemCode == 'Ð') || (itemCode == 'ð'))	// E-like letter?
                {
                    glyph = 14;	// E glyph
                }
                else if(((itemCode >= 'Ì') && (itemCode <= 'Ï')) || ((itemCode >= 'ì') && (itemCode <= 'ï')))	// I-like letter?
                {
                    glyph = 18;	// I glyph
                }
                else if(itemCode == 'Ñ')	// N-like letter?
                {
                    glyph = 23;	// N glyph
                }
                else if(itemCode == 'ñ')	// lower N-like letter?
                {
                    glyph = 23;	// N glyph
                }
                else if(((itemCode >= 'Ò') && (itemCode <= 'Ö')) || ((itemCode >= 'ò') && (itemCode <= 'ö')) || (itemCode == 'Ø') || (itemCode == 'ø'))	// O-like letter?
                {
                    glyph = 24;	// O glyph
                }
                else if(((itemCode >= 'Ù') && (itemCode <= 'Ü')) || ((itemCode >= 'ù') && (itemCode <= 'ü')))	// U-like letter?
                {
                    glyph = 30;	// U glyph
                }
                else if(
                        (itemCode == 'Ý') || (itemCode == 'ý') || (itemCode == 'ÿ')
                )	// Y-like letter?
                {
                    glyph = 34;	// Y glyph
                }
                else if(		(itemCode == 'Þ') ||  (itemCode == 'þ'))    // thorn
                {
                    glyph = 29;	// P glyph
                }
                else if(itemCode == 'ß')	// sharp s?
                {
                    glyph = 11;	// B glyph
                }
                else glyph = -1;	// unknown character
            }
            else glyph = -1;	// other character below 0x80: blank


            if(glyph != -1)					// valid character?
            {
                if(style == 0)
                {
                    GameView.renderer.addHudSprite(glyph + 158, centerX,centerY,charWidth,charHeight,false,false);
                    if(mark != -1)	// draw accent?
                    {
                        // The accent is drawn a third of the character height above the letter.
                        GameView.renderer.addHudSprite(mark, centerX,centerY-charHeight/3,charWidth,charHeight, false,false);
                    }
                }
                else if(style == 1)
                {
                    // draw character glyph
                    if((glyph == 54) || (glyph == 55))	// parenthesis?
                    {
                        // Parentheses in this style get a fixed height of 14 * spriteScale and are
                        // raised by 3 * spriteScale.
                        GameView.renderer.addHudSprite(glyph + 214, centerX,centerY-GameState.spriteScale*3,charWidth,GameState.spriteScale*14,false,false);
                    }
                    else		// glyph other than parenthesis
                    {
                        GameView.renderer.addHudSprite(glyph + 214, centerX,centerY,charWidth,charHeight,false,false);
                    }
                    if(mark != -1)	// draw accent?
                    {
                        GameView.renderer.addHudSprite(mark, centerX,centerY-charHeight/3,charWidth,charHeight,false,false);
                    }
                }
                else if(style == 2)
                {
                    GameView.renderer.addHudSprite(glyph + 102, centerX,centerY,charWidth,charHeight,false,false);
                    if(mark != -1)	// draw accent?
                    {
                        GameView.renderer.addHudSprite(mark, centerX,centerY-charHeight/3,charWidth,charHeight,false,false);
                    }
                }
            }
            // update x position / narrow punctuation
            centerX += charWidth;
            if(centerAlign)
            {
                // In centered mode these narrow characters advance only half a cell; e.g. with
                // charWidth 10, "a." followed by "b" puts "b" at +15 rather than +20.
                if(isNarrow(itemCode)) { centerX -= charWidth/2; }
            }
        }
    }

    /** The characters that advance only half a cell in centered mode. */
    static boolean isNarrow(char itemCode)
    {
        return (itemCode == '.') || (itemCode == ',') || (itemCode == ' ') || (itemCode == '\'') || (itemCode == '+');
    }

    static boolean isLeftHeld() {
        return GameState.keyLeft;
    }

    /**
     * True while any of buttons A to G is held; the direction keys are not included.
     */
    static boolean anyButtonHeld() {
        return GameState.buttonE | GameState.buttonA | GameState.buttonB |
                GameState.buttonC | GameState.buttonD | GameState.buttonG | GameState.buttonF;
    }

    static boolean anyInputHeld() {
        return GameState.keyRight | GameState.keyLeft |
                GameState.buttonE | GameState.buttonA | GameState.buttonB |
                GameState.buttonC | GameState.buttonD | GameState.buttonG |
                GameState.buttonF;
    }

    static boolean isDisabled() {
        return false;
    }

    static char charAtIndex(String s, int index)
    {
        return s.charAt(index);
    }
    /**
     * Parks the cursor off screen at -200,-200 until its real position is set.
     */
    static void resetCursor(int value)
    {
        GameState.selection=value;
        GameState.cursorFlipped=false;
        GameState.cursorY=-200.0f;
        GameState.cursorX=-200.0f;
    }


    private void loadOptionsOrDefaults(Context context)	// load or default options
    {
        // read player options or default
        if(!loadOptions(context)		// read player options
                        )	// successful?
        {
            // Defaults are applied only when no saved options exist, not when individual keys are
            // missing.
            resetDefaults(context);	// reset defaults
        }
    }

    /**
     * Left and top edges count as inside, right and bottom edges do not, so adjacent rectangles
     * never both match.
     */
    boolean isTouchIn(float left,float top,float ww,float hh) {
        /**
         * tests if touch coordinates are within a rectangle with upper-left corner at 'left,top'
         */

        if ((GameState.touchActive) &&
                (GameState.touchX >= left) && (GameState.touchX < left + ww) &&
                (GameState.touchY >= top) && (GameState.touchY < top + hh))
            return true;
        else
            return false;

    }

    boolean isPointerIn(float left,float top,float ww,float hh) { return((GameState.pointerActive)&&(GameState.pointerX>=left)&&(GameState.pointerX<left+ww)&&(GameState.pointerY>=top)&&(GameState.pointerY<top+hh)); }

    /**
     * Returns true only the first time on a device: the flag is stored as 777 on that call, and
     * every later call returns false.
     */
    boolean markGdprShown(Context context) {

        // access GDPR flag
        SharedPreferences sharedPrefs = context.getSharedPreferences("ScGDPR", Context.MODE_PRIVATE);
        if ((sharedPrefs.getInt("GDPR1", 10)) == 10 )
        {
            SharedPreferences.Editor prefEdit = sharedPrefs.edit();
            prefEdit.putInt("GDPR1", 777);
            prefEdit.apply();
            return true;
        }
        else
            return false;

    }

    void updateInput()
    {
        // Flags are cleared before any input is read, so nothing set in a previous frame carries
        // over.
        clearFrameFlags(); // clear menu action flags
        if(GameState.joystickMode == 0)	// touch area mode?
        {
            if(GameState.tapActive)	// input event?
            {
                if((GameState.tapY >= topBarHeight)
                        && (GameState.tapY <= GameState.screenHeight))	// within play area?
                {
                    // sliderLeft and sliderMid are both a quarter of the screen width: 0 to w/4
                    // means left, w/4 to w/2 means right, and taps on the right half do nothing here.
                    // A tap exactly at w/4 counts as left.
                    if((GameState.tapX >= 0)
                            && (GameState.tapX <= sliderLeft))	// within left area
                    {
                        GameState.actionLeft=1;	// flag for LEFT change
                    }
                    else if((GameState.tapX >= sliderMid)
                            && (GameState.tapX <= sliderRight))	// within right area
                    {
                        GameState.actionRight=1;	// flag for RIGHT change
                    }
                }
            }
        }
        // onscreen controls
        else if(GameState.joystickMode == 1)	// onscreen joystick mode?
        {
            if(GameState.tapActive)	// input event?
            {
                // get zone of touch position within control
                switch(MainActivity.joystickZone())
                {
                    // Zones 6 to 8 mean left and zones 2 to 4 mean right; any other zone sets no
                    // action.
                    case 8:
                    case 7:
                    case 6:
                        GameState.actionLeft=1;	// flag for LEFT change
                        break;
                    case 4:
                    case 3:
                        GameState.actionRight=1;	// flag for RIGHT change
                        break;
                    case 2:
                        GameState.actionRight=1;	// flag for RIGHT change
                        break;
                }
            }
        }

        if(GameState.selectorVisible)
        {
            if(GameState.optionsScreen)
            {
                if(GameState.touchedPrevious)
                {
                    GameState.actionLeft=1;
                }
                if(GameState.touchedNext)
                {
                    GameState.actionRight=1;
                }
                // Each option toggle reports select when the option is off (0) and alternate when
                // it is on.
                if(GameState.touchedMusicOption)	// option 1 touched?
                {
                    if(GameState.musicOption == 0)
                    {
                        GameState.actionSelect=1;
                    }
                    else
                    {
                        GameState.actionAlternate=1;
                    }
                }
                if(GameState.touchedSoundOption)	// option 2 touched?
                {
                    if(GameState.soundOption == 0)	// sound off mode?
                    {
                        GameState.actionSelect=1;
                    }
                    else			// sound on mode?
                    {
                        GameState.actionAlternate=1;
                    }
                }
                if(GameState.touchedBrowseOption)	// option 3 touched?
                {
                    if(GameState.browseOption == 0)
                    {
                        GameState.actionSelect=1;
                    }
                    else
                    {
                        GameState.actionAlternate=1;
                    }
                }
                if(GameState.touchedExportOption)	// option 4 touched?
                {
                    if(GameState.exportOption == 0)
                    {
                        GameState.actionSelect=1;
                    }
                    else
                    {
                        GameState.actionAlternate=1;
                    }
                }
                if(GameState.touchedInvertOption)	// option 5 touched?
                {
                    if(GameState.invertOption == 0)
                    {
                        GameState.actionSelect=1;
                    }
                    else
                    {
                        GameState.actionAlternate=1;
                    }
                }
            }

        }

        if(GameState.twoButtonLayout)	// two buttons visible?
        {
            // The first button sits at (rightEdge, leftEdge) and the second at (rightButtonX,
            // leftButtonX), each a square of side buttonRadius, as laid out in layout().
            if(	// drag over first button?
                    (GameState.dragActive)
                            && (GameState.dragX >= rightEdge)
                            && (GameState.dragX <= rightEdge + buttonRadius)
                            && (GameState.dragY >= leftEdge)
                            && (GameState.dragY <= leftEdge + buttonRadius)
            )
            {
                // The latch fires once per press; it re-arms only after the drag leaves the button
                // or stops.
                if(menuTouchLatch == 0)	// latch off
                {
                    GameState.firstButtonPressed = true;	// flag
                    GameState.actionSelect=1;	// flag
                    menuTouchLatch=1;
                }
            }
            else
            {
                menuTouchLatch=0;	// release latch
            }
            if(	// drag over second button?
                    (GameState.dragActive)
                            && (GameState.dragX >= rightButtonX)
                            && (GameState.dragX <= rightButtonX + buttonRadius)
                            && (GameState.dragY >= leftButtonX)
                            && (GameState.dragY <= leftButtonX + buttonRadius)
            )
            {
                if(pauseTouchLatch == 0)	// latch off
                {
                    GameState.secondButtonPressed = true;	// flag
                    GameState.actionAlternate=1;	// flag
                    pauseTouchLatch=1;
                }
            }
            else
            {
                pauseTouchLatch=0;	// release latch
            }
        }
        else		// only one button visible
        {
            if(isTouchIn(sideX, sideY, sideW, sideH))	// touch over button?
            {
                // Clearing touchActive consumes the touch so the same tap does not trigger again
                // next frame.
                GameState.touchActive=false;
                GameState.actionSelect=1;
                menuTouchLatch=1;
            }
        }
    }

    /**
     * Returns the saved state value, or 0 when the sanity check fails or the state is 0. When
     * nothing usable is stored, a default packet is written and 0 is returned.
     */
    int loadPacket(Context context)	// load stage packet
    {
        // read encoded stage
        int count =GameHelper.loadState(context, packBuffer, 2320);
        // The stored data counts as absent when the load reports -1 or both [0] and [7] read -1.
        if(
                (count != -1) && ( (packBuffer[0] != -1) || (packBuffer[7] != -1) )
        )
        {
            int part1=charAtIndex(GameHelper.keyText,3)*charAtIndex(GameHelper.keyText,9);
            int part2 =charAtIndex(GameHelper.keyText,1)*charAtIndex(GameHelper.keyText,4);
            int part3 =charAtIndex(GameHelper.keyText,5)*charAtIndex(GameHelper.keyText,7);

            int sanity=0;
            // The sum runs over the count returned by loadState, which must equal the count
            // saveState was given for the check to pass.
            for(int say = 0; say < count; say++)	// check sanity
            {
                if(say != 16) {sanity += packBuffer[say];}	// increase sanity value
            }

            if((sanity ^ part3) != packBuffer[16])	// sanity check failed?
            {
                return 0;
            }

            // read encoded parameters
            unpackBuffer[1] = (packBuffer[1] - part2) ^ part1;	GameState.savedState =unpackBuffer[1];
            unpackBuffer[2] = (packBuffer[2] - part2) ^ part1;      GameState.savedTime =unpackBuffer[2];
            unpackBuffer[3] = (packBuffer[3] - part2) ^ part1;		GameState.savedStage=unpackBuffer[3];
            unpackBuffer[4] = (packBuffer[4] - part2) ^ part1;
            unpackBuffer[5] = (packBuffer[5] - part2) ^ part1;
            unpackBuffer[6] = (packBuffer[6] - part2) ^ part1;
            unpackBuffer[7] = (packBuffer[7] - part2) ^ part1;
            unpackBuffer[8] = (packBuffer[8] - part2) ^ part1;
            unpackBuffer[9] = (packBuffer[9] - part2) ^ part1;
            unpackBuffer[10] = (packBuffer[10] - part2) ^ part1;
            unpackBuffer[11] = (packBuffer[11] - part2) ^ part1;
            unpackBuffer[12] = (packBuffer[12] - part2) ^ part1;
            unpackBuffer[13] = (packBuffer[13] - part2) ^ part1;
            unpackBuffer[14] = (packBuffer[14] - part2) ^ part1;
            unpackBuffer[15] = (packBuffer[15] - part2) ^ part1;

            // read encoded stage
            int[] encoded = new int[2112];
            // 2112 (0x840) matches the compress buffer size in savePacket.
            int[] decoded = new int[2112];
            // Stage words run from index 17 to the stored count, so count - 17 words are decoded;
            // e.g. a packet of 49 gives 32.
            int posit = 0, posit2 = 17, max = posit + count - 17;
            for (; posit < max; posit++, posit2++)	// copy from packet to buffer
            {
                encoded[posit] = (packBuffer[posit2] - part2) ^ part1;
            }
            int decodedLen = GameView.screen.decompressRle(decoded, encoded);	// decode stage data
            // Only decodedLen cells are copied; later cells of unpackBuffer keep whatever an
            // earlier load left there.
            for (int i = 0, j = 17; i < decodedLen; i++, j++) {	// copy to packet buffer
                unpackBuffer[j] = decoded[i];
            }
            return GameState.savedState;
        }
        writeDefaultPacket(context);
        GameState.restoreStatus = 0;
        return 0;
    }
    void clearPointerFlags(){
        GameState.pointerActive=false;
        GameState.pointerMoved=false;
    }

    void saveAll(Context context)   // write all options
    {
        saveOptions(context);	// write options
        // Options are written first, then the records through GameView.records.
        GameView.records.save(context);
    }

    /**
     * The three arguments go into slots 1 to 3, which loadPacket reads back as savedState,
     * savedTime and savedStage.
     */
    void savePacket(Context context, int state, int time, int stage)	// save stage packet
    {
        // update packet beginning
        int values1=charAtIndex(GameHelper.keyText,3)*charAtIndex(GameHelper.keyText,9);
        int values2=charAtIndex(GameHelper.keyText,1)*charAtIndex(GameHelper.keyText,4);
        int values3=charAtIndex(GameHelper.keyText,5)*charAtIndex(GameHelper.keyText,7);
        packBuffer[0]=0;	// set initial working buffer fill
        packBuffer[1] = state ^ values1;	// write encoded parameter state
        packBuffer[1]+= values2;					// alter encoded state
        packBuffer[2] = time ^ values1;
        packBuffer[2] += values2;	// alter encoded state
        packBuffer[3] = stage ^ values1;
        packBuffer[3] += values2;	// alter encoded state
        packBuffer[4] = GameHelper.shipCount ^ values1;
        packBuffer[4] += values2;	// alter encoded state
        packBuffer[5] = GameState.bonusAvailable ^ values1;
        packBuffer[5] += values2;	// alter encoded state
        packBuffer[6] = GameState.bonusPalette ^ values1;
        packBuffer[6] += values2;	// alter encoded state
        packBuffer[7] = GameState.difficulty ^ values1;
        packBuffer[7] += values2;	// alter encoded state
        packBuffer[8] = 0 ^ values1;
        packBuffer[8] += values2;	// alter encoded state
        packBuffer[9] = 0 ^ values1;
        packBuffer[9] += values2;	// alter encoded state
        packBuffer[10] = 0 ^ values1;
        packBuffer[10] += values2;	// alter encoded state
        packBuffer[11] = 0 ^ values1;
        packBuffer[11] += values2;	// alter encoded state
        packBuffer[12] = 0 ^ values1;
        packBuffer[12] += values2;	// alter encoded state
        packBuffer[13] = 0 ^ values1;
        packBuffer[13] += values2;	// alter encoded state
        packBuffer[14] = 0 ^ values1;
        packBuffer[14] += values2;	// alter encoded state
        packBuffer[15] = 0 ^ values1;
        packBuffer[15] += values2;	// alter encoded state
        packBuffer[16] = 0 ;	// reserved for sanity check

        // write encoded stage data
        int[] levelCells = GameView.states.getEngineState();
        int[] compressed = new int[0x840];
        // The 2048-cell stage is compressed into a 0x840 buffer, and only compressedSize words are
        // stored after the 17 header slots.
        int compressedSize = GameView.screen.compressRle(compressed, levelCells, 2048);		// encode stage data
        int readPos = 0, writePos = 17, max = readPos + compressedSize;
        for (; readPos < max; readPos++, writePos++) {	// copy packet to working buffer
            packBuffer[writePos] = (compressed[readPos] ^ values1) + values2;				// encode element
        }
        // seal encoded stage
        packBuffer[0]=writePos;	// update packet size
        max = writePos;writePos=0;
        int sanity=0;
        for(; writePos< max; writePos++)	// seal encoded stage
        {
            if(writePos != 16)			// ignore sanity element
            {
                sanity += packBuffer[writePos];	// increase sanity value
            }
        }
        // Slot 16 is left out of the sum and then holds sum ^ values3, which loadPacket compares
        // against.
        packBuffer[16]=sanity ^ values3;	// write encoded sanity value
        GameHelper.saveState(context, packBuffer, max); // write encoded stage
    }

    void saveOptions(Context context)	// write player options
    {
        // Every key here must match loadOptions; "O1" doubles as the flag that options exist.
        SharedPreferences.Editor prefEdit = context.getSharedPreferences("PLnOpts", Context.MODE_PRIVATE).edit();
        // save player options ...
        prefEdit.putInt("O1", GameState.musicOption);
        prefEdit.putInt("O2", GameState.soundOption);		// sound option
        prefEdit.putInt("O3", GameState.browseOption);
        prefEdit.putInt("O4", GameState.exportOption);
        prefEdit.putInt("O5", GameState.invertOption);
        prefEdit.putInt("O6", GameState.backgroundBank);
        prefEdit.putInt("O7", GameState.startWave);
        prefEdit.putInt("O8", GameState.invertBackground);
        prefEdit.putInt("O9", GameState.highScoreRecord);
        prefEdit.putInt("Oa", GameState.stageScoreRecord);
        prefEdit.putInt("Ob", GameState.booksScoreRecord);
        prefEdit.putInt("Oc", GameState.firstBookDone);
        prefEdit.putInt("Od", GameState.installDay);
        prefEdit.putInt("Oe", GameState.languageId);							// language id
        prefEdit.putInt("Of", GameState.maxEasyLevel);			// max easy level
        prefEdit.putInt("Og", GameState.maxHardLevel);					// max hard level
        prefEdit.putInt("Oh", GameState.modeOption);
        prefEdit.putInt("Oi", GameState.joystickMode);									// joystick mode option
        prefEdit.putInt("Oj", GameState.mapButtonA);		// controller map
        prefEdit.putInt("Ok", GameState.mapButtonB);
        prefEdit.putInt("Ol", GameState.mapButtonX);
        prefEdit.putInt("Om", GameState.mapButtonY);
        prefEdit.putInt("On", GameState.mapStick);
        prefEdit.apply();
    }
    /**
     * Bounces between min and max as value grows from 0. With min 0 and max 4: value 0 gives 0, 4
     * gives 4, 5 gives 3 and 6 gives 2. The result is min at every multiple of 2 * (max - min).
     * min equal to max divides by zero and throws ArithmeticException.
     */
    int pingPong(int value, int min, int max)
    {
        int range = max - min;
        int offset = (value + range) % (range * 2);
        return Math.abs(offset - range) + min;
    }

    void resetPacket(Context context)	// reset stage packet
    {
        int part1=charAtIndex(GameHelper.keyText,3)*charAtIndex(GameHelper.keyText,9);
        int part2=charAtIndex(GameHelper.keyText,1)*charAtIndex(GameHelper.keyText,4);
        int part3=charAtIndex(GameHelper.keyText,5)*charAtIndex(GameHelper.keyText,7);
        // write encoded parameters
        packBuffer[0]=0;	// variable size
        packBuffer[1] = 0 ^ part1;	// variable
         packBuffer[1] += part2 ;	// alter encoded state
        packBuffer[2]= 0 ^ part1;	// variable
        packBuffer[2] += part2;	// alter encoded state
        packBuffer[3] = 0 ^ part1;	// variable
        packBuffer[3] += part2;	// alter encoded state
        packBuffer[4]= 0 ^ part1;	// variable
        packBuffer[4]+= part2;	// alter encoded state
        packBuffer[5] = 0 ^ part1;	// variable
        packBuffer[5] += part2;	// alter encoded state
        packBuffer[6] = 0 ^ part1;	// variable
        packBuffer[6] += part2;	// alter encoded state
        packBuffer[7] = 0 ^ part1;	// variable
        packBuffer[7] += part2;	// alter encoded state
        packBuffer[8] = 0 ^ part1;	// variable
        packBuffer[8] += part2;	// alter encoded state
        packBuffer[9] = 0 ^ part1;	// variable
        packBuffer[9] += part2;	// alter encoded state
        packBuffer[10] = 0 ^ part1;	// variable
        packBuffer[10] += part2;	// alter encoded state
        packBuffer[11] = 0 ^ part1;	// variable
        packBuffer[11] += part2;	// alter encoded state
        packBuffer[12] = 0 ^ part1;	// variable
         packBuffer[12] += part2;	// alter encoded state
        packBuffer[13] = 0 ^ part1;	// variable
         packBuffer[13] += part2;	// alter encoded state
        packBuffer[14] = 0 ^ part1;	//  variable
        packBuffer[14] += part2;	// alter encoded state
        packBuffer[15] = 0 ^ part1;	//  variable
        packBuffer[15] += part2;	// alter encoded state
        packBuffer[16]= 0 ;	// reserved for sanity check
        // write encoded stage data
        // encode stage grid
        for(int state = (0 ^ part1) + part2,posit = 17, counter = 0; counter < 32; counter++, posit++)
        {
            packBuffer[posit] = state;	// empty stage
        }
        // seal encoded stage
        packBuffer[0]=17+32;	// update packet size
        int sanity=0;
        for(int posit = 0; posit < 17+32; posit++)	// seal encoded stage
        {
            if(posit != 16)			// ignore sanity element
            {
                sanity += packBuffer[posit];	// increase sanity value
            }
        }

        packBuffer[16]= sanity ^ part3;	// write encoded sanity value
        GameHelper.saveState(context, packBuffer, 17+32); // write encoded stage
    }

    void drawGameMode(float centerY)	// draw game mode
    {
        if(GameState.difficulty == 0)	// easy mode?
        {
            GameView.text.drawText(GameState.centerX, centerY, "game mode: easy", 8* GameState.spriteScale, 0);
        }
        else
        {
            GameView.text.drawText(GameState.centerX, centerY, "game mode: hard", 8* GameState.spriteScale, 0);
        }
    }

    /**
     * Digits are drawn from the rightmost one leftwards, each maxWidth further left; e.g. 42 at
     * leftX 100 and width 10 puts "2" at 100 and "4" at 90. Values up to 9 are shifted half a
     * width left. Negative values draw nothing.
     */
    void drawNumber(float leftX, float topY, int value, float maxWidth, int fontType)		// draw number
    {
        // draw number
        int fontBase;

        // get font based on argument
        if(fontType == 1)
        {
            fontBase = 214;
        }
        else if(fontType == 2)
        {
            fontBase = 102;
        }
        else		// default font
        {
            fontBase = 158;
        }

        int number=value;

        if(number <= 9)
        {
            leftX -= maxWidth/2;
        }
        // The loop below draws nothing for 0, so zero gets its own sprite.
        if(value == 0)
        {
            GameView.renderer.addHudSprite(fontBase + number, leftX, topY,maxWidth,maxWidth,false, false);
        }
        for(; number > 0; leftX -= maxWidth, number /= 10) {
            GameView.renderer.addHudSprite(fontBase + (number % 10), leftX, topY,maxWidth,maxWidth, false,false);
        }
    }

    void drawHud()
    {
        float scale = GameState.spriteScale;
        GameState.columnOffset = GameHelper.startColumn * scale;
        // Background fills the area below the 256 * spriteScale top bar.
        GameView.renderer.addSprite(355,0,scale*256,GameState.screenWidth,GameState.screenHeight-scale*256,false,false);

        // draw joystick or buttons
        boolean joyDrawn;
        if(GameState.brightnessAdjusted)
        {
            // With the adjusted mode above 1, the joystick is shown only while no external input
            // is active.
            if(GameState.modeOption > 1)
            {
                joyDrawn = !GameState.bluetoothConnected;
            }
            else joyDrawn = GameState.joystickMode == 1;		// show joystick?
        }
        else joyDrawn = GameState.joystickMode == 1;	// show joystick?
        if(joyDrawn)
        {

            // Knob travel is 5 * spriteScale, but never less than 16 pixels.
            float maxRadius=scale*5;    // knob travel limit
            if(maxRadius<16) {maxRadius=16;}
            float cursorY=GameState.joyKnobY;
            // From here maxRadius holds the knob y clamped to joyBaseY plus or minus the travel
            // limit; the knob x is not clamped.
            if(GameState.joyKnobY < GameState.joyBaseY-maxRadius) maxRadius=GameState.joyBaseY-maxRadius;  // clamp knob y
            else
            if(GameState.joyKnobY > GameState.joyBaseY+maxRadius) maxRadius=GameState.joyBaseY+maxRadius; // clamp knob y
            else
                maxRadius=cursorY;

            GameView.renderer.addSprite(337,GameState.joyBaseX-GameState.joyBaseSize/2,GameState.joyBaseY-GameState.joyBaseSize/2,unitScale, unitScale, false,false); // joystick base
            GameView.renderer.addSprite(338,  GameState.joyKnobX-GameState.joyKnobSize/2, maxRadius-GameState.joyKnobSize/2 ,GameState.joyKnobSize, GameState.joyKnobSize,false,false); // joystick knob
        }
        else
        {
            // draw button frames
            GameView.renderer.addSprite(336,iconLeft,iconTop,buttonSize,buttonSize,false,false);
            GameView.renderer.addSprite(336,pauseX,pauseY,buttonSize,buttonSize,false,false);
            // draw button icons
            GameView.renderer.addSprite(36,pauseIconX,pauseIconY,pauseIconW,pauseIconH,false,false);
            GameView.renderer.addSprite(36,resumeIconX,resumeIconY,pauseIconW,pauseIconH,true,false);
        }

        // draw touch controls
        if(
                !GameState.twoButtonLayout	// single button displayed?
        )
        {
            if(
                    (GameState.promptState != 0x14)
           )
            {
                // The single button is hidden only when both bits of 0x30 are set.
                if((GameState.displayFlags&0x30) != 0x30)
                {
                    GameView.renderer.addSprite(45,sideX,sideY,sideW,sideH,false,false);
                }
            }
        }
        else	// two buttons displayed
        {
            GameView.renderer.addSprite(336,rightEdge,leftEdge,buttonRadius,buttonRadius,false,false);
            GameView.renderer.addSprite(336,rightButtonX,leftButtonX,buttonRadius,buttonRadius,false,false);
            // Icons are hidden only when all three bits of 0x38 are set.
            if(GameState.showButtonIcons && ((GameState.displayFlags&0x38) != 0x38))
            {
                GameView.renderer.addSprite(98,wheelX,wheelY,wheelW,wheelH,false,false);
                GameView.renderer.addSprite(566,wheel2X,wheel2Y,wheelW,wheelH,false,false);
            }
        }
    }

    void drawBackground()	// draw the arcade field's background
    {
        GameView.renderer.addSprite(307,0,0,GameState.screenWidth,256*GameState.spriteScale,false,false);
    }

    void drawBadge()	// draw badge
    {
        // With layoutMode 0 the badge moves two 8-unit character cells to the right.
        int cellOffset = (GameState.layoutMode == 0) ? 2 : 0;		// determine character offset
        GameView.renderer.updateSpriteSize(270);
        GameView.renderer.addHudSprite(270,(4+cellOffset)*8*GameState.spriteScale,GameState.spriteScale*16,GameState.spriteWidth,GameState.spriteHeight,false,false);

    }

    void drawStatusIcons()	// draw status line icons
    {
        // With layoutMode 0 every status icon moves two 8-unit character cells to the right.
        int cellOffset = (GameState.layoutMode == 0) ? 2 : 0;		// determine character offset
        GameView.renderer.updateSpriteSize(334);
        GameView.renderer.addHudSprite(334,(1+cellOffset)*8*GameState.spriteScale,GameState.spriteScale*0,GameState.spriteWidth,GameState.spriteHeight,false,false);

        GameView.renderer.updateSpriteSize(332);
        GameView.renderer.addHudSprite(332,(9+cellOffset)*8*GameState.spriteScale,GameState.spriteScale*0,GameState.spriteWidth,GameState.spriteHeight,false,false);

        GameView.renderer.updateSpriteSize(333);
        GameView.renderer.addSprite(333,(19+cellOffset)*8*GameState.spriteScale,GameState.spriteScale*0,GameState.spriteWidth,GameState.spriteHeight,false,false);


       // blinking icon while timer runs
       if(GameState.repairIconTimer != 0)	// show icon?
       {
            // The timer drops before the blink test, so the icon is drawn only for the counts
            // where bit 3 is clear: 8 frames shown, 8 hidden.
            GameState.repairIconTimer--;
            if((GameState.repairIconTimer&8) == 0) // blink phase
            {
                float size=GameState.spriteScale*20;
                GameView.renderer.addHudSprite(340, (3+cellOffset)*8*GameState.spriteScale,GameState.spriteScale*8,size,size, false, false);
            }
       }
       if(GameState.modeBannerTimer > 0)	// show game mode?
       {
           GameState.modeBannerTimer--;
           drawGameMode(TextRenderer.bottomY - GameState.spriteScale*16);
       }
    }

    /**
     * Centers the glyph horizontally only; centerY is used as the top edge.
     */
    void drawIcon(float centerX, float centerY, int code, float maxSize, int font)		// draw single glyph, centered
    {
        int fontBase;

        // get font based on argument
        if(font == 1)
        {
            fontBase = 214;
        }
        else if(font == 2)
        {
            fontBase = 102;
        }
        else		// default font
        {
            fontBase = 158;
        }


        int number=code;

        float leftX = centerX-maxSize/2;


        GameView.renderer.addHudSprite(fontBase + number, leftX, centerY,maxSize,maxSize, false,false);
    }


    void drawTextLeft(String text, float leftX, float centerY, float charWidth, float charHeight, int style)	// draw text, left aligned
    {
        drawTextInternal(text, leftX, centerY,charWidth,charHeight, false, style);
    }

    void drawTextCentered(String text, float centerX, float centerY, float charWidth, float charHeight, int style)	// draw text, narrowed punctuation
    {
        drawTextInternal(text, centerX, centerY,charWidth,charHeight,true, style);
    }

    int getDaysInstalled()
    {
        // An install day of 0 means none is known, so 0 days.
        if(GameState.installDay == 0) return 0;
        return(GameState.dayIndex - GameState.installDay);
    }


    void init(Context context)	// initialize handler
    {
        // load player options or defaults
        loadOptionsOrDefaults( context);
    }

    void layout() // compute screen layout
    {
        float margin;

        // compute spaces
        topBarHeight=(256 * GameState.spriteScale); screenWidth=GameState.screenWidth;
        // Example: screen 1920x1080 with spriteScale 2 gives a top bar of 512, a play height of
        // 568 and a vertical center of 796.
        playHeight=GameState.screenHeight- topBarHeight;
        halfWidth=(GameState.screenWidth/2);
        // controlsY takes the same vertical center and is used below as the y for the joystick and
        // the two icon buttons.
        centerY=(playHeight/2) + topBarHeight; controlsY=centerY;
        leftMargin=screenWidth/4;
        // unitScale is 80% of the smaller of half the width and the play height; in the example
        // above that is 0.8 * 568 = 454.4.
        if((screenWidth/2) < playHeight)
            unitScale =(((screenWidth/2) * 0.8f));
        else			// height limit reached
            unitScale =(((playHeight) * 0.8f));
        // Each updateSpriteSize call loads that sprite's size into GameState.spriteWidth and
        // spriteHeight, which the following lines read, so each call must precede its use.
        GameView.renderer.updateSpriteSize(337);
        cellScale =(unitScale)/GameState.spriteWidth;
        sideW = ((screenWidth/2) * 0.65f);
        GameView.renderer.updateSpriteSize(45);
        sideH = GameState.spriteHeight * (sideW / GameState.spriteWidth);
        margin = (GameState.spriteScale * 8);
        // If the button, with a margin of 8 * spriteScale, does not fit vertically, its height is
        // fitted to the play area and the width follows the sprite's aspect ratio.
        if(( (centerY - sideH/2) < (topBarHeight + margin))
                || ((centerY + sideH/2) > (GameState.screenHeight - margin)))  // button does not fit vertically?
        {
            sideH = playHeight - margin*2;
            GameView.renderer.updateSpriteSize(45);
            sideW = GameState.spriteWidth * (sideH / GameState.spriteHeight);
        }
        sideX =(( halfWidth + halfWidth/2) - sideW/2);
        sideY = (centerY - sideH/2);

        if(screenWidth/2 < playHeight)
            buttonRadius =(screenWidth/2 * 0.5f);
        else	// vertical limit reached
            buttonRadius =(playHeight * 0.5f);

        // The first button sits in the top right corner, 4 * spriteScale in from the edges; the
        // second is offset 0.8 * buttonRadius down and to the left, so the two overlap.
        rightEdge=(screenWidth-buttonRadius-GameState.spriteScale*4); leftEdge=(topBarHeight+GameState.spriteScale*4);
        rightButtonX =((rightEdge - buttonRadius*0.8f)); leftButtonX=((leftEdge + buttonRadius*0.8f));
        buttonSize=(buttonRadius * 0.75f);
        iconLeft=(leftMargin-buttonSize-GameState.spriteScale*4); pauseX=(leftMargin+GameState.spriteScale*4);
        iconTop = pauseY = (controlsY - buttonSize/2);
        GameView.renderer.updateSpriteSize(36);
        pauseIconW=(((buttonSize/GameState.spriteHeight)) * 0.4f) * GameState.spriteWidth;
        pauseIconH=(((buttonSize/GameState.spriteHeight) * 0.4f) * GameState.spriteHeight);
        pauseIconX = iconLeft+((buttonSize - pauseIconW)/2);
        pauseIconY = iconTop + ((buttonSize - pauseIconH)/2);
        resumeIconX=(pauseX + ((buttonSize - pauseIconW)/2)); resumeIconY=(pauseY + ((buttonSize - pauseIconH)/2));

        // compute slider positions
        sliderLeft=(halfWidth/2); sliderMid=(halfWidth/2); sliderRight=(halfWidth);
        // compute joystick geometry
        GameState.joyBaseSize = unitScale;
        GameState.joyBaseX =GameState.joyKnobX=(leftMargin);
        GameState.joyBaseY =GameState.joyKnobY=(controlsY);
        GameView.renderer.updateSpriteSize(338);
        GameState.joyKnobSize =(GameState.spriteWidth  * cellScale);


        MainActivity.setControlMargin(8*GameState.spriteScale); MainActivity.setControlSpacing(5*GameState.spriteScale);
        // compute button icon dimensions
        GameView.renderer.updateSpriteSize(336);

        float mul=(buttonRadius / GameState.spriteWidth) ;
        GameView.renderer.updateSpriteSize(98);
        wheelW=(GameState.spriteWidth * mul);
        wheelH=(GameState.spriteHeight * mul);
        wheelX=rightEdge + ((buttonRadius - wheelW)/2); wheelY=(leftEdge + ((buttonRadius - wheelH)/2));
        wheel2X=(rightButtonX + ((buttonRadius - wheelW)/2)); wheel2Y=(leftButtonX + ((buttonRadius - wheelH)/2));
        // clear touch flags
        GameState.actionExtra=(0); GameState.actionAlternate=(0); GameState.actionSelect=(0);
        GameState.actionRight=(0); GameState.actionLeft=(0); GameState.actionBack=(0);
        GameState.dragY = GameState.dragX = GameState.tapY = GameState.tapX =0;
        GameState.dragActive=false; GameState.tapActive=false;
        // Input flags are reset after a new layout so no touch read against the old geometry
        // survives.
        GameState.layoutReady=(1);
    }

    /**
     * Must run after loadPacket has filled unpackBuffer; slots 4 to 7 and the 2048 stage cells
     * from index 17 are copied out.
     */
    void restoreLevelData()	// restore stage data
    {
        GameHelper.shipCount = unpackBuffer[4]; GameState.bonusAvailable = unpackBuffer[5];
        GameState.bonusPalette = unpackBuffer[6]; GameState.difficulty = unpackBuffer[7];
        for(int posit = 0, posit2 = 17, max = (posit + 2048); posit < max; posit++, posit2++)	// initialize stage data
        {
            levelData[posit] = unpackBuffer[posit2];	 // copy stage to working memory
        }
    }

}

/*
 * Stand-in for the arcade engine (native-lib) that GStates calls: a small
 * deterministic shooting game computed from its input, not the real engine.
 *
 * Frame format (the int[2048] that ElR returns):
 *   [0] start column (0)        [1] start row / vertical scroll (always 0)
 *   [2] state: 0 attract, 1 play, 2 ship exploding, 4 game over,
 *       6 stage clear, 7 warp
 *   [3] level << 4 | stage code (1..7)
 *   [4] ships (lives left + 1)  [5] bombs (3 while a game runs, 0 in attract)
 *   [6] score                   [7] high score
 *   [8] sound event bits of this frame (EV_* below)
 *   [9...] playfield triples (column, row, tile), then -1,
 *          text triples (column, row, tile), then -2; all before index 2000.
 * Action 6 returns the engine state instead: 2048 ints, each 0..255 (layout
 * S_* below, the rest zero). SGDl takes that array back, values masked & 255.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define FRAME_LEN 2048
#define FRAME_END 2000
#define MAGIC     0xA7
#define NALIEN    30      /* 3 rows x 10 */
#define NBOMB     3
#define SHIP_ROW  29
#define MIN_X     2
#define MAX_X     25

/* sound event bits of frame[8] */
enum { EV_FIRE = 0x100, EV_LOST = 0x200, EV_WARP = 0x400, EV_HIT = 0x1000,
       EV_WAVE = 0x2000, EV_BOMB = 0x4000, EV_CLEAR = 0x8000 };

/* Engine state: one byte (0..255) per index; numbers are little endian. */
enum {
    S_MAGIC, S_STATE, S_STAGE, S_LEVEL, S_SHIPS,
    S_SCORE = 5,        /* 3 bytes */
    S_HI = 8,           /* 3 bytes */
    S_SHIPX = 11, S_TIMER, S_TICK, S_SHOT, S_SHOTX, S_SHOTY,
    S_WAVEX,            /* column of the leftmost alien slot + 32 */
    S_WAVEDIR,          /* 0 right, 1 left */
    S_BOMBT,            /* frames until the next bomb */
    S_RNG = 19,         /* 4 bytes, LCG */
    S_CREDITS = 23, S_STARS, S_EXPX, S_EXPY, S_EXPT,
    S_BOMB = 32,        /* NBOMB x (active, column, row) */
    S_ALIEN = 48,       /* NALIEN alive flags */
    S_SIZE = 80
};

static uint8_t st[S_SIZE];
static jint fr[FRAME_LEN];
static int nfr, ev;

static const uint8_t stars[8][2] = {
    {3, 2}, {9, 13}, {15, 5}, {22, 20}, {26, 9}, {6, 24}, {18, 28}, {12, 17}
};

static int get24(int i) { return st[i] | (st[i + 1] << 8) | (st[i + 2] << 16); }

static void set24(int i, int v)
{
    if (v > 0xFFFFFF) v = 0xFFFFFF;
    st[i] = v & 255; st[i + 1] = (v >> 8) & 255; st[i + 2] = (v >> 16) & 255;
}

static int rnd(void)
{
    uint32_t r = 0;
    int i;
    for (i = 3; i >= 0; i--) r = (r << 8) | st[S_RNG + i];
    r = r * 1103515245u + 12345u;
    for (i = 0; i < 4; i++) st[S_RNG + i] = (r >> (8 * i)) & 255;
    return (int)((r >> 16) & 0x7FFF);
}

static int alien_col(int i) { return st[S_WAVEX] - 32 + 2 * (i % 10); }
static int alien_row(int i) { return 6 + 2 * (i / 10); }

static int aliens_left(void)
{
    int i, n = 0;
    for (i = 0; i < NALIEN; i++) n += st[S_ALIEN + i];
    return n;
}

static void clear_bombs(void) { memset(&st[S_BOMB], 0, NBOMB * 3); }

static void bomb_wait(int hard) { st[S_BOMBT] = (hard ? 35 : 50) - 4 + (rnd() & 7); }

static void new_wave(void)
{
    memset(&st[S_ALIEN], 1, NALIEN);
    st[S_WAVEX] = 32 + 4;
    st[S_WAVEDIR] = 0;
}

/* Ship back in the middle, no shot, no bombs. */
static void new_ship(int hard)
{
    st[S_SHIPX] = 13;
    st[S_SHOT] = 0;
    clear_bombs();
    bomb_wait(hard);
}

static void to_attract(void)
{
    st[S_STATE] = st[S_SHIPS] = st[S_SHOT] = st[S_EXPT] = 0;
    clear_bombs();
    if (aliens_left() == 0) new_wave();
}

static void engine_init(void)
{
    int hi = get24(S_HI);       /* the high score survives re-initialisation */
    memset(st, 0, sizeof st);
    st[S_MAGIC] = MAGIC;
    st[S_STAGE] = 1;
    st[S_RNG] = 0x5E;
    set24(S_HI, hi);
    to_attract();       /* also brings in a wave */
}

static void next_stage(int hard)
{
    if (st[S_STAGE] < 7) {
        st[S_STAGE]++;
    } else {            /* after stage 7: next level, stage 1 */
        st[S_STAGE] = 1;
        if (st[S_LEVEL] < 15) st[S_LEVEL]++;
    }
    new_wave();
    new_ship(hard);     /* the ship starts each stage in the middle */
    st[S_STATE] = 1;
    ev |= EV_WAVE;
}

static void explode(int col, int row)
{
    st[S_EXPX] = col; st[S_EXPY] = row; st[S_EXPT] = 10;
}

/* Marches the wave one column, reversing at the edges of the living aliens. */
static void march(void)
{
    int i, lo = 10, hi = -1, off = st[S_WAVEX] - 32, d = st[S_WAVEDIR] ? -1 : 1;
    for (i = 0; i < NALIEN; i++) {
        if (!st[S_ALIEN + i]) continue;
        if (i % 10 < lo) lo = i % 10;
        if (i % 10 > hi) hi = i % 10;
    }
    if (hi < 0) return;
    if (off + d + 2 * lo < MIN_X || off + d + 2 * hi > MAX_X) st[S_WAVEDIR] ^= 1;
    else st[S_WAVEX] = off + d + 32;
}

/* The lowest alien of the column nearest to the ship drops a bomb. */
static void drop_bomb(void)
{
    int i, b, best = -1, bestd = 99;
    for (b = 0; b < NBOMB && st[S_BOMB + 3 * b]; b++) {}
    if (b == NBOMB) return;
    for (i = NALIEN - 1; i >= 0; i--) {     /* bottom row first */
        int d = alien_col(i) - st[S_SHIPX];
        if (d < 0) d = -d;
        if (st[S_ALIEN + i] && d < bestd) { best = i; bestd = d; }
    }
    if (best < 0) return;
    st[S_BOMB + 3 * b] = 1;
    st[S_BOMB + 3 * b + 1] = alien_col(best);
    st[S_BOMB + 3 * b + 2] = alien_row(best) + 1;
    ev |= EV_BOMB;
}

static void move_bombs(int hard)
{
    int b;
    for (b = 0; b < NBOMB; b++) {
        uint8_t *p = &st[S_BOMB + 3 * b];
        if (!p[0]) continue;
        if (hard || (st[S_TICK] & 1) == 0) p[2]++;
        if (p[2] > SHIP_ROW) {
            p[0] = 0;
        } else if (p[2] == SHIP_ROW && p[1] == st[S_SHIPX] && st[S_STATE] == 1) {
            p[0] = 0;
            st[S_STATE] = 2;
            st[S_TIMER] = 60;
            st[S_SHOT] = 0;
            explode(st[S_SHIPX], SHIP_ROW);
            ev |= EV_LOST;
        }
    }
}

/* The shot climbs 2 rows; it hits an alien within one column of it. */
static void move_shot(void)
{
    int i, r, d, y = st[S_SHOTY];
    if (!st[S_SHOT]) return;
    for (r = y - 1; r >= y - 2; r--) {
        for (i = 0; i < NALIEN; i++) {
            d = alien_col(i) - st[S_SHOTX];
            if (!st[S_ALIEN + i] || alien_row(i) != r || d < -1 || d > 1) continue;
            st[S_ALIEN + i] = 0;
            st[S_SHOT] = 0;
            set24(S_SCORE, get24(S_SCORE) + 100);
            if (get24(S_SCORE) > get24(S_HI)) set24(S_HI, get24(S_SCORE));
            explode(alien_col(i), r);
            ev |= EV_HIT;
            return;
        }
    }
    if (y < 2) st[S_SHOT] = 0;
    else st[S_SHOTY] = y - 2;
}

/* One frame of play (state 1) or warp (state 7). */
static void play(int move, int fire, int warp, int hard)
{
    if (st[S_STATE] == 7) {
        if (--st[S_TIMER] == 0) st[S_STATE] = 1;
    } else if (warp) {
        st[S_STATE] = 7;
        st[S_TIMER] = 30;
        st[S_SHIPX] = MIN_X + (st[S_SHIPX] - MIN_X + 12) % (MAX_X - MIN_X + 1);
        ev |= EV_WARP;
    }
    if ((st[S_TICK] & 1) == 0) {
        if (move == 1 && st[S_SHIPX] > MIN_X) st[S_SHIPX]--;
        if (move == 2 && st[S_SHIPX] < MAX_X) st[S_SHIPX]++;
    }
    move_shot();
    if (fire && !st[S_SHOT]) {
        st[S_SHOT] = 1;
        st[S_SHOTX] = st[S_SHIPX];
        st[S_SHOTY] = SHIP_ROW - 1;
        ev |= EV_FIRE;
    }
    if (aliens_left() == 0) {
        st[S_STATE] = 6;
        st[S_TIMER] = 60;
        st[S_SHOT] = 0;
        clear_bombs();
        ev |= EV_CLEAR;
        return;
    }
    if (st[S_BOMBT] > 0) st[S_BOMBT]--;
    if (st[S_BOMBT] == 0) { drop_bomb(); bomb_wait(hard); }
    move_bombs(hard);
}

static void tick(int move, int fire, int warp, int hard)
{
    st[S_TICK]++;
    if ((st[S_TICK] & 7) == 0) st[S_STARS] = (st[S_STARS] + 1) & 31;
    if (st[S_EXPT] > 0) st[S_EXPT]--;
    if ((st[S_TICK] & 3) == 0) march();
    switch (st[S_STATE]) {
    case 1: case 7: play(move, fire, warp, hard); break;
    case 2:
        move_bombs(hard);
        if (--st[S_TIMER] != 0) break;
        if (st[S_SHIPS] > 1) st[S_SHIPS]--;
        if (st[S_SHIPS] <= 1) {
            st[S_SHIPS] = 1;
            st[S_STATE] = 4;
            clear_bombs();
        } else {
            st[S_STATE] = 1;
            new_ship(hard);
        }
        break;
    case 6: if (--st[S_TIMER] == 0) next_stage(hard); break;
    }
}

static void put(int col, int row, int tile)
{
    if (col < 0 || col > 27 || row < 0 || row > 31 || nfr + 3 > FRAME_END - 2) return;
    fr[nfr++] = col; fr[nfr++] = row; fr[nfr++] = tile;
}

static void put_number(int right_col, int row, int v)
{
    do put(right_col--, row, 32 + v % 10); while ((v /= 10) > 0);
}

static void put_text(int col, int row, const char *s)
{
    for (; *s; s++, col++)
        if (*s >= 'A' && *s <= 'Z') put(col, row, *s - 'A' + 1);
}

static void render(void)
{
    int i, s = st[S_STATE], anim = (st[S_TICK] >> 4) & 1;
    memset(fr, 0, sizeof fr);
    fr[2] = s; fr[3] = (st[S_LEVEL] << 4) | st[S_STAGE]; fr[4] = st[S_SHIPS];
    fr[5] = s ? NBOMB : 0; fr[6] = get24(S_SCORE); fr[7] = get24(S_HI); fr[8] = ev;
    nfr = 9;
    for (i = 0; i < 8; i++) put(stars[i][0], (stars[i][1] + st[S_STARS]) & 31, 33);
    for (i = 0; i < NALIEN; i++)
        if (st[S_ALIEN + i]) put(alien_col(i), alien_row(i), (i < 10 ? 6 : 4) + anim);
    if (s == 1 || s == 6) put(st[S_SHIPX], SHIP_ROW, 1);
    if (s == 7) put(st[S_SHIPX], SHIP_ROW, 2);
    if (st[S_SHOT]) put(st[S_SHOTX], st[S_SHOTY], 21);
    for (i = 0; i < NBOMB; i++)
        if (st[S_BOMB + 3 * i]) put(st[S_BOMB + 3 * i + 1], st[S_BOMB + 3 * i + 2], 22);
    if (st[S_EXPT]) put(st[S_EXPX], st[S_EXPY], 23);
    fr[nfr++] = -1;

    put_number(8, 0, get24(S_SCORE));
    put_number(20, 0, get24(S_HI));
    if (s == 4) put_text(9, 15, "GAME OVER");
    if (s == 0 || s == 6) {     /* attract: chosen stage; stage clear: the next one */
        put_text(10, 15, "STAGE");
        put(16, 15, 32 + (s == 6 ? st[S_STAGE] % 7 + 1 : st[S_STAGE]));
    }
    for (i = 0; s != 0 && i < st[S_SHIPS] - 1 && i < 12; i++) put(1 + i, 31, 27);
    fr[nfr++] = -2;
}

static void engine_restore(const jint *v, int n)
{
    int i;
    if (n < S_SIZE || (v[S_MAGIC] & 255) != MAGIC) { engine_init(); return; }
    for (i = 0; i < S_SIZE; i++) st[i] = v[i] & 255;
    if (st[S_STATE] == 3 || st[S_STATE] == 5 || st[S_STATE] > 7) st[S_STATE] = 0;
    if (st[S_STAGE] < 1 || st[S_STAGE] > 7) st[S_STAGE] = 1;
    if (st[S_LEVEL] > 15) st[S_LEVEL] = 15;
    if (st[S_SHIPX] < MIN_X || st[S_SHIPX] > MAX_X) st[S_SHIPX] = 13;
}

/* One ElR call: coin, action, then one tick (or the state dump for action 6). */
static void engine_run(int slot, int move, int fire, int warp, int action, int arg, int hard)
{
    int i, s;
    if (st[S_MAGIC] != MAGIC) engine_init();
    ev = 0;
    if (slot == 1 && st[S_CREDITS] < 255) st[S_CREDITS]++;
    s = st[S_STATE];
    switch (action) {
    case 1: to_attract(); break;
    case 2:     /* start a game */
        st[S_STATE] = st[S_STAGE] = 1;
        st[S_SHIPS] = 4;
        st[S_LEVEL] = st[S_EXPT] = 0;
        set24(S_SCORE, 0);
        new_wave();
        new_ship(hard);
        ev |= EV_WAVE;
        break;
    case 4: if (s == 0) st[S_STAGE] = (arg >= 1 && arg <= 7) ? arg : 1; break;
    case 5:
        st[S_SHIPS] = arg < 0 ? 0 : arg > 255 ? 255 : arg;
        if ((s == 4 || s == 2) && arg > 1) {
            st[S_STATE] = 1;
            st[S_EXPT] = 0;
            new_ship(hard);
        }
        break;
    case 6:
        memset(fr, 0, sizeof fr);
        for (i = 0; i < S_SIZE; i++) fr[i] = st[i];
        return;
    case 7:
        if (s == 6) next_stage(hard);
        else if (s == 7) st[S_STATE] = 1;
        else if (s == 2 || (s == 4 && st[S_SHIPS] > 1)) {
            st[S_STATE] = 1;
            new_ship(hard);
        }
        break;
    case 8: if (s == 6) next_stage(hard); break;
    }
    tick(move, fire, warp, hard);
    render();
}

JNIEXPORT jint JNICALL
Java_com_melnedor_retro_1pleiades_1arcade_1game_GStates_ElI(JNIEnv *env, jobject obj)
{
    (void)env; (void)obj;
    engine_init();
    return 0;
}

JNIEXPORT jintArray JNICALL
Java_com_melnedor_retro_1pleiades_1arcade_1game_GStates_ElR(JNIEnv *env, jobject obj,
        jint slot, jint mode, jint arg0, jint arg1, jint arg2,
        jint action, jint actionArg, jint difficulty)
{
    jintArray out;
    (void)obj; (void)mode;
    engine_run(slot, arg0, arg1, arg2, action, actionArg, difficulty != 0);
    out = (*env)->NewIntArray(env, FRAME_LEN);
    if (out != NULL) (*env)->SetIntArrayRegion(env, out, 0, FRAME_LEN, fr);
    return out;
}

JNIEXPORT void JNICALL
Java_com_melnedor_retro_1pleiades_1arcade_1game_GStates_ElS(JNIEnv *env, jobject obj)
{
    (void)env; (void)obj;
    if (st[S_MAGIC] != MAGIC) engine_init();
    to_attract();
}

JNIEXPORT void JNICALL
Java_com_melnedor_retro_1pleiades_1arcade_1game_GStates_SGDl(JNIEnv *env, jobject obj,
        jintArray levelData)
{
    jint buf[S_SIZE];
    jsize n;
    (void)obj;
    if (levelData == NULL) return;
    n = (*env)->GetArrayLength(env, levelData);
    if (n > S_SIZE) n = S_SIZE;
    (*env)->GetIntArrayRegion(env, levelData, 0, n, buf);
    engine_restore(buf, n);
}

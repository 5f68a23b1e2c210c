#!/usr/bin/env python3
"""Writes the smallest data files and placeholder images (plain shapes; the buttons' words set in a font of the machine) that
the game's readers load, into src/main/assets/bin (run: /usr/bin/python3 tools/gen_data.py, with Debian's python3-pil and
fonts-wqy-microhei; the output is committed; bin/yc.png is not written here).
Binary files are big-endian, read with java.io.DataInputStream by the classes named at each section."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'bin')


class W(bytearray):
    def b(self, *v): self.extend(struct.pack('>%db' % len(v), *v)); return self
    def s(self, *v): self.extend(struct.pack('>%dh' % len(v), *v)); return self
    def i(self, *v): self.extend(struct.pack('>%di' % len(v), *v)); return self
    def utf(self, *t):  # text without NUL or non-BMP characters: modified UTF-8 is plain UTF-8
        for x in t:
            e = x.encode('utf-8'); self.s(len(e)); self.extend(e)
        return self
    def add(self, d): self.extend(d); return self


def save(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(bytes(data))


def png(w, h, pal, pix=None):
    """Palette PNG of 1, 2, 4 or 8 bits a pixel, as few as pal needs; pal: (r,g,b,a) colours; pix(x, y) -> colour index
    (default 0)."""
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    depth = next(d for d in (1, 2, 4, 8) if len(pal) <= 1 << d)
    per = 8 // depth
    rows = bytearray()
    for y in range(h):
        v = [pix(x, y) if pix else 0 for x in range(w)] + [0] * per
        rows.append(0)
        rows.extend(sum(v[x + k] << (8 - depth * (k + 1)) for k in range(per)) for x in range(0, w, per))
    d = chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, depth, 3, 0, 0, 0)) + chunk(b'PLTE', bytes(c for p in pal for c in p[:3]))
    if any(p[3] < 255 for p in pal):
        d += chunk(b'tRNS', bytes(p[3] for p in pal))
    return b'\x89PNG\r\n\x1a\n' + d + chunk(b'IDAT', zlib.compress(bytes(rows), 9)) + chunk(b'IEND', b'')


def word(text, size):
    """The pixels {(x, y)} and size of text set in a font this machine has: Debian's fonts-wqy-microhei, read by
    python3-pil (run this file with Debian's /usr/bin/python3)."""
    from PIL import ImageFont
    mask = ImageFont.truetype('/usr/share/fonts/truetype/wqy/wqy-microhei.ttc', size).getmask(text)
    w, h = mask.size
    return {(x, y) for y in range(h) for x in range(w) if mask.getpixel((x, y)) > 127}, w, h


INK = (250, 245, 230, 255)  # the words on the buttons


def badge(w, h, colour, text):
    """One solid shape, a rounded box filling w x h on a clear ground, with text centred on it in INK."""
    r = min(w, h) // 4
    ink_at, tw, th = word(text, 24)
    ox, oy = (w - tw) // 2, (h - th) // 2

    def pix(x, y):
        if (x - ox, y - oy) in ink_at:
            return 2
        dx, dy = max(r - x, x - (w - 1 - r), 0), max(r - y, y - (h - 1 - r), 0)
        return 1 if dx * dx + dy * dy <= r * r else 0
    return png(w, h, [(0, 0, 0, 0), colour, INK], pix)


def sprite(mods, pal, w, h, pix=None):
    """Image record (PaletteSprite.load): own module rects (x,y,w,h), one palette that is patched into the PLTE."""
    img, plte = png(w, h, pal, pix), bytes(c for p in pal for c in p[:3])
    r = W().b(0).s(len(mods))
    for m in mods: r.s(m[2], m[3])
    for m in mods: r.s(m[0], m[1])
    return r.b(1).s(len(plte)).add(plte).i(len(img)).add(img)


def anim(ids, refs, frames, actions, boxa=(0, 0, 0, 0), boxb=(0, 0, 0, 0), attr=(0,) * 5, hit={}, ticks=1):
    """Animation record (LevelData.load = RenderContext.readFrom). refs: (image id, module); frames: [(ref, dx, dy)];
    actions: frame index per action, shown `ticks` ticks; hit: {action: frame command} for the actions shown 2 ticks, the
    second carrying the command (3: the hit frame that Hero.performAttack / Enemy.attackNearby / CombatUnit.tryAttack wait
    for: updateCommand() is true for commands 1-7, 3 moves 0 px; 7 << 12 | g: the skill frame on which Hero spawns part
    group g, FollowerUnit.spawnGroup, g = LevelData.getFrameDuration); one box and attr row for all."""
    r = W().s(len(ids), *ids).s(*[0] * len(ids)).b(*[0] * len(ids))
    r.s(len(refs)).i(*[(a << 16) | m for a, m in refs])
    starts = [0]
    for f in frames: starts.append(starts[-1] + len(f))
    r.s(len(frames)).b(*[0] * 2 * len(frames)).b(*[len(f) for f in frames]).s(*starts).s(starts[-1])
    for f in frames:
        for ref, x, y in f: r.i(ref << 18 | (x & 0x1ff) << 9 | (y & 0x1ff))
    keys = [(f, hit.get(a)) for a, f in enumerate(actions)]
    seq = list(dict.fromkeys(keys))
    slots = [[f | 1 << 10, 0, f | 1 << 10, c] if c is not None else [f | 1 << 10, 0] * ticks for f, c in seq]
    at = [0]
    for s in slots: at.append(at[-1] + len(s))
    r.s(len(actions)).b(*[0] * len(actions)).b(*[len(slots[seq.index(k)]) // 2 for k in keys])
    r.s(*[at[seq.index(k)] for k in keys], at[-1]).s(at[-1] // 2)
    for s in slots: r.s(*s)
    return r.s(1, 1, *boxa, *boxb).s(1).b(*attr)


def pack(contexts, images):
    """Pack file (RenderContext.loadAll, Game.loadResources): counts, then each table's offsets and records."""
    r = W().s(len(contexts), len(images))
    for tab in (contexts, images):
        off = [0]
        for c in tab: off.append(off[-1] + len(c))
        r.i(*off)
        for c in tab: r.add(c)
    return r


# ---- animation.bin (also the menu pack, context 0): every context draws a body (image 0) and a weapon (image 1) ----
BODY, WEAPON = (90, 110, 160, 255), (200, 200, 210, 255)
ANIM_IMAGES = [sprite([(0, 0, 40, 64)], [BODY], 40, 64), sprite([(0, 0, 16, 48)], [WEAPON], 16, 48)]
CONTEXTS, ACTIONS = 90, 80  # ids up to 83 are used (hero 0/49, aura 62, companion 83); effect action 66, drops 70+icon
body = anim([0, 1], [(0, 0), (1, 0)], [[(0, -20, -64), (1, 10, -56)]], [0] * ACTIONS,
            (-20, -64, 20, 0), (0, -56, 56, -16), (4, 40, 0, 64, 0), {a: 3 << 12 for a in range(ACTIONS)})  # attr 0: walk speed (Actor.getActionSpeed)
# context 84: drops (Chaser2/Missile) and the breakable Tower, no hit frames; FloatText draws a picked-up coin's slot 2;
# box 1 is where the hero picks a drop up
drop = anim([0, 1], [(1, 0)], [[(0, -8, -48)]], [0] * ACTIONS, (-24, -40, 24, 24), ticks=3)
# the hero (contexts 0/49): the getting up after a blow (states 19, 17: Hero.performAttack) does not strike; the FIRE
# combo's last step (7) knocks the foe down (the hit frame's low bits + 12: state 17, Enemy.runState), and it strikes back
# as it gets up (state 15); the skill states 21-44 (Hero.useSkillSlot) spawn part group 1
strikes = {a: 3 << 12 | (5 if a == 7 else 0) for a in range(ACTIONS) if a not in (17, 19)}
strikes |= {a: 7 << 12 | 1 for a in range(21, 45)}
hero = anim([0, 1], [(0, 0), (1, 0)], [[(0, -20, -64), (1, 10, -56)]], [0] * ACTIONS, (-20, -64, 20, 0), (0, -56, 56, -16),
            (4, 40, 0, 64, 0), strikes)
# context 85: the boss (Enemy). It does not strike while it stands or walks (states 0 and 1); it strikes as it runs at the
# hero (state 2) and in its other attack states (Enemy.attackNearby), and its blow lands in front of its body box, so the
# sweep, which meets every actor flagged 256/512, never meets itself
foe = anim([0, 1], [(0, 0), (1, 0)], [[(0, -20, -64), (1, 10, -56)]], [0] * ACTIONS, (-20, -64, 20, 0), (24, -56, 72, -16),
           (4, 40, 0, 64, 0), {a: 3 << 12 for a in range(2, ACTIONS)})
save('ani/animation.bin', pack([hero] + [body] * 48 + [hero] + [body] * 34 + [drop, foe] + [body] * (CONTEXTS - 86), ANIM_IMAGES))
for n, rec in enumerate(ANIM_IMAGES):  # lazy mode (Actor.loadAnimFile): one image record per file
    save('ani/Animation/%d.am' % n, rec)

# ---- uiform.bin (TileMap2): groups of cells; 18 shorts per cell, rect at [9..12] stored as screen - (280, 80) ----
MENU, DLG, FULL = (430, 30, 360, 390), (160, 100, 480, 280), (0, 0, 800, 480)
LEFT, RIGHT = (0, 60, 385, 420), (390, 60, 410, 420)
GROUPS = {4: (6, (100, 100, 280, 340)), 5: (2, (100, 20, 600, 70)), 6: (8, (400, 100, 300, 340)), 8: (7, DLG),
          10: (7, DLG), 12: (2, (0, 0, 200, 40)), 13: (15, (0, 0, 800, 60)), 14: (13, (500, 290, 300, 190)),
          15: (10, (200, 120, 400, 240)), 16: (6, MENU), 17: (5, MENU), 18: (6, MENU), 19: (7, DLG), 20: (4, DLG),
          28: (23, FULL), 29: (35, FULL), 30: (11, (0, 0, 800, 56)), 31: (12, LEFT), 32: (22, RIGHT), 33: (19, LEFT),
          34: (32, RIGHT), 35: (20, LEFT), 36: (12, RIGHT), 37: (20, LEFT), 38: (6, RIGHT), 39: (9, (0, 60, 800, 420)),
          40: (20, LEFT), 41: (7, RIGHT), 42: (37, FULL), 43: (15, FULL)}


def grid(x, y, cols, rows, w, h, px, py):
    return [(x + c * px, y + r * py, w, h) for r in range(rows) for c in range(cols)]


# fixed cells: the bag grid (5x3, rows 70 apart) with its drag area 27 and scroll bar 28, and the trade grid (3x3, rows 74)
FIXED = {34: dict(zip(range(6, 21), grid(400, 100, 5, 3, 64, 64, 70, 70)))
         | {2: (400, 64, 80, 32), 3: (490, 64, 80, 32), 27: (400, 100, 350, 210), 28: (755, 100, 30, 210)},
         42: dict(zip(range(11, 20), grid(40, 80, 3, 3, 64, 64, 74, 74))) | {32: (40, 80, 222, 222), 33: (270, 80, 24, 222)}}
AUTO_AREA = {34: (390, 315, 410, 165), 42: (310, 10, 480, 460)}
AREAS = {(34, 27), (34, 28), (42, 32), (42, 33)}  # drawn over the grid: no label
WRAPPED = {(8, 6), (10, 6), (18, 5), (19, 5), (19, 6), (29, 16), (34, 25), (34, 26), (36, 5), (36, 6), (38, 3), (38, 4),
           (41, 3), (41, 4), (42, 26), (42, 29)}


def layout(g):
    n, region = GROUPS.get(g, (2, (0, 0, 100, 40)))
    rects = {0: region, 1: region}  # cells 0/1: panel background (cell 1's width sets the slide distance)
    rects.update(FIXED.get(g, {}))
    rest = [c for c in range(n) if c not in rects]
    if rest:
        x, y, w, h = AUTO_AREA.get(g, region)
        cols = max(1, min(len(rest), round((len(rest) * w / h) ** 0.5)))
        rows = -(-len(rest) // cols)
        cw, ch = w // cols, h // rows
        for k, c in enumerate(rest):
            rects[c] = (x + k % cols * cw + 3, y + k // cols * ch + 3, cw - 6, ch - 6)
    return [rects[c] for c in range(n)]


forms = {g: layout(g) for g in range(44)}
assert all(w <= 512 and h <= 480 for g in forms for c, (x, y, w, h) in enumerate(forms[g]) if c > 1)
sizes = sorted({r[2:] for g in forms for c, r in enumerate(forms[g]) if c > 1 and (g, c) not in AREAS})
# the buttons that show by their box alone get a word on it (the code draws none): the words of the code where it has them
SHOP, GIFTS = ['vip超值大礼包', '银两礼包', '快速升级', '横兵出世', '双倍攻击', '修为命格', '潜力激活'], ['正版礼包', '黄金礼包', '白金礼包', '钻石礼包', '王者礼包']
WORDS = {(8, 3): '存档', (8, 4): '取消', (8, 5): '关闭', (10, 3): '取消', (10, 4): '确定', (10, 5): '返回', (13, 2): '菜单',
         (13, 3): '同伴', (13, 5): '商城', (13, 12): '任务', (14, 2): '攻击', (14, 3): '上', (14, 4): '左', (14, 5): '技能1',
         (14, 6): '技能2', (14, 7): '技能3', (14, 8): '下', (14, 9): '右', (15, 3): '切换', (15, 4): '快捷1', (15, 5): '快捷2',
         (15, 6): '快捷3', (16, 3): '开', (16, 4): '关', (16, 5): '返回', (17, 4): '返回', (18, 3): '确定', (18, 4): '取消',
         (19, 3): '确定', (19, 4): '取消', (20, 2): '激活', (20, 3): '返回', (28, 4): '礼包', (28, 5): '商店', (28, 6): '关闭',
         (29, 3): '道具', (29, 5): '商店', (29, 6): '关闭', (29, 29): '领取', (30, 4): '属性', (30, 5): '背包', (30, 6): '技能',
         (30, 7): '成就', (30, 8): '系统', (30, 9): '关闭', (32, 14): '确定', (32, 15): '重置', (33, 11): '武器', (33, 12): '衣服',
         (33, 13): '玉佩', (33, 14): '护腕', (34, 2): '装备', (34, 3): '道具', (34, 21): '装备', (34, 30): '使用', (36, 10): '加点',
         (36, 11): '装备', (37, 10): '上一页', (37, 11): '下一页', (39, 3): '返回', (39, 5): '开', (39, 6): '关', (39, 7): '帮助',
         (39, 8): '主菜单', (40, 10): '上一页', (40, 11): '下一页', (41, 6): '关闭', (42, 7): '买入', (42, 8): '卖出', (42, 9): '装备',
         (42, 10): '道具', (42, 30): '购买', (42, 35): '出售', (42, 36): '返回', (43, 6): '关闭', (43, 9): '召唤', (43, 13): '花晓霜',
         (43, 14): '袁若男'} | {(28, 7 + n): t for n, t in enumerate(SHOP)} | {(29, 7 + n): t for n, t in enumerate(GIFTS)} \
        | {(32, 8 + n): t for n, t in enumerate(['真元', '灵力', '气力', '体质', '灵犀', '身法'])} | {(35, 11 + n): '技能%d' % (n + 1) for n in range(8)}
WORDED = sorted(WORDS)
form = W().s(0).s(len(forms))
for g in range(44):
    form.s(len(forms[g]))
    for c, (x, y, w, h) in enumerate(forms[g]):
        k = sizes.index((w, h)) if c > 1 and (g, c) not in AREAS else -1
        lab, hi = (2 * k + 1, 2 * k + 2) if k >= 0 else (-1, -1)  # label box, highlight box (uires actions)
        if (g, c) in WORDS:
            lab = 2 * len(sizes) + 1 + WORDED.index((g, c))  # the label box with its word
        form.s(0, 0, 0, lab, 0, 0, 0, 0, 0, x - 280, y - 80, w, h, 0, 1 if (g, c) in WRAPPED else 2, 0, hi, 0)
save('ani/uiform.bin', form)

# ---- uires.bin (TileMap2.initCursors, context 0): action 0 blank, then per cell size a label box and a highlight box, then
# per worded button its label box with the word (image 2: the words one under another) ----
mods = [(0, 0, w, h) for w, h in sizes]
inked, words, top = set(), [], 0
for g, c in WORDED:
    w, h = forms[g][c][2:]
    pixels, tw, th = word(WORDS[g, c], min(22, (w - 8) // len(WORDS[g, c]), h - 8))
    inked |= {(x, y + top) for x, y in pixels}
    words.append((0, top, tw, th))
    top += th
ui_images = [sprite(mods, [(120, 150, 200, 96)], 512, 480), sprite(mods, [(255, 220, 80, 140)], 512, 480),
             sprite(words, [(0, 0, 0, 0), INK], max(m[2] for m in words), top, lambda x, y: (x, y) in inked)]
refs = [(a, m) for m in range(len(sizes)) for a in (0, 1)] + [(2, n) for n in range(len(words))]
frames = [[]] + [[(k, -sizes[k // 2][0] // 2, -sizes[k // 2][1] // 2)] for k in range(2 * len(sizes))]
for n, (g, c) in enumerate(WORDED):
    k = sizes.index(tuple(forms[g][c][2:]))
    dy = sizes[k][1] // 2 - words[n][3] - 4 if g == 13 else -words[n][3] // 2  # the HP and MP bars cover the HUD row's top
    frames.append([(2 * k, -sizes[k][0] // 2, -sizes[k][1] // 2), (2 * len(sizes) + n, -words[n][2] // 2, dy)])
save('ani/uires.bin', pack([anim([0, 1, 2], refs, frames, list(range(len(frames))))], ui_images))

# ---- gameData.bin (DataTables.loadData) ----
STATS = ['生命值', '生命值', '魔法值', '魔法值', '攻击力', '防御力', '暴击率', '回避值', '幸运值', '攻击加成', '防御力加成', '升级经验']


def vec(**kv):  # 12-stat vector ("stats": byte n >= 12, n shorts)
    v = [0] * 12
    for k, x in kv.items(): v[int(k[1:])] = x
    return W().b(12).s(*v)


gd = W().b(0).i(0).b(1).b(len(STATS)).utf(*STATS).b(0).b(0).b(0)  # offsets (ignored), version, stat labels, no tags/notes/regions
gd.b(25)  # skill levels: skill i (base 3i) levels 1..3, plus one spare; [6] point cost, [8] power, [9] MP cost
for n in range(25):
    lv = n % 3 + 1
    gd.utf('技能%d' % (n // 3 + 1), '伤害Y%，消耗法力X', '第%d重' % lv)
    gd.s(1, 0, lv, 0, 0, 0, 1, 0, 40 * lv, 10 * lv, 0, 0).b(0).add(vec(s4=20 * lv, s9=100 + 10 * lv)).b(0)
gd.b(48)  # equipment (type 1): ids up to 47 are granted by the mall; slot 0 weapon, 1 armour, 2 bracer, 4 charm
for n in range(48):
    step = (0, 1, 2, 4)[n % 4]
    gd.utf(('铁刀', '布衣', '护腕', '玉佩')[n % 4] + str(n), '普通装备', '1000' if step == 0 else '')  # detail: weapon style*1000
    gd.s(1 + n % 4, 100 + 10 * n, 1 + 2 * n, step, 0, 0, 100, 0, 0).b(0)  # level needed: 1 + 2 * id
    gd.add(vec(s4=10) if step == 0 else vec(s5=5) if step == 1 else vec(s1=50) if step == 2 else vec(s8=1))
gd.b(24)  # tools (type 0): 0-2 HP potions, 3-5 MP potions, 6-22 materials, 23 silver (the mall's money item)
for n in range(24):
    name, kind, icon, v = (('小还丹', '大还丹', '千年王参')[n], 0, 5, vec(s0=100 * (n + 1))) if n < 3 else \
        (('回气散', '凝神丹', '九叶灵芝')[n - 3], 0, 6, vec(s2=50 * (n - 2))) if n < 6 else \
        ('材料%d' % n, 4, 7, vec()) if n < 23 else ('银两', 1, 8, vec())
    gd.utf(name, '道具', '').s(icon, 20, 1, kind, 0, 0, 99, 0).add(v).b(0)
gd.b(1).utf('侠客').s(0).s(8)  # one hero class: no attrs, 8 pairs (skill base index, 0)
for n in range(8): gd.s(3 * n, 0)
gd.b(5)  # growth curves (v = c0*L^3/100 + c1*L^2/100 + c2*L/100 + c3/100): 0 hero, 1 monster, 2/3 companions, 4 the boss
for n, name in enumerate(('侠客', '怪物', '花晓霜', '袁若男', '山贼头目')):
    hp, atk, hit = (1000, 4000, 8000) if n == 1 else (30000, 2000, 500) if n == 4 else (2000, 1000, 500)  # stat 7: a
    # monster hits when rollPercent(its - hero.stats[41])
    curve = [(0, 0, hp, 10000), (0, 0, hp, 10000), (0, 0, 500, 5000), (0, 0, 500, 5000), (0, 0, 300 if n != 1 else 150, atk),
             (0, 0, 100, 500), (0, 0, 0, 500), (0, 0, 0, hit), (0, 0, 0, 100), (0, 0, 0, 0), (0, 0, 0, 0), (0, 1000, 5000, 10000)]
    gd.utf(name, '').s(*[0] * 15).s(12)
    for c in curve: gd.s(*c)
    gd.s(0, 0, 0, 0, 0).s(0).b(0)
gd.b(1).utf('杂货铺', '').s(1, 0).s(0).s(4, 0, 1, 2, 3).s(6, 0, 1, 2, 3, 4, 5)  # one shop: equipment 0-3, tools 0-5
gd.b(1).utf('任务', '').s(*[0] * 16).b(0).add(vec())  # one quest record
save('ani/gameData.bin', gd)

# ---- map.bin (TileMap.loadMap): one 30x12 map of 40px tiles; rows 0-5 wall (blocked), rows 6-11 floor ----
COLS, ROWS, ENTRIES = 30, 12, 325  # ENTRIES = Game.entryCount: image slots; only slot 0 has data, the others are empty
rec = W().s(COLS, ROWS).b(40, 40, 0, 0)
rec.b(*[0 if r < 6 else 1 for r in range(ROWS) for c in range(COLS)]).b(*[-1] * COLS * ROWS)
rec.b(*[1 if r < 6 else 0 for r in range(ROWS) for c in range(COLS)])
rec2 = W().s(20, ROWS).b(40, 40, 0, 0)  # map 1 (the second area): 20x12, rows 0-3 wall, a chequered floor below
rec2.b(*[0 if r < 4 else (r + c) % 2 for r in range(ROWS) for c in range(20)]).b(*[-1] * 20 * ROWS)
rec2.b(*[1 if r < 4 else 0 for r in range(ROWS) for c in range(20)])
ground = W().b(1).s(0).s(0).b(2).b(0, 0, 0, 1).b(2).b(0, 0, 1, 0)  # image 0; pairs (image, module); tiles (pair, transform)
objects = W().b(0).b(0).b(0)
tiles = sprite([(0, 0, 40, 40), (40, 0, 40, 40)], [(70, 60, 55, 255), (120, 110, 80, 255)], 80, 40, lambda x, y: x >= 40)
m = W().b(0).i(0).b(2).i(0, len(rec), len(rec) + len(rec2)).add(rec).add(rec2).b(1).i(0, len(ground)).add(ground).b(1).i(0, len(objects)).add(objects)
save('ani/map.bin', m.i(0, *[len(tiles)] * ENTRIES).add(tiles))

# ---- scenes.bin (Game.loadScene): class table (type, abilities, track flag per class id), then the scenes ----
CLASSES = 25  # the class ids of Game.newActor
HERO = [0] * 40  # class 0, actor id 0
HERO[2], HERO[8], HERO[9], HERO[35], HERO[29:35] = 256, 200, 300, 1, [1] * 6  # [2] 256: a target of the foes' blows


def scene(map_index, actors, anims=range(CONTEXTS), flags=0, tracks=()):
    """map (map.bin index), scene flags (TileMap.hasFlag), animations to load, actors (attrs rows; [14] the id of the arena
    (Stage) an actor belongs to, 0 none), cutscene tracks (id of the actor it moves, keys)"""
    r = W().s(map_index).i(flags).s(len(anims), *anims).s(len(actors))
    for a in actors: r.s(len(a), *a)
    r.s(len(tracks))
    for owner, keys in tracks: r.s(owner, len(keys)).add(keys)
    return r


def key(t, x, y, flags=0):
    """cutscene key (Actor.followTrack): time (3 frames a unit), action 0, no marker, x, y, flags (1 faces left, 2 hides,
    4 hides and stops, 8 ends the track)"""
    return W().s(t).b(0, -1).s(x, y).b(flags)


ENEMY = [0] * 57  # Enemy.init: [2] flags live|shown|foe (512: the hero's blows and Stage.checkCompletion count it), [5] -1 no
# talk, [6] animation 85, [21] -1 no patrol route, [37] chance per frame that it goes for its target in sight and strikes
# within 48 px (stats[28]: Enemy.runState, CombatUnit.runState), [45] growth curve, [46] level
ENEMY[0:3], ENEMY[5:7], ENEMY[8:10], ENEMY[21], ENEMY[37], ENEMY[45:47] = (1, 1, 536), (-1, 85), (150, 300), -1, 100, (4, 1)
# the ordinary monster (CombatUnit: its death gives experience, no level result): drops tool [47] at [48]%, [55] coins at [56]%
MONSTER = ENEMY[:]
MONSTER[0:2], MONSTER[6], MONSTER[8], MONSTER[45], MONSTER[47:49], MONSTER[55:57] = (2, 2), 1, 450, 1, (0, 100), (2, 100)
# the arena (Stage, id 4): [10..13] bounds: the hero walking in starts it and is then held in them (Game.walkArea), [16] 1 the
# view stays (Game.setMode 15); the boss belongs to it ([14]) and sleeps (1024) until it starts
STAGE = [4, 4, 0, 0, 0, -1, -1, 0, 840, 360, 640, 240, 1040, 480, 0, 0, 1] + [0] * 24
ENEMY[2], ENEMY[8], ENEMY[14] = ENEMY[2] | 1024, 880, 4
# the story text (ScrollCredits, id 5) of a new game: [15] 2 lines of string table [16] 1, with the pictures CG/[17..]
STORY = [24, 5, 0, 0, 0, -1, -1] + [0] * 8 + [2, 1, 0, 1]
# hidden drop templates, in both scenes: the drops and the shop's rewards are made from them (Chaser2.itemTemplateId 26: an
# item, class 21; Chaser2.coinTemplateId 27: coins, class 22, [16] amount)
ITEM, COIN = [21, 26] + [0] * 16, [22, 27] + [0] * 16
ITEM[6] = COIN[6] = 84
COIN[16] = 10
# breakable object (Tower): [15] HP, [16] debris part group, drops tool [17] at [18]%, no equipment [19], tool [21], coins [25]
TOWER = [3, 3, 280, 0, 0, 0, 84, 0, 120, 380] + [0] * 5 + [20, 0, 3, 100, -1, 0, -1, 0, 0, 0, 0, 0]
# world: [5] talk table (string.bin) or >= 0 "interacts", -1 none; [10..13] trigger bounds; [15] exit's target scene
NPC = [12, 10, 24, 0, 0, 0, 0, 0, 230, 440] + [0] * 10  # Marker: walking into it shows table 0
EXIT = [5, 11, 8, 0, 0, -1, -1, 0, 1180, 360, 1160, 240, 1200, 480, 0, 1] + [0] * 4  # StageState: to scene 1
HERO1 = HERO[:]  # where the hero arrives in scene 1
HERO1[8], HERO1[9] = 100, 320
SAVE = [11, 12, 24, 0, 0, 0, 0, 0, 400, 320] + [0] * 10  # Indicator: the save point (Game.startInteraction)
BACK = [5, 13, 8, 0, 0, -1, -1, 0, 20, 320, 0, 160, 40, 480, 0, 0] + [0] * 4  # StageState: back to scene 0
NPC_WALK = key(0, 430, 440, 1) + key(10, 230, 440, 1) + key(12, 230, 440, 9)  # a new game's cutscene: the NPC walks to its place
# scene 0's flag 8: in the arena the boss goes for the hero (Enemy.runState), not for the arena's nearest member flagged
# 256/512, which is itself
SCENES = [scene(0, [HERO, ENEMY, MONSTER, ITEM, COIN, NPC, EXIT, TOWER, STAGE, STORY], flags=8, tracks=[(10, NPC_WALK)]),
          scene(1, [HERO1, SAVE, BACK, ITEM, COIN])]
sc = W().s(CLASSES)
for _ in range(CLASSES): sc.b(0).i(0).b(0)
off = [0]
for x in SCENES: off.append(off[-1] + len(x))
sc.s(len(SCENES)).i(*off)
for x in SCENES: sc.add(x)
save('ani/scenes.bin', sc)

# ---- string.bin (Game.loadStrings): text tables, each a count and lines; 0 the NPC's talk, 1 the story text (no ASCII ',')
TALK = [['少侠留步！', '东边的出口通往野外，那里有存档点。'], ['江湖动荡，山贼占了东边的山口。', '少侠初出茅庐，踏上了行侠之路。']]
st = W().s(len(TALK))
for t in TALK: st.s(len(t)).utf(*t)
save('ani/string.bin', st)

# ---- flyer.bin (DataTables.load): part groups (rows: part id), parts (FollowerUnit.spawnGroup: [1] animation, [2] action,
# [3] damage added to the hero's attack, [6] frame when done (-1 vanish), [9..10] offset, [13] follow-up group), an empty
# table, patrol routes; the Tower's debris group 0 has no parts; the hero's skills spawn group 1: part 0 strikes on its hit
# frame in front of the hero (FollowerUnit.onHurt: the actors flagged 256/512 that its box meets)
TABLES = [[[], [[0]]], [[[0, 2, 0, 20, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0]]], [], []]
fl = W()
for table in TABLES:
    fl.s(len(table))
    for entry in table:
        fl.s(len(entry))
        for row in entry: fl.s(len(row), *row)
save('ani/flyer.bin', fl)

# ---- questvar.bin (Task.readTasks): one task ----
save('ani/questvar.bin', W().s(1).b(0, 0).utf('初入江湖', '击败山贼', '去野外击败山贼。', '你击败了山贼。')
     .b(1).s(9).b(0).s(100).b(1).s(10).b(0).s(100).b(1).s(0, 1).b(0))

# ---- font.bin (BitmapFont.loadFont, only if TextRenderer.useBitmapFont): size 12, one box glyph ----
save('font.bin', W().b(12).s(1, ord('?')).b(*[-1, -16] + [-128, 16] * 10 + [-1, -16]))

# ---- placeholder images: bin/<name>.png (GameUtil.loadImage, ImageHolder.create) ----
DARK, PANEL, BUTTON, PRESSED, TEXT = (40, 44, 60, 255), (70, 90, 130, 255), (70, 90, 130, 255), (110, 140, 200, 255), (240, 230, 200, 255)
IMAGES = {'mainmenu/mainmenu': (800, 480, DARK), 'mainmenu/title': (400, 100, (200, 160, 60, 255)),
          'mainmenu/man': (240, 400, (90, 120, 170, 255)), 'mainmenu/woman': (240, 400, (170, 90, 120, 255)),
          'moregame': (200, 59, BUTTON), 'help': (800, 480, (50, 70, 60, 255)), 'hasDone': (48, 24, (200, 40, 40, 255)),
          'hasEquip': (24, 24, (200, 40, 40, 255)),
          'buttonitem': (96, 32, BUTTON), 'buygame/buygame': (800, 480, DARK), 'itemback/itemBlock': (64, 64, (45, 50, 68, 255)),
          'numtime': (11 * 12, 16, TEXT), 'UI_shuzi': (66, 7, TEXT),
          'UI_shuzi_down': (66, 7, TEXT), 'UI_shuzi_n': (99, 12, TEXT), 'tishiwenzi': (64, 14 * 13, TEXT),
          'suzi': (130, 26, TEXT), 'tiao': (240, 32, PANEL), 'miss': (48, 16, TEXT), 'gift': (32, 32, (200, 160, 60, 255)),
          'gamecg/bg0': (800, 480, DARK), 'gamecg/bg1': (800, 480, (60, 40, 44, 255)), 'gamecg/bg3': (800, 480, (36, 56, 48, 255)),
          'gamecg/fudong0': (320, 64, (200, 160, 60, 255))}
for n in range(9): IMAGES['number/num%d' % n] = (17 * 12, 16, TEXT)  # 17 equal glyphs: 0-9 + - x / . % :
for name in ('num_peiyang', 'num_peiyangup', 'num_peiyangdown'): IMAGES[name] = (110, 14, TEXT)
for name in ('num_money2', 'num_pro', 'num_level', 'num_skilllev', 'num_pill', 'num_12', 'num_13'): IMAGES[name] = (100, 14, TEXT)
# siblings shown together or one after another differ in colour: item quality 0-4 (and the unused marks 5, 6), the rest
TIERS = [(150, 150, 150, 255), (60, 140, 70, 255), (60, 100, 190, 255), (130, 70, 170, 255), (200, 120, 40, 255),
         (190, 60, 60, 255), (210, 190, 60, 255)]
HUES = [PANEL, (130, 80, 60, 255), (70, 120, 90, 255), (120, 80, 140, 255), (90, 120, 170, 255), (170, 90, 120, 255)]
for n in range(5):
    IMAGES['lev/%d' % n], IMAGES['xlname/%d' % n] = (64, 24, TEXT), (96, 24, TEXT)
for n in range(8): IMAGES['skillname/%d' % n], IMAGES['flower/%d' % n] = (120, 24, TEXT), (16, 16, (230, 120, 160, 255))
for n in range(3): IMAGES['buygame/%d' % n] = (194, 296, HUES[n])
for n in range(1, 7): IMAGES['equip/%d' % n] = (16, 48, HUES[n - 1])  # weapon style icon, replaces animation image 1
for n in range(2): IMAGES['gamecg/zhuangshi%d' % n], IMAGES['CG/%d' % n] = (200, 120, HUES[n]), (480, 300, HUES[n])  # CG: the story's
for n in range(4): IMAGES['gamecg/role%d' % n] = (240, 360, HUES[n + 2])
for tip in ('0/tips0', '0/tips1', '1/tips0', '2/tips0', '2/tips1', '3/tips0', '4/tips0', '4/tips1'):
    IMAGES['gamecg/' + tip] = (480, 40, HUES[int(tip[-1])])
for name, (w, h, colour) in IMAGES.items():
    save(name + '.png', png(w, h, [colour]))
# an item's quality back is drawn 10 px up and left of its 64 px slot (MapOverlay): the shape fills the slot, not its neighbours
for n in range(5):
    save('itemback/%d.png' % n, png(84, 84, [(0, 0, 0, 0), TIERS[n]], lambda x, y: 10 <= x < 74 and 10 <= y < 74))
# the menu's buttons show by their image alone: each gets its word (MainMenu.menuLabels), the pressed one in another colour
for n, label in enumerate(['设置', '帮助', '开始游戏', '关于', '退出', '删除存档', '更多游戏']):
    save('mainmenu/y%d.png' % n, badge(200, 59, BUTTON, label))
    save('mainmenu/y%ds.png' % n, badge(200, 59, PRESSED, label))
# the trade screen's quality mark is drawn where the item name's last character starts: it keeps clear of that character
for n in range(7):
    save('itemback/z%d.png' % n, png(44, 20, [(0, 0, 0, 0), TIERS[n]], lambda x, y: x >= 24))

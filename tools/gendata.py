#!/usr/bin/env python3
"""Writes the plainest working data set under src/main/resources/res/.

Layouts are those the readers define: ImageLoader.readResource (packs), SpriteSheet (ani.bin),
Sprite (spt.bin, sptpngN.bin), TileMap (mapf.bin), GameScene.loadScene (scene.bin, scene2.bin),
ScriptRunner (s<mode><stage>.s2n) and DataLoader (*.dat). Art is one-colour PNGs, music is the
shortest MIDI file. Run from anywhere: python3 tools/gendata.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')


# ---------------------------------------------------------------- primitives

def s8(v):
    return struct.pack('>b', v)


def s16(v):
    return struct.pack('>h', v)


def s32(v):
    return struct.pack('>i', v)


def le16(v):
    return struct.pack('<h', v)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def pack(entries):
    """int32 LE N = entries + 1, N int32 LE offsets from the end of the table, then the data."""
    offsets, pos = [], 0
    for e in entries:
        offsets.append(pos)
        pos += len(e)
    offsets.append(pos)
    return struct.pack('<%di' % (len(offsets) + 1), len(offsets), *offsets) + b''.join(entries)


def png(w, h, rgb):
    """A w x h PNG of one colour (8-bit RGB)."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    row = b'\0' + bytes(rgb) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def colour(i):
    return ((i * 67) % 200 + 40, (i * 131) % 200 + 40, (i * 29) % 200 + 40)


# Standard MIDI file, format 0, one track holding only end-of-track.
MIDI = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- art and music

def art():
    # SplashScreen: 0 rating, 1 banner, 2 title, 3/4 stars, 5..10 faces, 11/12 icons, 13 logo
    sizes = [(60, 16), (240, 24), (240, 320), (12, 12), (12, 12)] + [(40, 40)] * 6 + [(24, 24)] * 2 + [(120, 60)]
    write('logoPng.bin', pack([png(w, h, colour(i)) for i, (w, h) in enumerate(sizes)]))
    # cg.bin: 0 emblem, 1 logo, 2 loading back, 3..7 ending, 8 title back
    cg = [(96, 96), (160, 60)] + [(240, 320)] * 7
    write('cg.bin', pack([png(w, h, colour(20 + i)) for i, (w, h) in enumerate(cg)]))
    # tile atlases of 16 x 16 px: one tile each (tile 0)
    write('tilepngf.bin', pack([png(16, 16, colour(40 + i)) for i in range(8)]))
    # background sky and ground strip of types 1 and 2; entry 0 is never read
    write('tilepngb.bin', pack([b'', png(240, 160, colour(50)), png(240, 160, colour(51))]))
    write('tilepngm.bin', pack([b'', png(240, 48, colour(52)), png(240, 48, colour(53))]))
    # sprite images: id = 10 * file + slot, 16 x 32 px; 39 (HUD) is 240 x 48
    for f in range(9):
        write('sptpng%d.bin' % f, pack([png(*((240, 48) if f * 10 + s == 39 else (16, 32)), colour(f * 10 + s))
                                         for s in range(10)]))
    write('sound.bin', pack([MIDI] * 14))


def sprites():
    """spt.bin: skipped byte (Sprite.get), skipped byte, s16 parts, parts {s16 x, s16 y, u8 w,
    u8 h}, s8 images, then s16 diffOffset, s16 diffLength (0: every image is the same PNG)."""
    entries = []
    for i in range(90):
        # 39: part 0 the HUD panel over the screen's top 48 px (PlayScene.drawExtra), then icons
        # and digits
        sizes = [(240, 48)] + [(8, 8)] * 159 if i == 39 else [(16, 32)] * 160
        e = b'\0\0' + s16(160) + b''.join(s16(0) + s16(0) + bytes(wh) for wh in sizes)
        # palettes: actors draw with getActorCategory 0..2; a Predator flashes the hero with 50
        e += s8(51 if i == 0 else 6) + s16(0) + s16(0)
        entries.append(e)
    write('spt.bin', pack(entries))


# Callers draw some animations at fixed frame numbers without a modulo (PlayScene.drawExtra draws
# sheet 39 animation 1 at frames 1..6, Actor.spawnEffect starts sheet 55 animation 10 at frame 3,
# Enemy sets frames up to 7), so every animation has 8 frames.
FRAMES = 8


def sheets():
    """ani.bin (SpriteSheet): every sheet draws part 0 of its own sprite with the feet at the
    origin; 64 animations of FRAMES frames, body box 16 x 30 px, attack box 32 x 30 px in front (to
    the right of the feet; Actor.setFrame mirrors it for a mirrored frame)."""
    frame = s8(-8) + s8(-32) + s8(8) + s8(0) + s16(1) + s16(0) + s16(-8) + s16(-32)
    entries = []
    for i in range(90):
        e = s16(i) + s16(-8) + s16(-32) + s16(8) + s16(0) + s16(64)
        anim = (s16(-8) + s16(-30) + s16(8) + s16(0) + s16(0) + s16(-30) + s16(32) + s16(0)
                + s16(FRAMES) + frame * FRAMES)
        entries.append(e + anim * 64)
    write('ani.bin', pack(entries))


# ---------------------------------------------------------------- maps, scenes, scripts

def tilemap(columns, rows=17):
    """mapf.bin entry: set 1 frame 0 (GameScene.drawBackground paints set 1's sky and ground strip
    behind it each frame), 16 px tiles, tile 0 on the two bottom rows; collision cells of 16 px,
    the two bottom rows solid (value 1), run-length rows only."""
    m = s8(0) + s8(10) + s16(columns) + s16(rows) + s8(16) + s8(16)
    m += b'\xff' * (columns * (rows - 2)) + b'\0' * (columns * 2)
    m += s8(0) + s8(0) + s8(16) + s8(16)
    m += s8(0) * (rows - 2) + (s8(2) + bytes([1, 1, columns])) * 2
    return m


GROUND = 240   # feet y of everything standing on the ground (top of tile row 15)


def trigger(kind, x1, y1, x2, y2, args):
    rec = bytes([kind]) + b'\0' * 13 + le16(x1) + le16(y1) + le16(x2) + le16(y2) + bytes(a & 0xff for a in args)
    return s8(len(args)) + rec


def actor(body, tx, extra=(), anim=0, mirror=False, y=GROUND):
    """Actor record: body, x, y (px, little-endian), start animation | mirror bit, unused, extra."""
    rec = bytes([body]) + le16(tx * 16 + 8) + le16(y) + bytes([anim | (0x80 if mirror else 0), 0])
    rec += bytes(a & 0xff for a in extra)
    return s8(len(extra)) + rec


def scene(columns, map_index, pools, triggers, actors):
    s = s16(columns * 16) + s16(272) + bytes([1]) + s8(0) + s8(map_index)
    s += bytes([len(pools)]) + b''.join(s8(a) + s8(n) for a, n in pools)
    s += s8(len(triggers)) + b''.join(triggers)
    s += bytes([len(actors)]) + b''.join(actors)
    return s


# Stage 141, the prologue a new game enters (scene2.bin #41, mapf.bin #0): 64 x 17 tiles.
# Tile x of each actor; slot = position in the list.
PROLOGUE = [
    actor(0, 2),                          # 0 hero (PlayScene)
    actor(49, 7, mirror=True),            # 1 NPC (Creature 49: reacts when touched)
    actor(43, 9, [1, 0]),                 # 2 sign (Creature 43: stage 1, text 0 -> messages[157])
    actor(68, 11, [0]),                   # 3 pickup (Creature 68, item id 0)
    actor(81, 13),                        # 4 shop zone (Creature 81)
    actor(75, 15),                        # 5 inn zone (Creature 75)
    actor(45, 17, [1, 0, 1, 1], anim=4),  # 6 breakable box (BattleSprite 45, frame 4, mode 1)
    actor(63, 19, [1, 0, 0, 0, 0, 0, 1]),  # 7 switch (BattleSprite 63, frame 0, mode 1)
    actor(78, 5),                         # 8 effect (GameSprite 78: plays once, then frees its slot)
    actor(1, 26, mirror=True),            # 9 Enemy 1
    actor(9, 30, mirror=True, y=GROUND - 64),  # 10 Unit 9, a flyer: its patrol dips up to 67 px below home
    actor(67, 34, mirror=True),           # 11 Predator 67
    actor(28, 40, mirror=True),           # 12 boss (Predator 28)
    actor(37, 52, [1, 7, 1], anim=1),     # 13 door (BattleSprite 37, frame 1, opens after switch slot 7)
    actor(42, 60),                        # 14 goal exit (BattleSprite 42)
]
# 45: the box and the four shards it throws when hit; 18: the seven projectiles of Predator 67
PROLOGUE_POOLS = [(0, 1), (49, 1), (43, 1), (81, 1), (75, 1), (45, 5), (63, 1), (78, 1),
                  (1, 1), (9, 1), (67, 1), (28, 1), (42, 1), (18, 7)]
PROLOGUE_TRIGGERS = [
    trigger(1, 64, 160, 96, 239, [1, 0, 0]),           # tiles 4-5: script /res/s10.s2n
    trigger(1, 352, 160, 367, 239, [0, 0, 0]),         # tile 22: script /res/s00.s2n (world map)
    trigger(0, 832, 160, 847, 239, [0, 2, 15, 0]),     # tile 52, the door: stage 0 at tile (2, 15)
]

# Stage 0, the second stage (scene.bin #0, mapf.bin #1): 32 x 17 tiles.
SECOND = [
    actor(0, 2),                          # 0 hero
    actor(49, 8, mirror=True),            # 1 NPC
    actor(42, 28),                        # 2 goal exit
    actor(26, 20, [0, 0, 0, 0, 0, 1, 1, 3]),  # 3 to talk to (Enemy 26; bytes 12-14: talkable, script s13)
]
# 26: the character to talk to, and the hero's summoned clone (Actor.spawnByType)
SECOND_POOLS = [(0, 1), (49, 1), (42, 1), (26, 2)]
SECOND_TRIGGERS = [trigger(1, 160, 160, 192, 239, [1, 1, 0]),    # tiles 10-11: /res/s11.s2n
                   trigger(1, 480, 160, 511, 239, [1, 2, 0])]    # tiles 30-31: /res/s12.s2n, the ending


def script(nodes):
    return s16(len(nodes)) + b''.join(nodes)


def dialog(title, body):
    return s8(6) + s16(0) + utf(title) + utf(body)


def notice(frames, text):
    return s8(11) + s8(0) + s16(frames) + utf(text)


def hero_active(on):
    return s8(2) + s8(on) + s16(1)


def story(mode, pos):
    return s8(22) + s16(mode) + s16(pos) + s16(0) + s16(0)


def maps():
    write('mapf.bin', pack([tilemap(64), tilemap(32)]))
    write('scene.bin', pack([scene(32, 1, SECOND_POOLS, SECOND_TRIGGERS, SECOND)]))
    write('scene2.bin', pack([b''] * 41 + [scene(64, 0, PROLOGUE_POOLS, PROLOGUE_TRIGGERS, PROLOGUE)]))
    write('s10.s2n', script([dialog('Guide', 'Welcome. Walk on to the right.'),
                             notice(30, 'A notice.'), story(0, 0)]))
    write('s11.s2n', script([notice(30, 'The second stage.')]))
    write('s12.s2n', script([story(7, 0)]))
    # the character to talk to (stage 0's slot 3): command 2 holds the hero, so that fire only
    # answers the dialog and does not ask "Talk?" again on the character, then lets it go
    write('s13.s2n', script([hero_active(0), dialog('Stranger', 'Well met. The road ahead is long.'),
                             hero_active(1)]))
    # the tile-22 zone, and dialog 103 (talk) with the pending script (0, 0) unless an NPC sets it:
    # it opens the world map (command 13, sub-command 10)
    write('s00.s2n', script([s8(13) + s16(10) + s16(0) * 4]))


# ---------------------------------------------------------------- tables (DataLoader)

def ints(values):
    return s16(len(values)) + b''.join(s32(v) for v in values)


def strings(values):
    return s16(len(values)) + b''.join(utf(v) for v in values)


def table(rows):
    return s16(len(rows)) + b''.join(ints(r) for r in rows)


def named(count, default, names):
    return [names.get(i, default % i) for i in range(count)]


def tables():
    stages = [(141, 'Prologue'), (0, 'Stage 1')]
    write('stage.dat', table([[sid, 0, 0] for sid, _ in stages]) + strings([n for _, n in stages]))

    texts = named(160, 'Text %d', {
        0: 'New game', 1: 'Continue', 2: 'Sound on', 3: 'Sound off', 4: 'Exit', 5: 'Attribute',
        6: 'Resume', 7: 'Status', 8: 'Items', 9: 'Equipment', 10: 'Save', 11: 'Title',
        32: 'Attack', 33: 'Defense', 40: 'Level', 58: 'OK', 59: 'Back', 113: 'Game over', 114: 'Press 0',
        118: 'Fire', 119: 'Water', 120: 'Wood', 121: 'Metal', 122: 'Earth',
        141: 'Hero', 142: 'Guide', 143: 'Elder', 144: 'Guard', 145: 'Trader', 146: 'Stranger',
        147: 'Visited', 149: 'Press 0: stage map', 150: 'Press 0: world map', 151: 'Info',
        152: 'Kind 1', 153: 'Kind 2', 154: 'Kind 3', 155: 'Kind 4', 156: 'Kind 5'})
    messages = named(200, 'Message %d', {
        31: 'Saved.', 117: 'Got', 139: 'Shop', 140: 'Inn', 182: 'Sign', 198: 'Done.', 199: 'Talk?'})
    for i in range(157, 182):
        messages[i] = 'Sign'
    # labels 0..18 are first-time notices (PlayScene.triggerEvent); 19..30 are the bodies of the
    # sign, shop and inn dialogs, whose titles are messages 157.., 139 and 140
    labels = named(31, 'Notice %d.', {27: 'Enter the shop?', 28: 'Rest here?', 30: 'A sign.'})
    for i in range(19, 27):
        labels[i] = 'Sign text %d.' % (i - 18)
    story_texts = ['Long ago, the land was calm.', 'The journey goes on.']
    ending = named(35, 'The end %d.', {31: 'The end.', 32: 'Thank you.', 33: 'The journey is over.', 34: 'Goodbye.'})
    hints = named(10, 'Hint %d', {})
    write('text.dat', strings(texts) + strings(messages) + strings(labels) + strings(story_texts)
          + strings(ending) + strings(hints))

    # SkillInfo by item id: nameIndex, description, label, power, tier+1, rawCost, actorType,
    # actorFrame, category, skipped, sortOrder. Ids 0..59: the bag holds 60 and the cheat and debug
    # games add items from the ids 0..59 (PlayScene.newCheatGame, newDebugGame). actorType is
    # the body of a dropped item (Actor.spawnPickup): 68, the pickup that puts it in the bag when
    # touched.
    # Items 2..6, sold in the shop, take effect when got (category 1, Inventory.applyItemEffect
    # by tier): heal, mana, a retry, attack (stat 16), a level; the rest are tier 10 (none),
    # category 4 (stacked in the bag)
    effects = {2: ('Heal', 200, 0), 3: ('Mana', 100, 2), 4: ('Retry', 1, 4), 5: ('Power up', 5, 7), 6: ('Level up', 1, 41)}
    skills = b''
    for i in range(60):
        label, power, tier = effects.get(i, ('Skill %d' % (i + 1), 1, 10))
        skills += (s8(i) + utf('A skill.') + utf(label) + s16(power) + s8(tier + 1) + s16(10)
                   + s8(68) + s8(1) + s8(1 if i in effects else 4) + s8(0) + s8(0))
    write('skill.dat', s16(60) + skills)

    # ItemTemplate: s8, name, description, tag, s8, s16, costType, cost, cooldown, height
    weapons = b''.join(s8(0) + utf('Weapon %d' % (i + 1)) + utf('A weapon.') + utf('') + s8(0) + s16(0)
                       + s8(0) + s16(10) + s16(1) + s16(1) for i in range(8))
    write('weapon.dat', s16(8) + weapons)

    # CharacterInfo (gear by item id): s8, name, index+1, UTF, group+1, type, cost, rarity,
    # element, exp, attack, level, defense, speed, flags. Element 1: the hero's blows are of the
    # kind the switch (BattleSprite 63) reacts to; exp 100: an upgrade needs that much progress.
    gear = b''.join(s8(0) + utf('Gear %d' % (i + 1)) + s8(i + 1) + utf('') + s8(1) + s8(0) + s16(10)
                    + s8(1) + s8(1) + s16(100) + s16(10) + s8(0) + s16(1) + s16(1) + s8(0) for i in range(50))
    write('creature.dat', s16(50) + gear)

    enemy = [[t] + [0] * 13 for t in range(90)]   # type, skill 0, stat row 0
    levels = [[0, 10, 20, 50, 0, 0]]              # key, scoreReward, health, attackPower, defense, bonus
    # drops by skill 0: {skill, item, fail rate, item, success rate, the same for counters}; the
    # rates add up to 100, so every kill drops item 0 or 1
    drops = [[0, 0, 50, 1, 50, 0, 0, 0, 0]]
    write('enemy.dat', table(enemy) + table(levels) + table(drops))

    write('item.dat', strings(['Item %d' % (i + 1) for i in range(8)]) + table([[0] * 12]))
    # shop rows {item id, bonus per level 1..10}; prices by level, free at level 1 (a new game has no gold)
    write('shop.dat', table([[i] + list(range(1, 11)) for i in range(8)]) + ints([10 * max(i - 1, 0) for i in range(11)]))
    # chapter 0's stages in order, triplets {stageId, 0, 0}; a goal exit leads to the next one
    write('progress.dat', table([[141, 0, 0, 0, 0, 0, 141, 0, 0]] + [[]] * 5) + ints([10 * (i + 1) for i in range(20)]))
    write('map.dat', s16(2) + strings(['Area %d' % (i + 1) for i in range(6)])
          + strings(['Chapter %d' % (i + 1) for i in range(6)]))

    # world<c>.dat: areas {stageId, x1, y1, x2, y2, kind, 0, 0} + links {x1, y1, x2, y2, -1, ...}
    areas = (s16(2)
             + b''.join(s16(v) for v in [141, 20, 80, 60, 120, 0, 0, 0, 60, 100, 100, 100, -1, 0, 0, 0])
             + b''.join(s16(v) for v in [0, 100, 80, 140, 120, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0]))
    write('world0.dat', areas)
    for c in range(1, 6):
        write('world%d.dat' % c, s16(0))


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    art()
    sprites()
    sheets()
    maps()
    tables()

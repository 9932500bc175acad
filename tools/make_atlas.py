#!/usr/bin/python3
"""Makes the placeholder texture atlas and the bitmap fonts under src/main/resources/data.

One solid shape per region, coloured by kind; fonts are Debian's misc-fixed fonts (xfonts-base)
converted to BMFont text, with a 1-px dilated `_outline` copy; every glyph page is a region.
Needs python3-pil and pcf2bdf (apt-get install python3-pil pcf2bdf). Run from the project root:
    /usr/bin/python3 tools/make_atlas.py
"""
import gzip, os, subprocess, tempfile
from PIL import Image, ImageDraw

OUT = 'src/main/resources/data'
C = dict(icon='e8c030', ui='4a6a9a', paper='e8dcc0', wood='a0703c', musher='c83232', fur='b05a28',
         pumpkin='f08020', dog='8c6440', harness='3060c0', paw='3a2a20', people='d09870',
         rival='7040a0', snow='f0f4f8', ice='a8c8e8', green='3c8c50', red='d04040', white='ffffff',
         dark='404050', grey='909098', pink='f070a0', purple='8050c0', orange='f09030', bone='f0e8c8',
         light='fff080')
BREEDS = dict(husky='9a9aa4', white='e0e0e4', brown='8c5a30', blacklab='383430', choclab='6a4028',
              yellowlab='d0a860', stbernard='b07040', malamute='7a7a84', samoyed='d8d8dc',
              gshep='6a5030', schatzie='a07850', milo='c09060')
HARNESS = ['husky', 'lab', 'malamute', 'samoyed', 'gshep', 'schatzie', 'milo']
PAWS = ['husky', 'blacklab', 'schatzie', 'milo']

# name width height colour [frames|-] [shape: r=rectangle e=ellipse t=triangle pointing right v=pointing down] [label]
# frames n gives regions with index 0..n-1; '-' gives one region with index -1.
TABLE = """
arc-arrow 8 8 icon  arc-arrow-big 12 12 icon  arc-dot 3 3 icon - e  arc-dot-big 5 5 icon - e
arrow-down 7 5 white - v  arrow-right 5 7 white - t  checkmark 8 8 green
association-ribbon-small-white 12 16 white  association-roster-ribbon-bend 8 16 red
association-roster-ribbon-header-text 80 16 red - r ROSTER  association-roster-ribbon-tip 8 16 red
back-icon 24 12 ui - r BACK  onscreen-pause 16 16 ui - r II  title-three-line 100 60 ui - r TITLE
bone 10 6 bone 3 e  bone-xmas 10 6 red 3 e  bone-snow-pile 16 8 snow - e  camera-icon 12 10 icon
breath1 8 6 white 3 e  breath2 8 6 white 3 e  cloud-a 64 20 98a4b4 - e  cloud-b 48 14 98a4b4 - e
construction-slice-0-0 40 30 wood  construction-slice-1-0 40 30 wood
construction-slice-0-1 40 30 wood  construction-slice-1-1 40 30 wood
crossbar-finish-line-far-post 4 60 wood  crossbar-finish-line-near-post 4 70 wood
crossbar-finish-line-nubC 6 6 red  crossbar-finish-line-nubL 6 6 red  crossbar-finish-line-nubR 6 6 red
crossbar-finish-line-segmentC 1 4 red  crossbar-finish-line-segmentL 1 4 red
crossbar-finish-line-segmentR 1 4 red
cursor-move 12 12 white - e  cursor-point 10 16 white  cursor-pet 12 12 pink - e
day-task-icon-mentor 10 10 icon  day-task-icon-race 10 10 icon  day-task-icon-rest 10 10 icon
day-task-icon-train 10 10 icon  day-task-icon-idle 10 10 icon
deep-fatigue-fill 8 8 purple  deep-fatigue-slot 8 8 dark  light-fatigue-fill 8 8 orange
light-fatigue-slot 8 8 dark  fatigue-popup 10 10 purple - e  fatigue-popup-outline 12 12 white - e
dog-fault-icons 10 10 red 9  dog-skill-icons 10 10 icon 8  dog-selector 28 20 icon 4
dog-skill-star-icon 8 8 icon  dog-skill-support-icon 8 8 icon
employee-dan 20 30 people  employee-raleigh 20 30 people  employee-rival 20 30 rival
employee-icons 12 12 people 13 e  employee1-body 20 24 people 3  employee1-head 12 12 people 2 e
employee2-body 20 24 people 4  employee2-head 12 12 people 3 e  employee3-body 20 24 people 4
employee3-head 12 12 people 3 e  raleigh-portrait 40 48 people
empty-restock-bag 12 12 wood 4  endrace-sign 40 30 wood - r END  stove-smoke 8 8 grey 3 e
errands-icons 12 12 icon 9  errands-icons-outlines 16 16 white 9
fav-icon 10 10 pink - e  female-symbol 8 8 pink - e  male-symbol 8 8 harness - e  foot-print 4 3 ice
gamepad-button 10 10 grey - e  gamepad-dpad 10 10 grey  heart-popup 10 10 pink 3 e
hit-effect 16 16 white 3 e  journal-key 8 12 icon  journal-outline 40 23 white
jump-boulder 24 16 grey - e  jump-sign 16 16 icon
kennel-exterior-bottom-extension 1 26 wood  kennel-exterior-cap-l 40 130 wood
kennel-exterior-cap-r 40 130 wood  kennel-exterior-roof-extension 172 24 red
kennel-exterior-roof-peak 172 30 red  kennel-snowman-xmas 16 24 snow - e
kennel-wall 80 90 wood 4  kennel-wall-halloween 80 90 pumpkin 4  kennel-wall-xmas 80 90 green 4
kennel-wall-extra 80 90 wood 1  kennel-wall-separator 6 90 dark  kennel-wall-separator-patch 6 20 dark
knot 6 6 wood 2 e  main-menu-clip 30 12 grey  main-menu-pen 8 40 dark  moon 12 12 white 8 e
musher-license-back-base 120 76 paper  musher-license-back-stamp 16 16 red - e
musher-license-main 120 76 paper  musherselect-f-outline 36 40 white  musherselect-m-outline 36 40 white
opponent-l3-dog 12 8 dog 8  opponent-l3-dog-standing 12 8 dog  opponent-l3-sled-base 20 12 wood
opponent-l3-sled-colorShift-target 20 12 white  opponent-sled-rival 20 12 rival
overhead-exclamation 4 10 icon  overhead-popup-arrow 6 4 white  post-race-burst 48 48 icon - e
race-details-sign-center 1 14 wood  race-details-sign-l-cap 5 14 wood  race-param-icon-snow-red 10 10 red 8
rest-bar-icon-empty 8 8 dark  rest-bar-icon-full 8 8 green  restock-empty 16 24 wood  restock-full 16 24 green
rival-head-idle 10 10 rival 2 e  rival-head-mad 10 10 rival 3 e  rival-head-turned 10 10 rival 1 e
rival-leftarm-grab 4 12 rival  rival-legs-idle 12 14 rival 2  rival-rightarm-grab 4 12 rival
rival-rightarm-mad 4 12 rival 3  rival-rightarm-wave 4 12 rival 3  rival-torso 12 14 rival 2
rival-torso-mad 12 14 rival 3  rival-torso-turned 12 14 rival  rope 1 2 white
scene-general-l3-guest 20 30 people  scene-general-l3-host 20 30 people  scene-kennel-l2-propane 10 16 grey
sledpack-custom 30 20 white 3  sledpack-default 30 20 harness 3  sponsor-icons 12 12 icon 4
stock-bone 10 6 bone - e  stock-bone-xmas 10 6 red - e  stock-bone-outline 12 8 white - e
stock-bone-shadow 10 3 dark - e  stove 24 30 dark  stove-chimney 6 40 dark  sweater 40 8 red
table-back 100 20 wood  table-fore 100 30 wood  table-fore-halloween 100 30 pumpkin
table-fore-xmas 100 30 green  tangle-icon 12 12 icon 2 e  tap-prompt 20 12 icon 2 r TAP
token-big-full-circle 192 192 white - e  token-big-inner-circle 160 160 white - e
token-big-emblem 96 96 white  token-big-woodgrain 192 192 wood - e  tree-sign 16 16 icon
tree0 48 200 green  tree1 36 130 green  wood-pile 24 14 wood  wood-pile-shadow 24 4 dark - e
woodsign1-left 4 12 wood  woodsign1-mid 1 12 wood  woodsign1-right 4 12 wood
terrain6-mound-a 128 40 ice  terrain6-mountain-a 160 80 ice
terrain4-building-horsfalls 48 40 red  terrain4-building-albany 48 40 wood
terrain5-forestation-blob-a3 24 12 green - e  terrain5-forestation-blob-b4 20 10 green - e
terrain5-forestation-peak-a5 16 20 green  terrain5-forestation-peak-b6 14 18 green
"""

R = []  # (name, w, h, colour hex, frames or None, shape, label)


def add(name, w, h, col, frames=None, shape='r', label=None):
    R.append((name, w, h, C.get(col, col), frames, shape, label))


def read_table():
    for line in TABLE.strip().splitlines():
        for entry in line.split('  '):
            if entry.strip():
                name, w, h, col, *rest = entry.split()
                frames = int(rest[0]) if rest and rest[0] != '-' else None
                add(name, int(w), int(h), col, frames, *rest[1:])


def names_built_at_run_time():
    for b, col in BREEDS.items():
        for s in ('fast', 'mid', 'slow'):
            add(f'{b}-{s}', 24, 16, col, 8)
        add(f'{b}-idle-body', 24, 16, col, 2)
        add(f'{b}-sit-body', 20, 18, col, 2)
        for t in ('idle-tail', 'sit-tail'):
            add(f'{b}-{t}', 6, 6, col, 2, 'e')
        for hd in ('idle', 'ready', 'wince', 'ears-back', 'away'):
            add(f'{b}-head-{hd}', 10, 10, col, None, 'e')
        add(f'{b}-head-bite', 10, 10, col, 2, 'e')
        add(f'{b}-head-bark', 10, 10, col, 3, 'e')
        add(f'{b}-head-tongue', 10, 10, col, 2, 'e')
        add(f'{b}-portrait', 32, 32, col)
        add(f'dogicon-{b}-head', 12, 12, col, None, 'e')
        add(f'dogicon-{b}-harness', 12, 8, 'harness')
        add(f'{b}-puppy-sit', 12, 12, col)
        add(f'{b}-puppy-sit-head', 8, 8, col, None, 'e')
        add(f'{b}-puppy-sit-tail', 4, 4, col, 2, 'e')
    for h in HARNESS:
        for s in ('fast', 'mid', 'slow'):
            add(f'harness-{h}-{s}', 16, 8, 'white', 8)
        for s in ('idle', 'sit'):
            add(f'harness-{h}-{s}', 16, 8, 'white')
    for p in PAWS:
        for s in ('fast', 'mid', 'slow'):
            add(f'{p}-paw-{s}', 20, 4, 'paw', 8)
    for m, col in (('original', 'musher'), ('furhood', 'fur')):
        for hw in ('', '-halloween'):
            hc = 'pumpkin' if hw else col
            for s, n in (('idle', 2), ('turned', 1), ('turnedtoward', 1), ('turning', 3), ('turningtoward', 3)):
                add(f'musher-{m}-head{hw}-{s}', 10, 10, hc, n, 'e')
            add(f'kennel-musher-{m}-head{hw}', 10, 10, hc, 2, 'e')
        add(f'musher-{m}-torso', 12, 14, col, 2)
        add(f'musher-{m}-torso-lean', 12, 14, col)
        for s in ('grab-idle', 'grab-down-bent', 'grab-straight', 'grab-straight-bent', 'grab-up', 'aiming'):
            add(f'musher-{m}-rightarm-{s}', 4, 12, col)
        for s, n in (('windup', 3), ('throw', 3), ('thumb', 2)):
            add(f'musher-{m}-rightarm-{s}', 4, 12, col, n)
        for s in ('down', 'down-bent', 'straight', 'up', 'straight-bent'):
            add(f'musher-{m}-leftarm-{s}', 4, 12, col)
        for s, n in (('idle', 2), ('aiming', 1), ('throw', 3), ('pushoff', 4)):
            add(f'musher-{m}-legs-{s}', 12, 14, col, n)
        for s in ('crouch', 'airborne', 'landing', 'landing-low'):
            add(f'musher-{m}-legs-{s}', 12, 14, col)
        add(f'kennel-musher-{m}-write-arm', 8, 8, col, 2)
        add(f'kennel-musher-{m}-fore-arm', 8, 6, col, 2)
        add(f'kennel-musher-{m}-body', 16, 20, col)
        add(f'musher-license-photo-{m}', 24, 28, col)
    for s in ('original', 'lvl1', 'lvl2', 'lvl3', 'lvl4'):
        add(f'sled-{s}', 30, 14, 'wood', 2)
    for s in ('logo-tree', 'logo-yinyang', 'logo-bull', 'outline-tree', 'outline-yinyang', 'outline-bull',
              'circle', 'sash'):
        add(f'sponsor-sledpack-{s}', 8, 8, 'white', 4, 'e')
    for i in range(7):
        add(f'sponsor-char{i}', 40, 48, 'people')
    for t in ('race', 'dues', 'construction', 'puppy', 'sponsor'):
        add(f'upcoming-icons-{t}', 12, 12, 'icon')
        add(f'upcoming-icons-{t}-outline', 16, 16, 'white')
    for t in ('rest', 'train', 'race', 'idle'):  # the regimen's pressed (1) and hovered (2) task outlines
        add(f'day-task-icon-{t}-outline1', 14, 14, 'orange')
        add(f'day-task-icon-{t}-outline2', 14, 14, 'white')
    for t in ('tree', 'rock', 'wind', 'restock', 'restock-half', 'snow-base', 'length-short', 'length-medium',
              'length-long', 'dog', 'star', 'night', 'snow', 'clear', 'fog'):
        add(f'race-param-icon-{t}', 10, 10, 'icon')
    for i in range(1, 5):
        add(f'windGust{i}', 24, 8, 'white', 3, 'e')
    # terrain pools: layer n gets two basic tiles, a mound, shrubs "-<anchorY>", forestation
    # foliage "<2 chars><anchorX>-<anchorY>" and trunks "-<anchorY>"
    tcol = {1: 'snow', 2: 'f4f8fc', 3: 'dce8f4', 4: 'c8dcf0', 5: 'b4d0ec'}
    for n in range(1, 6):
        for v in 'ab':
            add(f'terrain{n}-basic-{v}', 128, 8 + 8 * n, tcol[n])
    for n in (3, 4, 5):
        add(f'terrain{n}-mound-a', 128, 16, tcol[n], None, 'e')
    for n in (1, 3, 4):
        add(f'terrain{n}-shrub-a-2', 16, 10, 'green', None, 'e')
        add(f'terrain{n}-shrub-b-3', 12, 8, '2e7a44', None, 'e')
    for n in (3, 4):
        for v in '12':
            add(f'terrain{n}-forestation-foliage{v}-8-22', 16, 24, 'green', None, 'e')
            add(f'terrain{n}-forestation-trunk{v}-6', 4, 8, 'wood')
    for t, lights in (('sage', 5), ('wider', 4), ('miltys', 5), ('horsfalls', 10), ('albany', 9)):
        if t in ('sage', 'wider', 'miltys'):
            add(f'terrain4-building-{t}', 40, 36, 'wood')
            add(f'terrain4-building-{t}-colorShift-base', 40, 36, 'wood')
            add(f'terrain4-building-{t}-colorShift-target', 40, 12, 'white')
        for i in range(lights):
            add(f'terrain4-building-{t}-nitelite{i}', 4, 4, 'light')
        add(f'terrain4-building-{t}-nitelite-xmas', 40, 4, 'light')
    for i in range(2):
        add(f'terrain4-building-albany-nitelite-required{i}', 4, 4, 'light')
    for f in FONTS:
        for o in ('', '_outline'):
            add(f + o, 0, 0, 'white', None, 'font')


# --- fonts: misc-fixed PCF -> BDF (pcf2bdf) -> trimmed glyph bitmaps -> BMFont text ---
FONTS = {'pf_tempesta_five_compressed': '4x6-ISO8859-1', 'pf_ronda_seven': '6x10-ISO8859-1',
         'pf_ronda_seven_bold': 'clB6x10', 'superscript': 'clR6x10', 'pf_westa_seven_condensed': 'clR5x10'}
CHARS = list(range(32, 127)) + [169]


def load_bdf(pcf):
    with tempfile.TemporaryDirectory() as d:
        raw = os.path.join(d, 'f.pcf')
        open(raw, 'wb').write(gzip.open(f'/usr/share/fonts/X11/misc/{pcf}.pcf.gz').read())
        lines = subprocess.run(['pcf2bdf', raw], capture_output=True, text=True, check=True).stdout.splitlines()
    props, glyphs, g = {}, {}, None
    for ln in lines:
        p = ln.split()
        if not p:
            continue
        if p[0] in ('FONT_ASCENT', 'FONT_DESCENT'):
            props[p[0]] = int(p[1])
        elif p[0] == 'ENCODING':
            g = dict(code=int(p[1]), rows=[])
        elif p[0] == 'DWIDTH':
            g['adv'] = int(p[1])
        elif p[0] == 'BBX':
            g['bbx'] = list(map(int, p[1:5]))
        elif p[0] == 'BITMAP':
            g['bits'] = True
        elif p[0] == 'ENDCHAR':
            glyphs[g['code']] = g
            g = None
        elif g is not None and g.get('bits'):
            w = g['bbx'][0]
            v = int(p[0], 16)
            n = len(p[0]) * 4
            g['rows'].append([(v >> (n - 1 - x)) & 1 for x in range(w)])
    return props, glyphs


def make_font(fname, pcf):
    """Returns {'' : (image, fnt text), '_outline': (...)}: glyph pages whose coords are relative to the region."""
    props, glyphs = load_bdf(pcf)
    asc, desc = props['FONT_ASCENT'], props['FONT_DESCENT']
    out = {}
    for o, pad in (('', 0), ('_outline', 1)):
        cells = []
        for code in CHARS:
            g = glyphs.get(code)
            if g is None:
                continue
            w, h, bx, by = g['bbx']
            pts = [(x, y) for y, row in enumerate(g['rows']) for x, v in enumerate(row) if v]
            if not pts:
                cells.append((code, 0, 0, 0, 0, g['adv'], set()))
                continue
            x0, y0 = min(p[0] for p in pts), min(p[1] for p in pts)
            x1, y1 = max(p[0] for p in pts), max(p[1] for p in pts)
            ink = {(x - x0 + pad, y - y0 + pad) for x, y in pts}
            if pad:  # dilate by one pixel (8-neighbourhood)
                ink = {(x + dx, y + dy) for x, y in ink for dx in (-1, 0, 1) for dy in (-1, 0, 1)}
            xoff = bx + x0 - pad
            yoff = asc - (by + h) + y0 - pad
            cells.append((code, x1 - x0 + 1 + 2 * pad, y1 - y0 + 1 + 2 * pad, xoff, yoff, g['adv'], ink))
        cw = max(c[1] for c in cells) + 1
        chh = max(c[2] for c in cells) + 1
        cols = 16
        rows = (len(cells) + cols - 1) // cols
        img = Image.new('RGBA', (cols * cw, rows * chh), (0, 0, 0, 0))
        lines = [f'info face="{pcf}" size={asc + desc} bold=0 italic=0 charset="" unicode=0 stretchH=100 '
                 f'smooth=0 aa=1 padding={pad},{pad},{pad},{pad} spacing=1,1',
                 f'common lineHeight={asc + desc} base={asc} scaleW={img.width} scaleH={img.height} pages=1 packed=0',
                 f'page id=0 file="{fname}{o}.png"', f'chars count={len(cells)}']
        for i, (code, w, h, xo, yo, adv, ink) in enumerate(cells):
            x, y = (i % cols) * cw, (i // cols) * chh
            for px, py in ink:
                img.putpixel((x + px, y + py), (255, 255, 255, 255))
            lines.append(f'char id={code} x={x} y={y} width={w} height={h} xoffset={xo} yoffset={yo} '
                         f'xadvance={adv} page=0 chnl=0')
        out[o] = (img, '\n'.join(lines) + '\n')
    return out


# --- drawing and packing ---
def glyph_label(draw, text, box, col, font):
    glyphs = font
    width = sum(glyphs[ord(c)]['adv'] for c in text if ord(c) in glyphs)
    x = box[0] + (box[2] - width) // 2
    y = box[1] + (box[3] - 6) // 2
    for c in text:
        g = glyphs.get(ord(c))
        if not g:
            continue
        w, h, bx, by = g['bbx']
        for ry, row in enumerate(g['rows']):
            for rx, v in enumerate(row):
                if v:
                    draw.point((x + bx + rx, y + 5 - (by + h) + ry), fill=col)
        x += g['adv']


def shade(hexcol, f):
    r, g, b = (int(hexcol[i:i + 2], 16) for i in (0, 2, 4))
    return tuple(max(0, min(255, int(c * f))) for c in (r, g, b)) + (255,)


def main():
    read_table()
    fonts = {f: make_font(f, p) for f, p in FONTS.items()}
    names_built_at_run_time()
    label_font = load_bdf('4x6-ISO8859-1')[1]
    # one entry per frame: (name, index, w, h, colour, shape, label, image or None)
    items = [('rectBase', -1, 1, 1, 'ffffff', 'r', None, None)]
    for name, w, h, col, frames, shape, label in R:
        if shape == 'font':
            img = fonts[name.replace('_outline', '')][('_outline' if name.endswith('_outline') else '')][0]
            items.append((name, -1, img.width, img.height, col, shape, None, img))
            continue
        for i in (range(frames) if frames else [-1]):
            items.append((name, i, w, h, col, shape, label, None))
    names = [it[0] + '#' + str(it[1]) for it in items]
    assert len(names) == len(set(names)), 'duplicate region'
    # shelf packing, tallest first, 1px gap
    W, x, y, shelf, pos = 1024, 0, 0, 0, {}
    for k, it in sorted(enumerate(items), key=lambda e: (-e[1][3], -e[1][2], e[0])):
        w, h = it[2], it[3]
        if x + w > W:
            x, y, shelf = 0, y + shelf + 1, 0
        pos[k] = (x, y)
        x, shelf = x + w + 1, max(shelf, h)
    H = 1
    while H < y + shelf:
        H *= 2
    page = Image.new('RGBA', (W, H), (0, 0, 0, 0))
    d = ImageDraw.Draw(page)
    atlas = ['', 'all.png', f'size: {W},{H}', 'format: RGBA8888', 'filter: Nearest,Nearest', 'repeat: none']
    for k, (name, idx, w, h, col, shape, label, img) in enumerate(items):
        x, y = pos[k]
        if img is not None:
            page.paste(img, (x, y))
        elif w <= 2 or h <= 2:
            d.rectangle((x, y, x + w - 1, y + h - 1), fill=shade(col, 1))
        else:
            f = 1 - 0.12 * max(idx, 0) % 0.48 if idx >= 0 else 1  # frames shaded a little differently
            fill, edge = shade(col, f), shade(col, 0.6 * f)
            box = (x, y, x + w - 1, y + h - 1)
            if shape == 't':
                d.polygon([(x, y), (x + w - 1, y + h // 2), (x, y + h - 1)], fill=fill)
            elif shape == 'v':
                d.polygon([(x, y), (x + w - 1, y), (x + w // 2, y + h - 1)], fill=fill)
            else:
                (d.ellipse if shape == 'e' else d.rectangle)(box, fill=fill, outline=edge)
            if label:
                glyph_label(d, label, (x, y, w, h), (255, 255, 255, 255) if sum(fill[:3]) < 400 else (20, 20, 30, 255), label_font)
        atlas += [name, '  rotate: false', f'  xy: {x}, {y}', f'  size: {w}, {h}', f'  orig: {w}, {h}',
                  '  offset: 0, 0', f'  index: {idx}']
    os.makedirs(f'{OUT}/atlases/all', exist_ok=True)
    os.makedirs(f'{OUT}/fonts', exist_ok=True)
    page.save(f'{OUT}/atlases/all/all.png', optimize=True)
    open(f'{OUT}/atlases/main.atlas', 'w').write('\n'.join(atlas) + '\n')
    open(f'{OUT}/atlases/list.txt', 'w').write('main\n')
    open(f'{OUT}/atlases/all/all.atlas', 'w').write(
        f'\nall.png\nsize: {W},{H}\nformat: RGBA8888\nfilter: Nearest,Nearest\nrepeat: none\nmain\n'
        f'  rotate: false\n  xy: 0, 0\n  size: {W}, {H}\n  orig: {W}, {H}\n  offset: 0, 0\n  index: -1\n')
    for f, variants in fonts.items():
        for o, (img, fnt) in variants.items():
            open(f'{OUT}/fonts/{f}{o}.fnt', 'w').write(fnt)
    print(f'{len(items)} regions, page {W}x{H}')


main()

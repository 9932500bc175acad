#!/usr/bin/env python3
"""Writes the placeholder screen layouts, src/main/resources/data/layouts/<name>.layout, as the
artemis-odb 2.1.0 SaveFileFormat JSON that SaveLoadLayoutSystem reads, from layouts.spec beside
this script. A spec line is: label kind x y [args...] [key=value...]; kinds:
  T "text"            TEXT                     TK "text"  TEXT + ButtonData
  B "text"            BUTTON (+ ButtonData)    BD "text"  BUTTON display only
  X "text"            TEXT_BUTTON + ButtonData XD "text"  TEXT_BUTTON display only
  S region            SPRITE                   SB region  SPRITE + ButtonData
  Q w h rrggbb        QUAD                     QB w h rrggbb  QUAD + ButtonData
  H w h               hidden QUAD + ButtonData (a hitbox)
  C w h               CUSTOM                   CB w h     CUSTOM + ButtonData
A "text=..." option on QB, H and SB puts a TEXT element "<label>-text" on the button.
Options: hide=1 (starts hidden), wrap=N (text wrap width), w=N (button width), size=N (X/XD font size),
color=rrggbb (T/TK text colour, S/SB tint), valign=TOP (T: y is the text's top, so wrapped lines grow downward),
align=RIGHT (T: x is the text's right end), outline=1 (T: a dark outline around the text),
mirror=1, flip=1 and scale=N (S/SB sprite flipped left-right, flipped upside down, scaled).
"*N dx dy line" repeats line N times with {n} = 1..N ({i} = 0..N-1), moving each copy by dx, dy."""
import json, os, re, shlex

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "src", "main", "resources", "data", "layouts")
P = "com.df.dogsledsaga.screenlayout."
IDS = {P + "systems.sync.LayoutDataSyncSystem$LayoutData": "LayoutData"}
for c in ("ElementData", "PositionData", "DisplayData", "TextDisplayData", "ButtonDisplayData",
		"TextButtonDisplayData", "SpriteDisplayData", "QuadDisplayData", "CustomDisplayData", "ButtonData"):
	IDS[P + "datacomponents." + c] = c
MODES = {"T": "TEXT", "TK": "TEXT", "B": "BUTTON", "BD": "BUTTON", "X": "TEXT_BUTTON", "XD": "TEXT_BUTTON", "S": "SPRITE",
		"SB": "SPRITE", "Q": "QUAD", "QB": "QUAD", "H": "QUAD", "C": "CUSTOM", "CB": "CUSTOM"}
CLICKABLE = {"TK", "B", "X", "SB", "QB", "H", "CB"}


def element(i, line):
	words = shlex.split(line)
	opts = dict(w.split("=", 1) for w in words[4:] if re.match(r"^\w+=", w))
	words = [w for w in words if not (w in words[4:] and re.match(r"^\w+=", w))]
	label, kind, x, y, args = words[0], words[1], int(words[2]), int(words[3]), words[4:]
	comps = {"ElementData": {"label": label, "sortIndex": i},
			"PositionData": {"x": x, "y": y},
			"DisplayData": {"mode": MODES[kind]}}
	if kind == "H" or opts.get("hide") == "1":
		comps["DisplayData"]["visible"] = False
	if kind in ("T", "TK"):
		comps["TextDisplayData"] = {"string": args[0], "wrapW": int(opts.get("wrap", 0))}
		if "color" in opts:
			comps["TextDisplayData"]["fontColorHex"] = opts["color"]
		if "valign" in opts:
			comps["TextDisplayData"]["vAlignment"] = opts["valign"]
		if "align" in opts:
			comps["TextDisplayData"]["alignment"] = opts["align"]
		if "outline" in opts:
			comps["TextDisplayData"]["outline"] = True
	elif kind in ("B", "BD"):
		comps["ButtonDisplayData"] = {"string": args[0], "w": int(opts.get("w", -1))}
	elif kind in ("X", "XD"):
		comps["TextButtonDisplayData"] = {"string": args[0]}
		if "size" in opts:
			comps["TextButtonDisplayData"]["fontSize"] = int(opts["size"])
	elif kind in ("S", "SB"):
		comps["SpriteDisplayData"] = {"name": args[0]}
		if "color" in opts:
			comps["SpriteDisplayData"]["color"] = opts["color"]
		if opts.get("mirror") == "1":
			comps["SpriteDisplayData"]["mirrorX"] = True
		if opts.get("flip") == "1":
			comps["SpriteDisplayData"]["mirrorY"] = True
		if "scale" in opts:
			comps["SpriteDisplayData"]["scale"] = int(opts["scale"])
	elif kind in ("Q", "QB", "H"):
		comps["QuadDisplayData"] = {"w": int(args[0]), "h": int(args[1]),
				"color": args[2] if len(args) > 2 else "808080", "hAlign": "LEFT", "vAlign": "BOTTOM"}
	elif kind in ("C", "CB"):
		comps["CustomDisplayData"] = {"w": int(args[0]), "h": int(args[1])}
	if kind in CLICKABLE:
		comps["ButtonData"] = {}
	return {"components": comps}


def expand(lines):
	for line in lines:
		m = re.match(r"\*(\d+) (-?\d+) (-?\d+) (\S+ \S+) (-?\d+) (-?\d+)(.*)", line)
		if not m:
			yield line
			continue
		for n in range(int(m.group(1))):
			x, y = int(m.group(5)) + n * int(m.group(2)), int(m.group(6)) + n * int(m.group(3))
			yield ("%s %d %d%s" % (m.group(4), x, y, m.group(7))).replace("{n}", str(n + 1)).replace("{i}", str(n))


def write(name, lines):
	entities = {"0": {"tag": "LayoutDataEntity", "components": {"LayoutData": {"layoutName": name}}}}
	for line in expand(lines):
		words = shlex.split(line)
		text = [w[5:] for w in words if w.startswith("text=")]
		line = " ".join(shlex.quote(w) for w in words if not w.startswith("text="))
		entities[str(len(entities))] = element(len(entities) - 1, line)
		if text:
			entities[str(len(entities))] = element(len(entities) - 1, '%s-text T %d %d "%s"' % (
					words[0], int(words[2]) + 3, int(words[3]) + 3, text[0]))
	doc = {"metadata": {"version": 1}, "componentIdentifiers": IDS, "entities": entities}
	with open(os.path.join(OUT, name + ".layout"), "w") as f:
		json.dump(doc, f, indent=1)
		f.write("\n")


def main():
	os.makedirs(OUT, exist_ok=True)
	name, lines = None, []
	for raw in open(os.path.join(HERE, "layouts.spec")):
		line = raw.split(" #", 1)[0].strip()
		if not line or line.startswith("#"):
			continue
		if line.startswith("== "):
			if name:
				write(name, lines)
			name, lines = line[3:].strip(), []
		else:
			lines.append(line)
	if name:
		write(name, lines)


main()

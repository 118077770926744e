#!/usr/bin/env python3
# Stand-in for the app's bundled material (effect previews, clock dials, weather icons, pictures,
# borders, backgrounds): the real pictures are not part of the project, so this writes plain
# placeholder images under the names the code looks for -- src/main/assets/uires/... (listed by the
# effect, cool text, clock and background pickers) and src/main/assets/res/res.zip (unpacked into
# files/res at start: weather icons, pictures, borders, fore- and backgrounds, with res.json).
# Each image is a flat colour square with a darker frame; the effects themselves are drawn in code.
# Run from the project root: python3 stubs/materials/make_placeholders.py
import io, os, struct, zipfile, zlib

ASSETS = os.path.join("src", "main", "assets")
PALETTE = [(255, 0, 0), (0, 200, 0), (255, 200, 0), (0, 80, 255), (255, 0, 255), (0, 220, 220), (255, 255, 255)]


def color(i):
    return PALETTE[i % len(PALETTE)]


def png(size, rgb, height=None):
    w, h = size, height or size
    rows = b""
    for y in range(h):
        row = b"\0"
        for x in range(w):
            edge = x in (0, w - 1) or y in (0, h - 1)
            px = tuple(c // 3 for c in rgb) if edge else rgb
            row += bytes(px)
        rows += row

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def gif(size, rgb):
    # Four-colour table; pixels are written as plain 3-bit LZW literals, with a clear code after
    # every two so the code size never grows.
    w = h = size
    dark = tuple(c // 3 for c in rgb)
    table = bytes(rgb) + bytes(dark) + b"\0\0\0" + b"\0\0\0"
    codes = []
    for y in range(h):
        for x in range(w):
            edge = x in (0, w - 1) or y in (0, h - 1)
            codes.append(1 if edge else 0)
    stream = [4]
    for i, c in enumerate(codes):
        stream.append(c)
        if i % 2 == 1:
            stream.append(4)
    stream.append(5)
    bits, nbits, out = 0, 0, bytearray()
    for c in stream:
        bits |= c << nbits
        nbits += 3
        while nbits >= 8:
            out.append(bits & 0xff)
            bits >>= 8
            nbits -= 8
    if nbits:
        out.append(bits & 0xff)
    data = bytearray([2])
    for i in range(0, len(out), 255):
        part = out[i:i + 255]
        data += bytes([len(part)]) + part
    data += b"\0"
    return (b"GIF89a" + struct.pack("<HHBBB", w, h, 0x81, 0, 0) + table
            + b"\x2c" + struct.pack("<HHHHB", 0, 0, w, h, 0) + bytes(data) + b"\x3b")


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def main():
    ui = os.path.join(ASSETS, "uires")
    for i in range(1, 12):
        write(os.path.join(ui, "texteffect", "SCS%d.gif" % i), gif(32, color(i)))
    for i in range(1, 19):
        write(os.path.join(ui, "background", "SBS%d.gif" % i), gif(32, color(i)))
        write(os.path.join(ui, "cooltext", "STS%d.gif" % i), gif(32, color(i)))
    for i in range(1, 5):
        write(os.path.join(ui, "clock", "SLS%d.png" % i), png(32, color(i)))
    for i in range(0, 8):
        write(os.path.join(ui, "background", "meta", "%d.bmp" % i), png(16, color(i)))
        write(os.path.join(ui, "background", "simple", "%d.png" % i), png(16, color(i)))
    for i in range(1, 9):
        write(os.path.join(ui, "specialborder", "%d.png" % i), png(16, color(i)))
    write(os.path.join(ui, "hdmiin", "default.jpg"), png(32, (40, 40, 40)))
    write(os.path.join(ui, "html", "default.png"), png(32, (40, 40, 40)))

    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        folders = {
            "weather": ["SWP_%d_%d.png" % (s, n) for s in (1, 2, 3) for n in range(1, 26)],
            "picture": ["SPP%d.png" % i for i in range(1, 5)],
            # Border strips: the fourth character is the family (1 single, 2 full), the height is
            # the border width.
            "border": ["SRB%d00%05d.bmp" % (f, n) for f in (1, 2) for n in (1, 2)] + ["SRB%d0010001.bmp" % f for f in (1, 2)],
            "background": ["SBP%d.png" % i for i in range(1, 5)],
            "foreground": ["SFP%d.png" % i for i in range(1, 5)],
            "clock": ["SLS5.png"],
            "texteffect": ["SCP1.png", "SCS5.png"],
            "music": [],
        }
        for folder, names in folders.items():
            z.writestr(folder + "/", "")
            for i, name in enumerate(names):
                if folder == "border":
                    z.writestr(folder + "/" + name, png(16, color(i), 1 + i % 2 + int(name[3]) - 1))
                else:
                    z.writestr(folder + "/" + name, png(32, color(i)))
        # Written last: the unpacking creates no parent folders, so files come after their folders.
        z.writestr("res.json", '{"version":"1.0.2"}')
    write(os.path.join(ASSETS, "res", "res.zip"), buf.getvalue())


if __name__ == "__main__":
    main()

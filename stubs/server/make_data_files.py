#!/usr/bin/env python3
# Stand-in data for the store server replacement (stubs/server): writes the binary files the
# server hands out in place of the real store's images and downloads. Plain single-colour PNGs
# (book covers, avatars, topic pictures, splash image, an app icon), two placeholder font files
# and tiny zips named upgrade.apk and harbornotes.apk (a recommended app). Run once:
# python3 stubs/server/make_data_files.py
import os
import struct
import zipfile
import zlib

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def png(path, w, h, rgb):
    """Writes a w x h PNG filled with one colour and a darker one-pixel frame."""
    dark = tuple(c // 2 for c in rgb)
    rows = b""
    for y in range(h):
        row = b"\x00"
        for x in range(w):
            edge = x == 0 or y == 0 or x == w - 1 or y == h - 1
            row += bytes(dark if edge else rgb)
        rows += row

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xffffffff)

    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b"")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def main():
    img = os.path.join(DATA, "images")
    covers = {"1001": (214, 160, 60), "1002": (70, 90, 120), "1003": (200, 200, 230),
              "1004": (150, 190, 150), "1005": (170, 120, 80), "1006": (90, 140, 190)}
    for media_id, rgb in covers.items():
        png(os.path.join(img, "cover", media_id + ".png"), 60, 80, rgb)
    png(os.path.join(img, "imghead", "default_head.png"), 32, 32, (180, 180, 180))
    for author_id, rgb in {"501": (120, 80, 60), "502": (60, 60, 90), "503": (200, 120, 140), "504": (110, 140, 90)}.items():
        png(os.path.join(img, "imghead", "author_" + author_id + ".png"), 32, 32, rgb)
    for topic_id, rgb in {"301": (230, 200, 120), "302": (200, 160, 200), "303": (120, 170, 210)}.items():
        png(os.path.join(img, "topic", topic_id + ".png"), 120, 60, rgb)
    png(os.path.join(img, "boot", "boot.png"), 90, 160, (245, 240, 225))
    png(os.path.join(img, "apps", "harbornotes.png"), 32, 32, (60, 150, 170))

    files = os.path.join(DATA, "files")
    os.makedirs(files, exist_ok=True)
    for name in ("font01", "font02"):
        with open(os.path.join(files, name + ".ttf"), "wb") as f:
            f.write(("placeholder font file " + name + "\n").encode("ascii"))
    with zipfile.ZipFile(os.path.join(files, "upgrade.apk"), "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr("README.txt", "Placeholder upgrade package served by the store server replacement.\n")
    with zipfile.ZipFile(os.path.join(files, "harbornotes.apk"), "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr("README.txt", "Placeholder recommended app package served by the store server replacement.\n")


if __name__ == "__main__":
    main()

#!/bin/sh
# Builds the stand-ins for the native layout library, libddlayoutkit.so (see layout.c, drm.c), and
# for the blur library, libblur.so (blur/blur.c), into the folder given as $1 (default: this folder).
# JAVA_HOME defaults to the JDK of javac.
set -e
OUT="${1:-$(dirname "$0")}"
mkdir -p "$OUT"
OUT="$(cd "$OUT" && pwd)"
cd "$(dirname "$0")"
: "${JAVA_HOME:=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$OUT/libddlayoutkit.so" *.c
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$OUT/libblur.so" blur/blur.c

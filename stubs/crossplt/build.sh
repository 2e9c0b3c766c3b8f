#!/usr/bin/env bash
# Builds the crossplt stand-in (crossplt.c) into <out dir>/libcrossplt.so with the JDK's JNI headers.
set -euo pipefail
out="${1:?usage: build.sh <out dir>}"
here="$(cd "$(dirname "$0")" && pwd)"
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libcrossplt.so" "$here/crossplt.c" -lzbar -lcjson

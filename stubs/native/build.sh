#!/usr/bin/env bash
# Builds the native stand-in (standin.c) with gcc into OUTDIR, once under every library name that
# the code loads (System.loadLibrary / ReLinker): OUTDIR/lib<name>.so.
# Usage: build.sh OUTDIR
set -eu
out=${1:?usage: build.sh OUTDIR}
here=$(cd "$(dirname "$0")" && pwd)
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libstandin.so" "$here/standin.c"
for name in mttypes mtimageloader effect_core fftw3 filtergl android-skia gnustl_shared mtdns; do
    cp "$out/libstandin.so" "$out/lib$name.so"
done
rm "$out/libstandin.so"

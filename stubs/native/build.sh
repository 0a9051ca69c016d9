#!/bin/bash
# Builds the JNI stand-ins of this folder (see each .c file's top comment) into the folder $1,
# e.g. target/native, for -Djava.library.path. Needs gcc, pkg-config and the Debian packages
# libavcodec-dev libavformat-dev libswscale-dev libswresample-dev libavutil-dev libspandsp-dev
# libspeexdsp-dev.
set -euo pipefail
out=${1:?usage: build.sh OUTPUT_DIR}
src=$(cd "$(dirname "$0")" && pwd)
if [ ! -f "${JAVA_HOME:-}/include/jni.h" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"

lib() { # lib NAME SOURCE [PKG-CONFIG PACKAGES...]
    local name=$1 file=$2
    shift 2
    gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        -o "$out/lib$name.so" "$src/$file" ${1:+$(pkg-config --cflags --libs "$@")} -lpthread
}

lib ffmpeg ffmpeg.c libavcodec libavformat libswscale libswresample libavutil
lib g726-jni g726-jni.c spandsp
lib AudioEngine AudioEngine.c speexdsp
lib mdns-jni mdns-jni.c

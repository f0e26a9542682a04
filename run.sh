#!/usr/bin/env bash
# Starts ElsaRex in MicroEmulator's window (under Xvfb when there is no display), with the local lyric server
# stand-in on 127.0.0.1 as the emulator JVM's HTTP proxy. Usage: ./run.sh [port] [folder of .lrc files]
set -e
cd "$(dirname "$0")"
port=${1:-8118}
lyrics=${2:-example/lyrics}
[ -f target/elsarex.jar ] || mvn -q -B package -DskipTests
java -cp target/elsarex-stubs.jar lyricserver.LyricServer "$port" "$lyrics" &
server=$!
trap 'kill $server' EXIT
set -- java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    -cp "$(cat target/emulator.classpath):target/elsarex-stubs.jar" org.microemu.app.Main \
    --appclasspath target/elsarex.jar --propertiesjad target/elsarex.jad elsarex.ElsaRex
if [ -n "$DISPLAY" ]; then "$@"; else xvfb-run -a "$@"; fi

#!/bin/sh
# Compiles and starts the stand-in game server (not the real one) on 127.0.0.1:PORT.
# Usage, from anywhere: stubs/server.sh 8338     (port 0 = a free port, printed first)
# Scene files come from src/main/resources, as the client ships them.
# It compiles stubs/src plus the client classes it shares (unnamed.Messages, PacketWriter,
# Cipher, ByteKeys, ByteUtils, PropertyTable) from src/main/java into stubs/target, so it
# does not need the rest of the client to compile.
set -e
cd "$(dirname "$0")/.."
rm -rf stubs/target
mkdir -p stubs/target
javac -nowarn --release 8 -encoding UTF-8 -d stubs/target -sourcepath src/main/java stubs/src/stubs/*.java
exec java -cp stubs/target:src/main/resources stubs.GameServer "${1:?usage: stubs/server.sh PORT}"

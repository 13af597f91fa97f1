#!/bin/sh
# Rebuilds fixture.dwarf, the DWARF file of fixture.c's dSYM (Debian clang, ld64.lld-14, dsymutil).
set -e
cd "$(dirname "$0")"
clang -target x86_64-apple-macos11 -g -fno-stack-protector -fdebug-compilation-dir=. -c fixture.c -o fixture.o
ld64.lld-14 -arch x86_64 -platform_version macos 11.0 11.0 -e _start -o fixture fixture.o
dsymutil fixture -o fixture.dSYM
cp fixture.dSYM/Contents/Resources/DWARF/fixture fixture.dwarf
rm -rf fixture.o fixture fixture.dSYM

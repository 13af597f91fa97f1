#!/bin/sh
# Rebuilds the PE fixtures with Debian clang and lld: from fixture.c an x64 exe and dll with their
# PDBs and a 32-bit exe with its PDB; from noexcept.c an x64 exe without exception data.
set -e
cd "$(dirname "$0")"
clang --target=x86_64-pc-windows-msvc -O2 -g -gcodeview -fdebug-compilation-dir=. -c fixture.c -o fixture64.obj
lld-link /debug /Brepro /pdb:fixture.pdb /pdbaltpath:%_PDB% /pdbsourcepath:/src /entry:start /subsystem:console /nodefaultlib /out:fixture.exe fixture64.obj
lld-link /debug /Brepro /pdb:fixturedll.pdb /pdbaltpath:%_PDB% /pdbsourcepath:/src /dll /noentry /export:exported /nodefaultlib /out:fixturedll.dll fixture64.obj
clang --target=i686-pc-windows-msvc -O2 -g -gcodeview -fdebug-compilation-dir=. -c fixture.c -o fixture32.obj
lld-link /debug /Brepro /pdb:fixture32.pdb /pdbaltpath:%_PDB% /pdbsourcepath:/src /entry:start /subsystem:console /nodefaultlib /out:fixture32.exe fixture32.obj
clang --target=x86_64-pc-windows-msvc -O2 -c noexcept.c -o noexcept.obj
lld-link /debug /Brepro /pdb:noexcept.pdb /pdbaltpath:%_PDB% /entry:start /subsystem:console /nodefaultlib /out:noexcept.exe noexcept.obj
rm -f noexcept.pdb noexcept.obj fixture64.obj fixture32.obj ./*.lib

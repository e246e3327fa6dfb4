#!/usr/bin/env bash
# Lays the sources that tools/sources.txt lists as symbolic links under a folder the compilers read.
# Usage: source-farm.sh ROOT FARM
# sources.txt: one path a line, relative to ROOT, under src/main/java/ or stubs/src/main/java/
# (a folder or a file); "-path" leaves a path out; "#" starts a comment.
# A Java file is laid in the folder of the package it declares (kotlinc finds Java classes by
# folder; the remote-programming module's folder differs from its package in case).
set -euo pipefail
root="$1"; farm="$2"
rm -rf "$farm"; mkdir -p "$farm"
files="$farm.list"; : > "$files"; excluded="$farm.excluded"; : > "$excluded"
while read -r line; do
  line="${line%%#*}"; line="$(echo "$line" | xargs)"
  [ -z "$line" ] && continue
  if [ "${line:0:1}" = "-" ]; then
    echo "$root/${line:1}" >> "$excluded"
  elif [ -e "$root/$line" ]; then
    find "$root/$line" -type f \( -name '*.java' -o -name '*.kt' \) >> "$files"
  else
    echo "source-farm: no such path: $line" >&2; exit 1
  fi
done < "$root/tools/sources.txt"
sort -u "$files" | grep -v -F -f "$excluded" | while read -r f; do
  rel=$(sed -E 's#^.*/(stubs/)?src/main/java/##' <<< "${f#$root/}")
  if [[ "$f" == *.java ]]; then
    pkg=$(sed -n -E '0,/^ *package +([A-Za-z0-9_.]+).*$/s//\1/p' "$f" | head -1)
    rel="${pkg//.//}/$(basename "$f")"
  fi
  mkdir -p "$(dirname "$farm/$rel")"; ln -sf "$f" "$farm/$rel"
done
echo "source-farm: $(find "$farm" -type l | wc -l) files"

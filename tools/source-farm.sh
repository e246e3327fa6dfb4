#!/usr/bin/env bash
# Lays the sources that tools/sources.txt lists as symbolic links under a folder the compilers read.
# Usage: source-farm.sh ROOT FARM
# sources.txt: one path a line, relative to ROOT, under src/main/java/ or stubs/src/main/java/
# (a folder or a file); "-path" leaves a path out; "#" starts a comment.
set -euo pipefail
root="$1"; farm="$2"
rm -rf "$farm"; mkdir -p "$farm"
rel() { sed -E 's#^(stubs/)?src/main/java/?##' <<< "$1"; }
while read -r line; do
  line="${line%%#*}"; line="$(echo "$line" | xargs)"
  [ -z "$line" ] && continue
  if [ "${line:0:1}" = "-" ]; then
    rm -rf "$farm/$(rel "${line:1}")"
  elif [ -d "$root/$line" ]; then
    (cd "$root/$line" && find . -type f \( -name '*.java' -o -name '*.kt' \)) | while read -r f; do
      mkdir -p "$(dirname "$farm/$(rel "$line")/$f")"
      ln -sf "$root/$line/${f#./}" "$farm/$(rel "$line")/$f"
    done
  elif [ -f "$root/$line" ]; then
    mkdir -p "$(dirname "$farm/$(rel "$line")")"; ln -sf "$root/$line" "$farm/$(rel "$line")"
  else
    echo "source-farm: no such path: $line" >&2; exit 1
  fi
done < "$root/tools/sources.txt"
echo "source-farm: $(find "$farm" -type l | wc -l) files"

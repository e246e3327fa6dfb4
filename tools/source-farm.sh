#!/usr/bin/env bash
# Lays the sources that tools/sources.txt lists as symbolic links under a folder the compilers read.
# Usage: source-farm.sh ROOT FARM
# sources.txt: one path a line, relative to ROOT, under src/main/java/ or stubs/src/main/java/
# (a folder or a file); "-path" leaves a path out; "#" starts a comment.
# kotlinc finds Java sources by folder, so a Java file is linked where its package declaration puts
# it (a folder such as com/torvitor/PinsComponentRemoteProgram holds package ...pinscomponentremoteprogram).
set -euo pipefail
root="$1"; farm="$2"
rm -rf "$farm"; mkdir -p "$farm"
rel() { sed -E 's#^(stubs/)?src/main/java/?##' <<< "$1"; }
entries=(); excludes=()
while read -r line; do
  line="${line%%#*}"; line="$(echo "$line" | xargs)"
  [ -z "$line" ] && continue
  if [ "${line:0:1}" = "-" ]; then excludes+=("${line:1}"); else entries+=("$line"); fi
done < "$root/tools/sources.txt"
excluded() {
  local e
  for e in ${excludes[@]+"${excludes[@]}"}; do
    [ "$1" = "$e" ] || [ "${1#"$e"/}" != "$1" ] && return 0
  done
  return 1
}
link() {  # link SOURCE(relative to root)
  local src="$1" dest pkg
  excluded "$src" && return 0
  dest="$farm/$(rel "$src")"
  if [ "${src##*.}" = java ]; then
    pkg="$(grep -m1 -oE '^[[:space:]]*package[[:space:]]+[A-Za-z0-9_.]+' "$root/$src" | awk '{print $2}' || true)"
    [ -n "$pkg" ] && dest="$farm/${pkg//.//}/$(basename "$src")"
  fi
  mkdir -p "$(dirname "$dest")"; ln -sf "$root/$src" "$dest"
}
for line in ${entries[@]+"${entries[@]}"}; do
  if [ -d "$root/$line" ]; then
    while read -r f; do link "$line/${f#./}"; done < <(cd "$root/$line" && find . -type f \( -name '*.java' -o -name '*.kt' \))
  elif [ -f "$root/$line" ]; then
    link "$line"
  else
    echo "source-farm: no such path: $line" >&2; exit 1
  fi
done
echo "source-farm: $(find "$farm" -type l | wc -l) files"

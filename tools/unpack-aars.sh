#!/usr/bin/env bash
# Unpacks every AAR listed (':'-separated, Maven's order) in $1 into $2/NNN-name/,
# explodes their classes.jar and libs/*.jar into the class directory $3,
# compiles each AAR's res/ with aapt2 into $2/NNN-name/res.flat.zip,
# and writes $2/order.txt: "NNN-name package" per line, in Maven's order.
set -euo pipefail
list="$1"; out="$2"; classes="$3"
AAPT2="${AAPT2:-aapt2}"
FRAMEWORK="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
# unchanged list: the last run's result stands
if [ -f "$out/aar-list.txt" ] && cmp -s "$list" "$out/aar-list.txt" && [ -f "$classes/.unpacked" ]; then echo "unpack-aars: up to date"; exit 0; fi
rm -rf "$out"; mkdir -p "$out/.tools" "$classes"
javac -d "$out/.tools" "$(dirname "$0")/FixAarRes.java"
# public attrs of the framework that aapt2 links against (API 29 for Debian's framework-res.apk)
"$AAPT2" dump resources "$FRAMEWORK" | sed -n 's/^ *resource 0x01[0-9a-f]* attr\/\([^ ]*\) PUBLIC.*/\1/p' > "$out/framework-attrs.txt"
: > "$out/order.txt"
i=0
for aar in $(tr ':' ' ' < "$list"); do
  i=$((i+1))
  name=$(printf '%03d-%s' "$i" "$(basename "$aar" .aar)")
  d="$out/$name"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF' > /dev/null; fi
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes" -x 'META-INF/MANIFEST.MF' > /dev/null; fi
  done
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  echo "$name $pkg" >> "$out/order.txt"
  # the old support library is here for its classes only (ARouter refers to them); its res would clash with AndroidX's
  case "$aar" in */com/android/support/*) rm -rf "$d/res";; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    java -cp "$out/.tools" FixAarRes "$d/res" "${MAX_SDK:-29}" "$out/framework-attrs.txt"
    "$AAPT2" compile --dir "$d/res" -o "$d/res.flat.zip"
  fi
done
cp "$list" "$out/aar-list.txt"; touch "$classes/.unpacked"
echo "unpack-aars: $i AARs"

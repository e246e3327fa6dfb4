#!/usr/bin/env bash
# Links the res folders that tools/res-dirs.txt lists (later ones override earlier ones) with the AARs'
# res (compiled by unpack-aars.sh), using Debian's aapt2 against Debian's API 29 framework-res.apk.
# Usage: aapt-link.sh ROOT AARS_DIR OUT_DIR R_JAVA_DIR
# Produces OUT_DIR/resources.ap_, the manifest and assets that Robolectric loads, and R.java for the app,
# the packages whose R the code imports and no file holds, and every AAR package.
set -euo pipefail
root="$1"; aars="$2"; out="$3"; rdir="$4"
AAPT2="${AAPT2:-aapt2}"
FRAMEWORK="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install aapt android-framework-res" >&2; exit 1; }
APP_PKG=com.torvitor.gardaza
# R classes that the code imports and that no file holds
OWN_PKGS=com.torvitor.PinsComponentRemoteProgram:com.torvitor.lifecommon:com.netease.nim.uikit:com.netease.nim.avchatkit:com.lihang
rm -rf "$out" "$rdir"; mkdir -p "$out/res" "$rdir"
overlays=(); pkgs=()
# order.txt lists dependents before their dependencies: reverse it so that later (-R) wins the right way
while read -r name pkg; do
  if [ -f "$aars/$name/res.flat.zip" ]; then overlays=(-R "$aars/$name/res.flat.zip" "${overlays[@]}"); pkgs+=("$pkg"); fi
done < "$aars/order.txt"
i=0
while read -r dir; do
  dir="${dir%%#*}"; dir="$(echo "$dir" | xargs)"
  [ -z "$dir" ] && continue
  i=$((i+1))
  "$AAPT2" compile --dir "$root/$dir" -o "$out/res/$i.flat.zip"
  overlays+=(-R "$out/res/$i.flat.zip")
done < "$root/tools/res-dirs.txt"
python3 "$root/tools/stable-ids.py" "$root" "$out/stable-ids.txt" "$APP_PKG"
extra=$(IFS=:; echo "${pkgs[*]}"):$OWN_PKGS
# the assets go into the apk too: Robolectric's binary resources read them from there
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
"$AAPT2" link -I "$FRAMEWORK" --manifest "$root/src/main/AndroidManifest.xml" \
  "${overlays[@]}" --auto-add-overlay \
  --java "$rdir" --extra-packages "$extra" --output-text-symbols "$out/R.txt" \
  --stable-ids "$out/stable-ids.txt" "${assets[@]}" \
  -o "$out/resources.ap_"
if [ -d "$root/src/main/assets" ]; then cp -r "$root/src/main/assets" "$out/assets"; else mkdir -p "$out/assets"; fi
cp "$root/src/main/AndroidManifest.xml" "$out/AndroidManifest.xml"
echo "aapt-link: $(find "$rdir" -name R.java | wc -l) R.java files, $(stat -c %s "$out/resources.ap_") bytes of resources.ap_"

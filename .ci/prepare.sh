#!/usr/bin/env bash
# Copies src/main/java less out-of-build.txt to target/build-src (so that javac's -sourcepath
# never pulls in a file that is out), unpacks each AAR (its classes into target/classes, its res/ for aapt), then builds R (for the app and every R package that the code or the AARs use) and the .ap_ that
# Robolectric reads, from src/main/res and the unpacked AARs' res/. Called by the pom.
set -euo pipefail
base=${1:-.}
cd "$base"
rm -rf target/build-src; mkdir -p target/build-src
(cd src/main/java && find . -type f -printf '%P\n' | grep -vxF -f ../../../out-of-build.txt \
  | xargs -r -d '\n' cp -p --parents -t ../../../target/build-src)
aars=target/aars
out=target/generated-sources/r
mkdir -p "$out" "$aars" target/classes
for f in target/aar-files/*.aar; do
  d="$aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d target/classes; fi; done
  fi
done
res=(-S src/main/res)
pkgs=(com.netease.vshow.android.sdk com.netease.huatian.widget com.netease.huatian.base com.netease.huatian.ui com.netease.mobidroid)
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out" --extra-packages "$extra" -F target/resources.ap_

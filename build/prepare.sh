#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, res for aapt) and links the app's resources with
# Debian's aapt into R.java and the resources apk that Robolectric loads (test_config.properties).
set -euo pipefail
T=$(realpath "${1:-target}")
ROOT=$(pwd)
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r" "$T/aar"
res_args=()
pkgs=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF'; done
    touch "$d"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Assets: src/main/assets/* plus the bundled database built from src/main/db/vtcmobileapp.sql with python3's
# sqlite3, written as $T/assets/vtcmobileapp.sqlite and split in two halves .001/.002 (DataBaseHelper
# concatenates them). aapt and Robolectric (android_merged_assets) read $T/assets.
rm -rf "$T/assets"
mkdir -p "$T/assets"
if [ -d "$ROOT/src/main/assets" ]; then cp -R "$ROOT/src/main/assets/." "$T/assets/"; fi
python3 - "$ROOT/src/main/db/vtcmobileapp.sql" "$T/assets/vtcmobileapp.sqlite" <<'PY'
import sqlite3, sys
sql, db = sys.argv[1], sys.argv[2]
con = sqlite3.connect(db)
with open(sql, encoding="utf-8") as f:
    con.executescript(f.read())
con.commit()
con.close()
with open(db, "rb") as f:
    data = f.read()
half = len(data) // 2
for suffix, part in ((".001", data[:half]), (".002", data[half:])):
    with open(db + suffix, "wb") as f:
        f.write(part)
PY
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" \
  "${res_args[@]}" -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
# aapt also writes Manifest.java for the manifest's <permission> (GCM's C2D_MESSAGE); the app's own
# src/main/java/.../Manifest.java declares the same class and constant, so aapt's copy is dropped.
rm -f "$T/generated-sources/r/com/dravibex/vtcmobileapp/Manifest.java"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.dravibex.vtcmobileapp
PROPS

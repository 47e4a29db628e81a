#!/usr/bin/env bash
# Builds the face package normalface.apk (resources only) that FaceVessel installs from the app's assets.
# Usage (from the project root): bash src/main/facepkg/build.sh OUT_APK [FRAMEWORK_RES_APK]
# Face i's picture sits at 0x7f020000+i and its description at 0x7f030001+i (res/values/public.xml).
# The package description and the face count sit at FaceDictionary.FACE_RESPKG_DESC_ID (com.ant.liao
# R.string.hello) and FACE_NUM_ID (R.anim.abc_fade_in); those come from the app's own R, so they are
# read from a throw-away R of src/main/res here and fixed by a generated public entry.
set -e
OUT=$1
FW=${2:-/usr/share/android-framework-res/framework-res.apk}
SRC=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$SRC/../../.." && pwd)
T=$(mktemp -d /tmp/facepkg.XXXXXX)
trap 'rm -rf "$T"' EXIT
mkdir -p "$T/r"
aapt package -f -m --extra-packages com.ant.liao -J "$T/r" -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" -I "$FW" >"$T/log" 2>&1 || { cat "$T/log"; exit 1; }
DESC=$(sed -n 's/.* hello=\(0x[0-9a-f]*\);.*/\1/p' "$T/r/com/ant/liao/R.java" | head -1)
NUM=$(sed -n 's/.* abc_fade_in=\(0x[0-9a-f]*\);.*/\1/p' "$T/r/com/calbelia/love/R.java" | head -1)
[ -n "$DESC" ] && [ -n "$NUM" ] || { echo "facepkg: R.string.hello / R.anim.abc_fade_in not found"; exit 1; }
# The description must be a string at DESC; when DESC is not in type 0x03 (the faces' strings) it gets a type of its own.
DTYPE=facepkg
[ "${DESC:0:6}" = "0x7f03" ] && DTYPE=string
cp -r "$SRC/res" "$T/res"
cat > "$T/res/values/pkg.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <item type="$DTYPE" name="face_pkg_desc" format="string">默认表情</item>
    <public type="$DTYPE" name="face_pkg_desc" id="$DESC" />
    <public type="array" name="face_num" id="$NUM" />
</resources>
XML
mkdir -p "$(dirname "$OUT")"
aapt package -f -M "$SRC/AndroidManifest.xml" -S "$T/res" -I "$FW" -F "$T/face.apk" >"$T/log" 2>&1 || { cat "$T/log"; exit 1; }
mv "$T/face.apk" "$OUT"

#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs, makes R and the resource apk with aapt,
# and compiles the native stand-in libraries of stubs/native.
# Usage: android.sh <project dir> <build dir> <framework-res.apk>
set -euo pipefail
P=$1 B=$2 FRAMEWORK=$3
mkdir -p "$B/aar" "$B/classes" "$B/test-classes" "$B/generated-sources/r" "$B/native"

# Unpacks one AAR (classes, libs and resources only) and puts its classes on the class path.
unpack() { # aar classes-dir
  local name dir
  name=$(basename "$1" .aar) dir="$B/aar/$(basename "$1" .aar)"
  [ "$dir/.done" -nt "$1" ] && return
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # exit 11: the jar has no META-INF to leave out
    [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; }
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 cannot read three forms that newer AARs use: rewrite them.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]+"#\1#g' \
      -e 's#<attr format="[^"]+" (name="android:[^"]+")#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  fi
  touch "$dir/.done"
}

for aar in "$B"/aars/*.aar; do unpack "$aar" "$B/classes"; done
for aar in "$B"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$B/test-classes"; done

# One aapt call: the app's resources over every AAR's, R for the app, the player library and each AAR.
res_args=() packages="kr.co.belrator.lib"
for dir in "$B"/aar/*/; do
  case "$dir" in */test-aars*) continue;; esac
  [ -d "$dir/res" ] || continue
  [ -f "$B/aars/$(basename "$dir").aar" ] || continue
  res_args+=(-S "$dir/res")
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res" "${res_args[@]}" \
  -A "$P/src/main/assets" -I "$FRAMEWORK" --extra-packages "$packages" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"

# The native stand-ins (stubs/native/<name>.c -> lib<name>.so), for the machine the build runs on.
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for src in "$P"/stubs/native/*.c; do
  [ -f "$src" ] || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$B/native/lib$(basename "$src" .c).so" "$src"
done

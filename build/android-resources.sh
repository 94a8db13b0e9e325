#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, links the
# app's and the libraries' resources with Debian's aapt into target/resources.ap_ (which
# Robolectric loads), and writes the R classes to target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Packages whose R.java is committed in src/main/java: no second R is generated for them.
COMMITTED_R=$(cd src/main/java && find . -name R.java | sed 's|^\./||; s|/R\.java$||; s|/|.|g')
# Packages that use R without a committed R.java.
EXTRA=(com.lordavik.plugins.shortcut)

rm -rf "$T/aar-res" "$T/generated-sources/r" "$T/stubs-src"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-res" "$T/generated-sources/r" "$T/stubs-src"

# kotlinc finds Java sources only where their folders match their packages: the stand-ins of
# every stubs/<folder> are merged into one tree for it (javac compiles stubs/ itself).
for d in stubs/*/; do cp -r "$d". "$T/stubs-src/"; done

unpack() { # $1 = aar, $2 = classes dir
  local tmp
  tmp=$(mktemp -d)
  unzip -qo "$1" classes.jar -d "$tmp" 2>/dev/null && unzip -qo "$tmp/classes.jar" -d "$2" -x 'META-INF/*'
  rm -rf "$tmp"
}

SRES=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unpack "$aar" "$T/classes"
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    dir="$T/aar-res/$name"
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$dir"
    # This aapt reads neither <id name="x"/> nor API 31's android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<item name="android:lStar">[^<]*</item>||g; s| android:lStar="[^"]*"||g; s|<attr name="android:lStar"\s*/>||g' {} +
    SRES+=(-S "$dir/res")
    EXTRA+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/test-aars/*.aar; do
  [ -e "$aar" ] && unpack "$aar" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${SRES[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${EXTRA[*]}")"

for pkg in $COMMITTED_R; do
  rm -f "$T/generated-sources/r/${pkg//.//}/R.java"
done

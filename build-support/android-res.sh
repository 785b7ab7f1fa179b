#!/usr/bin/env bash
# Runs inside the Maven build (exec-maven-plugin, generate-sources phase), after maven-dependency-plugin
# copied every AAR dependency to target/aar/. It
#  0. unzips each AAR and patches its res/ for aapt v1;
#  1. extracts every AAR's classes.jar (+ libs/*.jar) into target/classes, which is on every class path
#     (Kotlin compiles to target/kotlin-classes: kotlinc ignores classes found in its own -d directory);
#  2. runs aapt (v1, Debian) over the app's res/ + every AAR's res/, generating R.java for the app package
#     and for every library package, plus the resources apk that Robolectric loads;
#  3. writes com/android/tools/test_config.properties (Robolectric "build system API") to target/test-classes.
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PKG=$3; FRAMEWORK_RES=$4
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

AARS=$TARGET/aar
GEN=$TARGET/generated-sources/r
mkdir -p "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

# AAR res/ is written for AAPT2; rewrite the few AAPT2-only constructs aapt v1 rejects:
#  - <id name="x"/> shorthand                -> <item type="id" name="x"/>
#  - <attr format=".." name="android:x"/> in a declare-styleable (re-declaring a framework attr's
#    format is an error in aapt v1)            -> <attr name="android:x"/>
fix_res() {
  local res=$1
  [ -d "$res" ] || return 0
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}

# --- 0. unzip target/aar/*.aar -> target/aar/<artifact>-<version>/ ---
for f in "$AARS"/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; unzip -qo "$f" -d "$d"; fix_res "$d/res"; fi
done

# --- 1. classes ---
for d in "$AARS"/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$TARGET/classes"
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$TARGET/classes"; done; fi
done
rm -f "$TARGET/classes/META-INF/MANIFEST.MF"

# --- 2. aapt ---
RES_ARGS=(-S "$BASEDIR/src/main/res")
PKGS=()
for d in "$AARS"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
    RES_ARGS+=(-S "$d/res")
    [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" -A "$BASEDIR/src/main/assets" \
  "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"

# --- 3. Robolectric build-system config (keys read by org.robolectric.internal.DefaultManifestFactory) ---
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
PROPS

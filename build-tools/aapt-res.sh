#!/bin/bash
# Compile Android resources with Debian's aapt (v1) for Robolectric.
# usage: aapt-res.sh BASEDIR BUILDDIR [EXTRA_R_PACKAGES (colon-separated, e.g. vn.velvatec.core)]
# in : BUILDDIR/aar/*.aar (maven-dependency-plugin copy-dependencies), BASEDIR/src/main/{AndroidManifest.xml,res}
# out: BUILDDIR/classes/** (AAR classes), BUILDDIR/generated-sources/r/**/R.java, BUILDDIR/resources.ap_,
#      BUILDDIR/test-classes/com/android/tools/test_config.properties
set -euo pipefail
B=$(cd "$1" && pwd); T=$(mkdir -p "$2" && cd "$2" && pwd); EXTRA_R=${3:-}
FW=/usr/share/android-framework-res/framework-res.apk
for c in aapt unzip perl; do command -v $c >/dev/null || { echo "missing $c: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "missing $FW: apt-get install -y android-framework-res" >&2; exit 1; }
STAMP="$T/aapt-res.stamp"   # skip when no input changed since the last run (keeps R.java timestamps -> no recompile)
if [ -f "$STAMP" ] && [ -f "$T/test-classes/com/android/tools/test_config.properties" ] && [ -z "$(find "$B/pom.xml" "$B/build-tools" \
     "$B/src/main/AndroidManifest.xml" "$B/src/main/res" "$B/stubs/res" "$B/src/main/assets" "$T/aar" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "aapt-res: up to date" >&2; exit 0
fi
rm -f "$STAMP"; rm -rf "$T/aars" "$T/res" "$T/generated-sources/r"; mkdir -p "$T/aars" "$T/generated-sources/r" "$T/classes"

# 1. unpack AARs; put classes.jar and libs/*.jar on the class path by extracting them into target/classes
JOBS=(); PKGS=(); [ -d "$B/src/main/res" ] && JOBS+=("app=$B/src/main/res")
[ -d "$B/stubs/res" ] && JOBS+=("stubs=$B/stubs/res")   # resources of the library stand-ins (stubs/)
for f in "$T"/aar/*.aar; do
  n=$(basename "$f" .aar); d="$T/aars/$n"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] || continue
    unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && JOBS+=("$n=$d/res")
  [ -s "$d/R.txt" ] && PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
rm -f "$T/classes/module-info.class"

# 2. copy res trees, rewriting aapt2-only syntax (<macro>, <id>, "@id/" forward refs, % dimens, android: attr formats)
perl "$B/build-tools/prepare-res.pl" "$T/res" "${JOBS[@]}"
S=(); for j in "${JOBS[@]}"; do S+=(-S "$T/res/${j%%=*}/res"); done   # app first: first -S wins
[ -d "$B/src/main/assets" ] && S+=(-A "$B/src/main/assets")            # Robolectric reads assets from the .ap_
PKGS=($(printf '%s\n' "${PKGS[@]}" ${EXTRA_R//:/ } | sort -u))   # + extra packages, de-duplicated

# 3. API 30-35 public framework symbols (android:lStar, @android:color/system_*, ...) missing from API-29 framework-res
aapt package -f -x -M "$B/build-tools/fwext/AndroidManifest.xml" -S "$B/build-tools/fwext/res" -F "$T/fwext.apk"

# 4. link: R.java for the app + every library package, and the resource APK Robolectric loads
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" -I "$T/fwext.apk" "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2> "$T/aapt.log" || { grep -v -E '^ResourceType W|Package not found for resource' "$T/aapt.log" >&2; exit 1; }
grep -v -E '^ResourceType W|Package not found for resource' "$T/aapt.log" >&2 || true

# 5. Robolectric "build system API" config
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
P
touch "$STAMP"
echo "aapt-res: R for app + ${#PKGS[@]} packages, $(( ${#S[@]} / 2 )) res dirs -> $T/resources.ap_" >&2

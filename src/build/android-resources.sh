#!/usr/bin/env bash
# Android part of the Maven build (generate-sources), run from the project's folder:
#  1. copies the source files listed in build-files.txt to target/selected (the compiled source tree);
#  2. unzips the AARs that copy-dependencies left in target/aars: their classes go onto the class path
#     (target/classes, target/test-classes), their res/ into target/android/aar/<name>;
#  3. rewrites the AAR resources that Debian's aapt (aapt1) rejects (AarResFilter.java);
#  4. links src/main/res and the libraries' res with aapt against Debian's framework-res.apk (API 29) and a tiny
#     package that adds android:lStar (API 31), which androidx.core's styleables need; folders qualified -v30 and
#     above are left out;
#  5. writes the R classes (RClassGen.java) and Robolectric's test_config.properties.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
FRAMEWORK_API=29
BASE=$(pwd)
T=$BASE/target
A=$T/android
mkdir -p "$A" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

# 1. the source files in the build
rm -rf "$T/selected"; mkdir -p "$T/selected"
(cd src/main/java && { grep -v -e '^#' -e '^[[:space:]]*$' "$BASE/build-files.txt" || true; } | sed 's|^src/main/java/||' | sort -u \
  | xargs -r cp --parents -t "$T/selected")

# 2. AARs
stamp="$A/aars.stamp"
if [ ! -f "$stamp" ] || [ -n "$(find "$T/aars" "$BASE/pom.xml" -newer "$stamp" -print -quit)" ]; then
  rm -rf "$A/aar"; mkdir -p "$A/aar"
  for scope in main test; do
    dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
    for aar in "$T/aars/$scope"/*.aar; do
      [ -e "$aar" ] || continue
      n=$(basename "$aar" .aar); d=$A/aar/$n
      [ $scope = test ] && [ -e "$T/aars/main/$n.aar" ] && continue
      mkdir -p "$d"; unzip -qo "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' -d "$dest" 2>/dev/null || true
      done
      if [ $scope = test ]; then rm -rf "$d/res"; fi
      # the package of the AAR's R class
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 > "$d/package.txt"
      # 3. what aapt1 rejects
      if [ -d "$d/res" ]; then
        for q in "$d"/res/*-v[0-9]*; do
          [ -d "$q" ] || continue
          v=$(echo "$q" | sed 's/.*-v\([0-9]*\).*/\1/')
          [ "$v" -gt $FRAMEWORK_API ] && rm -rf "$q"
        done
      fi
    done
  done
  java "$BASE/src/build/AarResFilter.java" "$A/aar"
  touch "$stamp"
fi

# 4. aapt: android:lStar beside framework-res.apk, then the app's package
if [ ! -f "$A/lstar.apk" ]; then
  rm -rf "$A/lstar"; mkdir -p "$A/lstar/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$A/lstar/AndroidManifest.xml"
  printf '<resources>\n  <attr name="lStar" format="float"/>\n  <public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n' \
    > "$A/lstar/res/values/public.xml"
  aapt package -f -x -M "$A/lstar/AndroidManifest.xml" -S "$A/lstar/res" -I "$FRAMEWORK" -F "$A/lstar.apk" 2>/dev/null
fi
resdirs=()
[ -d src/main/res ] && resdirs+=(-S src/main/res)
for d in $(ls -d "$A"/aar/*/res 2>/dev/null | sort); do resdirs+=(-S "$d"); done
assets=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
rm -rf "$A/rjava" "$A/resources.ap_"; mkdir -p "$A/rjava"
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" -I "$A/lstar.apk" "${resdirs[@]}" "${assets[@]}" \
  -J "$A/rjava" --output-text-symbols "$A" -F "$A/resources.ap_" 2>&1 | grep -v -e 'ResTable_typeSpec entry count inconsistent' -e 'is beyond type entryCount' -e '^$' >&2 || true
[ -f "$A/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

# 5. R classes: the app's two packages, the libraries' own, and R.navigation for the graphs under res/xml
nav=$({ grep -l -s '<navigation' src/main/res/xml/*.xml || true; } | xargs -r -n1 basename | sed 's/\.xml$//' | paste -sd, -)
libs=()
for d in "$A"/aar/*; do
  [ -f "$d/R.txt" ] && [ -s "$d/package.txt" ] && libs+=("$(cat "$d/package.txt")=$d/R.txt")
done
rm -rf "$T/generated-sources/aapt"; mkdir -p "$T/generated-sources/aapt"
java "$BASE/src/build/RClassGen.java" "$A/R.txt" "$T/generated-sources/aapt" "$nav" \
  com.dalnotix.android.axis com.dalnotix.android "${libs[@]}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=com.dalnotix.android.axis
PROPS

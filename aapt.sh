#!/usr/bin/env bash
# Build step run by Maven in generate-sources: gathers the compiled sources into target/src (src/main/java and
# stubs/, less the files the pom's build.out names), turns src/main/aidl into Java with Debian's aidl, unpacks
# the AARs and makes R and the resource table with Debian's aapt.
set -euo pipefail
t=$1; b=$(dirname "$t")
rm -rf "$t/src"; mkdir -p "$t/src"
cp -r "$b/src/main/java/." "$t/src/"; cp -r "$b/stubs/." "$t/src/"
while read -r f; do [ -n "$f" ] && rm -f "$t/src/$f"; done <<< "${2:-}"
if [ -d "$b/src/main/aidl" ]; then
  find "$b/src/main/aidl" -name '*.aidl' | while read -r a; do aidl -I"$b/src/main/aidl" -o"$t/src" "$a"; done
fi
S=(); P=()
for f in "$t"/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/MANIFEST.MF'
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    S+=(-S "$d/res")
  fi
  P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p "$t/generated-sources/r" "$t/test-config/com/android/tools"
A=(); [ -d "$b/src/main/assets" ] && A=(-A "$b/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$b/src/main/AndroidManifest.xml" \
  -S "$b/src/main/res" "${S[@]}" "${A[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" -F "$t/resources.ap_"
cat > "$t/test-config/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$b/src/main/AndroidManifest.xml
android_custom_package=com.oplus.alarmclock
P
for f in "$t"/aar-test/*.aar; do
  unzip -qo "$f" classes.jar -d "$t/aar-test/x" && unzip -qo "$t/aar-test/x/classes.jar" -d "$t/test-classes" -x 'META-INF/MANIFEST.MF'
done

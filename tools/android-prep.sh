#!/usr/bin/env bash
# Android glue for the Maven build; run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin has copied the AARs to target/aar/<scope>/<groupId>.<artifactId>.aar.
# Its one argument is the build folder (default: target).
#  1. unpacks each AAR to target/aar-unpacked/{main,test}/<groupId>.<artifactId>/; puts the classes.jar (and libs/*.jar)
#     of compile/runtime AARs into target/classes (javac's class path), and those of
#     test AARs (androidx.test:monitor...) into target/test-aar-classes (added to surefire's class path);
#  2. runs aapt: R.java for the app and for every library package that has resources
#     -> target/generated-sources/r, and the compiled resources -> target/android/resources.ap_;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
B=$(pwd)
T=${1:-$B/target}
FW=/usr/share/android-framework-res/framework-res.apk
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PACKAGE=$(manifest_package "$B/src/main/AndroidManifest.xml")

# Debian's aapt (v1) and Android 10's framework-res.apk (aapt's -I); install them if missing.
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  echo "android-prep: installing aapt, android-framework-res, unzip (Debian packages)"
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

unjar() {  # unjar ZIP DIR
  mkdir -p "$2" && unzip -q -o "$1" -d "$2"
}

# 1. the AARs, and their classes
rm -rf "$T/aar-unpacked" "$T/test-aar-classes"
for a in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$a")")
  if [ "$scope" = test ]; then kind=test; out="$T/test-aar-classes"; else kind=main; out="$T/classes"; fi
  d="$T/aar-unpacked/$kind/$(basename "$a" .aar)/"
  unjar "$a" "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unjar "$j" "$out"; fi
  done
done

# 2. aapt: the app's res/ first (it wins), then every AAR's res/ as an overlay.
res=(-S "$B/src/main/res")
pkgs=()
rm -rf "$T/android" && mkdir -p "$T/android/assets" "$T/generated-sources/r"
for d in "$T"/aar-unpacked/main/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then res+=(-S "${d}res"); fi
  if [ -d "${d}assets" ]; then cp -r "${d}assets/." "$T/android/assets/"; fi
  # a library with a non-empty R.txt has resources; its classes may read its own R class
  if [ -s "${d}R.txt" ]; then
    pkgs+=("$(manifest_package "${d}AndroidManifest.xml")")
  fi
done
if [ -d "$B/src/main/assets" ]; then cp -r "$B/src/main/assets/." "$T/android/assets/"; fi
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${res[@]}" -A "$T/android/assets" \
  -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/android/resources.ap_"

# 3. Robolectric's build-system file, read from the test class path.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$T/android/assets
android_resource_apk=$T/android/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
echo "android-prep: R.java for $APP_PACKAGE + ${#pkgs[@]} library packages; $(( ${#res[@]} / 2 )) res folders -> target/android/resources.ap_"

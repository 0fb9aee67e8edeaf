#!/usr/bin/env bash
# Unpacks every AAR on the class path into target/ (classes into target/classes) and makes R with aapt.
set -eu
cd "$(dirname "$0")/.."
T=target; mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/robolectric
res=(); pkgs=()
for aar in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(echo "${aar%.aar}" | tr / _)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  case "$d" in *_appcompat-v7-*|*_support-compat-*|*_recyclerview-v7-*) continue;; esac
  if [ -d "$d/res" ]; then
    grep -rlE '<id name=' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$d/res"); pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/robolectric/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/robolectric/resources.ap_
android_custom_package=ru.gardaro.tapelauncher
P

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res for aapt)
# and target/aar-test (test-only classes into target/test-classes),
# generates R with Debian's aapt, and writes Robolectric's test_config.properties.
set -eu
cd "$(dirname "$0")"
T=${1:-$PWD/target}
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$d/res" ]; then
    # aapt v1 rejects <id name="x"/> in values files
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$pkg" != androidx.core ] && pkgs+=("$pkg")
  fi
done
# test-only AARs (androidx.test, which Robolectric needs): classes only, into target/test-classes
for aar in "$T"/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] && continue
  unzip -q -o -p "$aar" classes.jar > "$T/aar-x/test.jar" && unzip -q -o "$T/aar-x/test.jar" -d "$T/test-classes" -x 'META-INF/*' 2>/dev/null || true
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.dortara.stb
PROPS

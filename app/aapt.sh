#!/usr/bin/env bash
# Runs Debian's aapt (v1) on src/main/res with every AAR's res as overlay: writes R.java for the app package
# and each library package, the resource apk that Robolectric reads, and Robolectric's test_config.properties.
set -euo pipefail
top="$1"; pkg="$2"; app="$top/app"; t="$app/target"
aars="$top/aars/target/aars/compile"
fw=/usr/share/android-framework-res/framework-res.apk
[ -f "$fw" ] || { echo "aapt.sh: $fw missing: apt-get install aapt android-framework-res" >&2; exit 1; }
res=(); extra=()
known="$t/aapt/framework-attrs.txt"
mkdir -p "$t/aapt"
[ -s "$known" ] || aapt dump resources "$fw" | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u > "$known"
for d in "$aars"/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    if [ ! -f "$d/.compat" ]; then
      # aapt v1 rewrites: <id name> in values, android:x attrs with format in styleables, @id/ before @+id/
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="\1"/>#g; s#<attr name="(android:[^"]+)" format="[^"]*"\s*/>#<attr name="\1"/>#g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      python3 "$app/aapt_compat.py" prepare "$d/res" "$known"
      touch "$d/.compat"
    fi
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && extra+=("$p")
  fi
done
extra+=(com.evernote.android.multishotcamera androidx.camera.view)
mkdir -p "$t/generated-sources/aapt" "$t/aapt/assets" "$t/generated-test-resources/robolectric/com/android/tools"
assets="$top/src/main/assets"; [ -d "$assets" ] || assets="$t/aapt/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -I "$fw" -S "$top/src/main/res" "${res[@]}" \
  -A "$assets" -J "$t/generated-sources/aapt" --custom-package "$pkg" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -F "$t/aapt/resources.apk"
python3 "$app/aapt_compat.py" patch "$t/generated-sources/aapt" "$aars"
cat > "$t/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<P
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/aapt/resources.apk
android_merged_assets=$assets
android_custom_package=$pkg
P

#!/usr/bin/env bash
# Called by the Maven build (generate-sources) with the target folder as $1.
# Puts the classes of each AAR on the class path (main AARs into target/classes, test-only AARs
# into target/test-classes), compiles the app's and the libraries' resources with Debian's aapt
# into target/resources.ap_ (library R classes into target/generated-sources/aapt; the app keeps
# its own R.java, pinned by res/values/public.xml), and tells Robolectric where they are.
set -euo pipefail
T=$1
B=$(cd "$T/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
U=$T/aar-unpacked
mkdir -p "$U" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

unpack() { # $1 aar, $2 folder that takes its classes
  local name dir
  name=$(basename "$1" .aar)
  dir=$U/$name
  [ -d "$dir" ] && return 0
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
  done
  # aapt v1 refuses a format on attributes that android: already defines
  [ -f "$dir/res/values/values.xml" ] && sed -i 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' "$dir/res/values/values.xml"
  return 0
}

for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

res_args=() packages=()
for aar in $(ls "$T"/aars/main/*.aar | sort); do
  dir=$U/$(basename "$aar" .aar)
  [ -d "$dir/res" ] || continue
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
first=${packages[0]}
extra=$(IFS=:; echo "${packages[*]:1}")

aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$B/src/main/res" "${res_args[@]}" \
  -J "$T/generated-sources/aapt" --custom-package "$first" --extra-packages "$extra" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_resources=$B/src/main/res
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=auto.move.to.sd.card.quick.transfer
PROPS

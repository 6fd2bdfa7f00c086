#!/usr/bin/env bash
# Android build steps that Maven lacks, run in generate-sources (see pom.xml):
# unpacks the AARs that copy-dependencies left in target/aars (classes onto the class paths,
# res for aapt), runs Debian's aapt to make R.java and the resource apk, and writes the
# test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "android.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2
  exit 1
}

mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"
res_args=()
for aar in "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  # A library of the app goes with the app's classes; one that only the tests bring, with theirs.
  classes="$target/test-classes"
  [ -f "$target/aars/main/$name.aar" ] && classes="$target/classes"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
  [ -d "$dir/res" ] && [ -f "$target/aars/main/$name.aar" ] && res_args+=(-S "$dir/res")
done

# aapt merges a styleable of the app with a library's of the same name (design has a
# MaterialButton); the app's widgets read their font at index 0, so the app's stands alone:
# the library's block keeps only the attributes it defines, as plain attributes.
for styleable in $(grep -oh '<declare-styleable name="[^"]*"' "$base"/src/main/res/values/*.xml | cut -d'"' -f2); do
  for values in "$target"/aar/*/res/values/values.xml; do
    perl -0pi -e 's{<declare-styleable name="'"$styleable"'">(.*?)</declare-styleable>}{my $b = $1; $b =~ s/<attr name="[^"]*"\s*\/>//g; $b}se' "$values"
  done
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.transition \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=in.lorrario.lnc.launcher
PROPS

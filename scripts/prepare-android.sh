#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs and the apklib that Maven
# copied to target/aar, fetches Cordova's framework sources with npm, links the Android
# resources with aapt into R classes and a resource APK, and tells Robolectric where they are.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
t="$base/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/res-libs"
res_args=()
packages=(com.branoro.core)

unpack_aar() { # $1 aar, $2 classes folder
  local name dir
  name="$(basename "$1" .aar)"; dir="$t/res-libs/$name"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}

for a in "$t"/aar/main/*.aar; do unpack_aar "$a" "$t/classes"; done
for a in "$t"/aar/test/*.aar; do [ -f "$a" ] && unpack_aar "$a" "$t/test-classes"; done

# PullToRefresh comes as an apklib: sources are compiled with the app, res is linked.
ptr="$t/apklib/pulltorefresh"
if [ ! -d "$ptr/src" ]; then mkdir -p "$ptr"; unzip -q -o "$t/aar/main/library.apklib" -d "$ptr"; fi
res_args+=(-S "$ptr/res"); packages+=(com.handmark.pulltorefresh.library)

# Cordova's framework, from the npm registry.
if [ ! -d "$t/npm/package/framework/src" ]; then
  mkdir -p "$t/npm"
  (cd "$t/npm" && npm pack --silent cordova-android@6.4.0 >/dev/null && tar xzf cordova-android-6.4.0.tgz)
fi
# The whitelist plug-in (config.xml's access and navigation entries), compiled with the framework.
wl="$t/npm/package/framework/src/org/apache/cordova/whitelist"
if [ ! -f "$wl/WhitelistPlugin.java" ]; then
  mkdir -p "$t/npm/whitelist" "$wl"
  (cd "$t/npm" && npm pack --silent cordova-plugin-whitelist@1.3.5 >/dev/null && tar xzf cordova-plugin-whitelist-1.3.5.tgz -C whitelist)
  cp "$t/npm/whitelist/package/src/android/WhitelistPlugin.java" "$wl/"
fi

# Assets: src/main/assets plus the shared web files of the Cordova screens, from the Cordova
# package above: the asset cordova.js, and www/www.zip (that cordova.js and src/main/www, with
# the plug-in list cordova_plugins.js) that AppBean.unzipApp() extracts on first run.
assets="$t/assets"; rm -rf "$assets" "$t/www"; mkdir -p "$assets/www" "$t/www"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
js="$t/npm/package/bin/templates/project/assets/www/cordova.js"
cp "$js" "$assets/cordova.js"
cp "$js" "$base"/src/main/www/* "$t/www/"
jar cfM "$assets/www/www.zip" -C "$t/www" .

extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" \
  -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.branoro.map
android_merged_assets=$assets
PROPS

#!/bin/bash
# Build step for the Android parts Maven does not handle: puts the classes of the unpacked AARs
# on the class paths, runs Debian's aapt over the app's and the libraries' resources (R classes
# and the resource apk Robolectric loads), and writes Robolectric's test_config.properties.
set -e
target="$1"; framework="$2"; base="$(cd "$(dirname "$0")/.." && pwd)"
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    (apt-get update -qq && apt-get install -y -qq aapt android-framework-res) >/dev/null
fi
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(); packages=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
    [ -f "$aar" ] || continue
    case "$aar" in */aar/test/*) [ -f "$target/aar/main/${aar##*/}" ] && continue ;; esac
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        # aapt 1 knows <item type="id"> but not the <id> tag that newer libraries write
        find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
    case "$dir" in */aar/test/*) out="$target/aar-test-classes" ;; *) out="$target/classes" ;; esac
    [ -f "$dir/classes.jar" ] && (cd "$out" && unzip -qo "$dir/classes.jar")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_resource_apk=$target/resources.ap_
android_custom_package=com.Galrarel.etide
PROPS
if [ ! -f "$target/tide-stub.p12" ]; then
    keytool -genkeypair -alias tide -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$target/tide-stub.p12" \
        -storepass changeit -keypass changeit >/dev/null 2>&1
fi

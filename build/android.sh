#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AAR dependencies that maven-dependency-plugin listed,
# puts their classes on the class path, links the app's and the AARs' resources with Debian's aapt
# against API 29 framework-res, and writes the R sources and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
A=$T/aar
rm -rf "$A" "$T/generated-sources/r"
mkdir -p "$A" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/tmp"
main=":$(cat "$T/aar-main.txt"):"
res=()
material=()
pkgs=()
for aar in $(tr ':' ' ' < "$T/aar-test.txt"); do
    d=$A/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$T/test-classes
    [[ $main == *":$aar:"* ]] && out=$T/classes
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$out" -x 'META-INF/*'
    done
    [ "$out" = "$T/classes" ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
    # aapt v1 predates some of the AARs' resource syntax: rewrite the unpacked copies.
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s{<id\s+name=("[^"]*")\s*/>}{<item type="id" name=$1/>}g;
      s{<attr\b[^>]*>}{ my $t = $&; $t =~ /name="android:/ ? ($t =~ s/\s+format="[^"]*"//r) : $t }ge;'
    find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
    if [[ $aar == */material-*.aar ]]; then material=(-S "$d/res"); else res+=(-S "$d/res"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${material[@]}" "${res[@]}" -A src/main/assets \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=elronex.view
PROPS

#!/bin/sh
# Build step run by Maven (antrun) in the build directory: puts the classes of each AAR in
# aar-files/ into classes/ (those of test-only AARs into test-classes/), and runs aapt over the
# app's res/ with each AAR's res/ beside it, writing R for the app and for every AAR package (same ids) and the resource table apk.
# Arguments: project dir, framework-res.apk.
set -e
base=$1
framework=$2
rm -rf aar
mkdir -p aar classes generated-sources/r
res=""
pkgs=""
for a in aar-files/*.aar; do
	d=aar/$(basename "$a" .aar)
	unzip -qo "$a" -d "$d"
	if [ -f "$d/classes.jar" ]; then unzip -qn "$d/classes.jar" -x 'META-INF/*' -d classes; fi
	# Debian's framework-res.apk predates API 31: drop uses of android:lStar, which it lacks.
	if [ -d "$d/res" ]; then
		find "$d/res" -name '*.xml' -path '*values*' -exec sed -i '/android:lStar/d' {} +
		res="$res -S $d/res"
	fi
	p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	pkgs="$pkgs:$p"
done
# AARs that only the tests use (Robolectric's androidx.test monitor): classes into test-classes.
mkdir -p test-classes
for a in aar-test-files/*.aar; do
	if [ ! -f "aar-files/$(basename "$a")" ]; then
		unzip -p "$a" classes.jar > aar-test.jar
		unzip -qn aar-test.jar -x 'META-INF/*' -d test-classes
		rm -f aar-test.jar
	fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -J generated-sources/r \
	-M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res -A "$base/src/main/assets" \
	-I "$framework" -F deskgo-resources.apk

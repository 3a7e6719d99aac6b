#!/usr/bin/env bash
# Turns the AAR and apklib dependencies that Maven copied into target/libs/main and target/libs/test
# into what javac and Robolectric read: classes.jar (and libs/*.jar) unzipped into target/classes
# (main scope) or target/test-classes (test scope), apklib sources into target/generated-sources/libs,
# then one aapt run over the app's and the libraries' res/ makes R.java and target/sx.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/libs/unpacked" "$T/generated-sources/r" "$T/generated-sources/libs"
mkdir -p "$T/classes" "$T/test-classes" "$T/libs/unpacked" "$T/generated-sources/r" "$T/generated-sources/libs"
res=(-S src/main/res)
packages=()
for scope in main test; do
	out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
	for lib in "$T/libs/$scope"/*.aar "$T/libs/$scope"/*.apklib; do
		[ -e "$lib" ] || continue
		name=$(basename "$lib")
		dir="$T/libs/unpacked/$name"
		[ -d "$dir" ] && continue # a main library is also in the test folder
		unzip -q -o "$lib" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
		done
		[ -d "$dir/src" ] && cp -r "$dir/src/." "$T/generated-sources/libs/"
		if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
			res+=(-S "$dir/res")
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
		fi
	done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
	--extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/sx.apk"

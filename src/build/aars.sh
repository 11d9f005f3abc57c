#!/usr/bin/env bash
# Build step (generate-sources): unpacks the aar dependencies that maven-dependency-plugin copied to
# target/aar, puts their classes on the classpath (compile/runtime aars into target/classes, test aars
# into target/test-aar-classes), and runs Debian's aapt over src/main/res and every aar's res, giving
# target/generated-sources/r (R classes) and target/resources.ap_ (read by Robolectric).
set -e
cd "$1"
res=()
pkgs=""
unpack() {
    d=aarx/$(basename "$1" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*'; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
}
mkdir -p classes test-aar-classes generated-sources/r
for a in aar/compile/*.aar aar/runtime/*.aar; do if [ -f "$a" ]; then unpack "$a" classes; fi; done
for a in aar/test/*.aar; do if [ -f "$a" ]; then unpack "$a" test-aar-classes; fi; done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    --extra-packages "$(echo "$pkgs" | sed 's/^://')" -J generated-sources/r -F resources.ap_

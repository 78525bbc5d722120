#!/usr/bin/env bash
# What Android's build tools would do, for Maven: unpacks each AAR's classes into target/classes, links
# the app's and the AARs' resources with aapt2 into target/app.apk (Robolectric reads it) and makes R.
set -e
cd target
rm -rf aar-x flat r && mkdir -p aar-x flat
packages=
for aar in aar/*.aar; do
    dir=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "flat/${dir#aar-x/}.zip"
        packages=$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    fi
done
aapt2 compile --dir ../src/main/res -o app.zip
aapt2 link -o app.apk -I /usr/share/android-framework-res/framework-res.apk \
    --manifest ../src/main/AndroidManifest.xml --auto-add-overlay --java r \
    --extra-packages "${packages#:}" $(for f in flat/*.zip app.zip; do echo -R $f; done)
javac -nowarn -d classes $(find r -name R.java)

#!/bin/bash
# Build step, run by Maven before compiling: unpacks the AARs that Maven copied to target/aar,
# puts their classes in target/classes, makes the R classes with Debian's aapt and writes
# target/app.apk, the resource apk that Robolectric reads.
set -e
cd target
rm -rf aars gen && mkdir -p aars gen classes
res=() pkgs=()
for a in aar/*.aar; do
  d=aars/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
  if [ -d $d/res ]; then res+=(-S $d/res); fi
done
# aapt v1 refuses <id> tags, an @id/ used before its @+id/ and android: attrs declared again.
sed -i -E 's#<id name=("[^"]*")/>#<item type="id" name=\1/>#; s#<attr format="[a-z|]*" name="(android:[A-Za-z]*)"/>#<attr name="\1"/>#g' aars/*/res/values/values.xml
sed -i 's#"@id/#"@+id/#g' aars/*/res/layout*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.apk
app=gen/com/gardatix/duas/ticstoks/R.java
sed -i 's/public static final class/public static class/' $app
# Each library's R, but cardview's (kept in src/main/java), takes the app's ids.
types=$(grep -o 'public static class [a-z]*' $app | cut -d' ' -f4)
for p in "${pkgs[@]}"; do
  if [ $p = androidx.cardview ]; then continue; fi
  mkdir -p gen/${p//.//}
  { echo "package $p; public final class R {"
    for t in $types; do echo "public static final class $t extends com.gardatix.duas.ticstoks.R.$t {}"; done
    echo "}"; } > gen/${p//.//}/R.java
done
